/*
 * Shows a four-tab social screen: friends split into online and offline groups, incoming friend
 * requests, conversations, and a user search. Friends, requests and the pending-request count come
 * from remembered callbackFlow builders, and conversations come from ChatManager; all are
 * collected as Compose state with empty or zero starting values. The first three tabs share one
 * LazyColumn built by FriendsList, whose content depends on the saved tab index. The Search tab
 * replaces that column with SearchUsersTab, which keeps its own query, results, in-flight and
 * dialog state. Rows come from helper objects built from the current list, each invoked with the
 * item scope and the row index.
 */
package com.zaltavik

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.People
import androidx.compose.material.icons.filled.PersonAdd
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.outlined.Chat
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.zaltavik.model.UserSearchResult
import com.zaltavik.ui.theme.montserratBold
import com.zaltavik.ui.theme.montserratRegular
import com.zaltavik.util.ChatManager
import com.zaltavik.util.ThemeManager
import com.zaltavik.util.friendRequestsFlow
import com.zaltavik.util.friendsFlow
import com.zaltavik.util.pendingRequestsCountFlow
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.launch

/** Friends, incoming requests (badge: pending count), chats and user search, as tabs. */
@Composable
fun FriendsScreen(navController: NavController) {
    // The theme is collected once here and handed to every item helper below, so a theme change
    // recomposes the whole list.
    val theme by ThemeManager.theme.collectAsState()
    // Wrapping the builder in remember keeps one flow instance across recompositions; without it,
    // each recomposition would build a new flow and collectAsState would restart collection. The
    // list stays empty until the flow first emits.
    val friends by remember { callbackFlow { friendsFlow() } }.collectAsState(emptyList())
    val requests by remember { callbackFlow { friendRequestsFlow() } }.collectAsState(emptyList())
    // Starts at 0, so the Requests badge stays hidden until the count flow emits a positive
    // number.
    val pendingCount by remember { callbackFlow { pendingRequestsCountFlow() } }.collectAsState(0)
    // This stays a State object rather than a delegated value because ChatsCountHeader receives
    // the State itself; the chats branch reads .value once for its rows.
    val conversations = remember { ChatManager.getConversationsFlow() }.collectAsState(emptyList())
    val coroutineScope = rememberCoroutineScope()
    // Holds the id of the request being handled, or null when there is none. One instance is
    // shared by every request item and lives as long as this screen, not just the Requests tab.
    val processingRequestId = remember { mutableStateOf<String?>(null) }
    // rememberSaveable keeps the tab across configuration changes. Values 0 to 3 follow the order
    // of tabs, and both the TabRow and the branches below depend on that order.
    var selectedTab by rememberSaveable { mutableIntStateOf(0) }
    // Rebuilt on every recomposition so the Requests badge follows pendingCount; the other tabs
    // pass 0 and never show a badge.
    val tabs = listOf(
        TabItem("Friends", Icons.Filled.People, FriendsColors.NeonPurple, 0),
        TabItem("Requests", Icons.Filled.PersonAdd, FriendsColors.NeonPink, pendingCount),
        TabItem("Chats", Icons.Outlined.Chat, FriendsColors.NeonBlue, 0),
        TabItem("Search", Icons.Filled.Search, FriendsColors.NeonGreen, 0)
    )

    Column(Modifier.fillMaxSize().background(FriendsColors.DeepBackground)) {
        // selectedTab indexes tabs directly, so it must stay within 0..3. The row's content color
        // follows the selected tab's color.
        TabRow(selectedTabIndex = selectedTab, containerColor = FriendsColors.DarkSurface, contentColor = tabs[selectedTab].color) {
            tabs.forEachIndexed { index, tab ->
                Tab(
                    selected = index == selectedTab,
                    onClick = { selectedTab = index },
                    text = { Text(tab.title, fontFamily = montserratBold, fontSize = 12.sp) },
                    icon = {
                        BadgedBox(badge = { if (tab.badgeCount > 0) Badge { Text("${tab.badgeCount}") } }) {
                            // No content description is given because the tab's text label already
                            // names it.
                            Icon(tab.icon, contentDescription = null, tint = tab.color)
                        }
                    }
                )
            }
        }
        // Search (index 3) swaps the whole list for SearchUsersTab; every other index fills the
        // shared FriendsList.
        if (selectedTab == 3) SearchUsersTab(navController) else FriendsList {
            // Any index other than 0 and 1 that reaches here shows chats, since 3 was handled
            // above.
            when (selectedTab) {
                0 -> {
                    // Two passes partition friends by isActive while keeping list order, so each
                    // friend lands in exactly one group. For example, friends A (active), B and C
                    // (active) give online [A, C] and offline [B].
                    val online = friends.filter { it.isActive }
                    val offline = friends.filterNot { it.isActive }
                    // Each header is added even when its group is empty; the header helper
                    // receives the group list.
                    item { OnlineFriendsHeader(online)(this) }
                    // Rows are keyed by userId, so friends must not contain the same userId twice,
                    // because LazyColumn rejects duplicate keys.
                    items(online.size, OnlineFriendKeyAt({ it.userId }, online), OnlineFriendContentTypeAt(OnlineFriendNoContentType, online)) {
                        // The helper returns a function, which is called with the item scope and
                        // the row index.
                        OnlineFriendItem(online, navController, theme)(this, it)
                    }
                    item { OfflineFriendsHeader(offline)(this) }
                    items(offline.size, OfflineFriendKeyAt({ it.userId }, offline), OfflineFriendContentTypeAt(OfflineFriendNoContentType, offline)) {
                        OfflineFriendItem(offline, navController, theme)(this, it)
                    }
                    // A fixed trailing item shared from FriendsScreenSingletons closes the list.
                    item(content = FriendsScreenSingletons.friendsListEndSpacer)
                }
                1 -> {
                    item { FriendRequestsCountHeader(requests)(this) }
                    // Requests are keyed by their id. Each row also receives the shared
                    // processingRequestId and the screen's coroutine scope.
                    items(requests.size, FriendRequestsItemKey({ it.id }, requests), FriendRequestsItemContentType(FriendRequestsNoContentType, requests)) {
                        FriendRequestsTabItem(requests, coroutineScope, theme, processingRequestId)(this, it)
                    }
                    item(content = FriendsScreenSingletons.requestsListEndSpacer)
                }
                else -> {
                    // Read once so that the row count, the keys and the row content all use the
                    // same list during this pass.
                    val items = conversations.value
                    item { ChatsCountHeader(conversations)(this) }
                    // Conversations are keyed by conversationId.
                    items(items.size, ChatsItemKey({ it.conversationId }, items), ChatsItemContentType(ChatsNoContentType, items)) {
                        ChatsItemContent(items, navController, theme)(this, it)
                    }
                    item(content = FriendsScreenSingletons.chatsListEndSpacer)
                }
            }
        }
    }
}

/**
 * Shared list container for the Friends, Requests and Chats tabs and for search results, with 16dp
 * padding and 8dp between items.
 */
@Composable
private fun FriendsList(content: LazyListScope.() -> Unit) {
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        content = content
    )
}

/** Finds users by part of their username or email (2 characters at least) and sends or cancels requests. */
@Composable
private fun SearchUsersTab(navController: NavController) {
    // All search state lives in this composable, so it resets whenever the Search tab leaves
    // composition, for example when the user switches tabs.
    val theme by ThemeManager.theme.collectAsState()
    val coroutineScope = rememberCoroutineScope()
    val searchQuery = remember { mutableStateOf("") }
    val searchResults = remember { mutableStateOf(emptyList<UserSearchResult>()) }
    val isSearching = remember { mutableStateOf(false) }
    // Holds the uid of the user whose friend request is being sent, or null; the matching card
    // gets a busy flag.
    val sendingRequestTo = remember { mutableStateOf<String?>(null) }
    // The username shown in the confirmation dialog; it and showRequestSentDialog are both handed
    // to the send action.
    val requestSentToUsername = remember { mutableStateOf("") }
    val showRequestSentDialog = remember { mutableStateOf(false) }
    // Message shown under the search field, or null for no message.
    val requestError = remember { mutableStateOf<String?>(null) }

    // Debounced: a new query restarts the effect before the old one searches.
    LaunchedEffect(searchQuery.value) {
        // Cleared before the delay, so an old error disappears on the first keystroke.
        requestError.value = null
        // Typing again within 300 ms changes the key and cancels this effect at this point. For
        // example, typing "ab" and then "abc" 200 ms later runs a search for "abc" only.
        delay(300)
        // Set before the search starts, so the "No users found" message stays hidden while the
        // search runs.
        isSearching.value = true
        // The search job object receives the query, results and searching-flag states and is
        // invoked inside this effect's coroutine.
        SearchUsersSearchJob(searchQuery, searchResults, isSearching)()
    }

    Column(Modifier.fillMaxSize()) {
        // Pressing the keyboard's search key launches a second job in the screen's scope, outside
        // the effect. Later typing does not cancel that job, and it may run alongside a pending
        // debounced search.
        OutlinedTextField(
            value = searchQuery.value,
            onValueChange = { searchQuery.value = it },
            modifier = Modifier.fillMaxWidth().padding(16.dp),
            placeholder = { Text("Search by username or email", fontFamily = montserratRegular) },
            leadingIcon = { Icon(Icons.Filled.Search, contentDescription = null) },
            singleLine = true,
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
            keyboardActions = KeyboardActions(onSearch = {
                isSearching.value = true
                coroutineScope.launch { SearchUsersResearchJob(searchQuery, searchResults, isSearching)() }
            })
        )
        requestError.value?.let {
            Text(it, color = FriendsColors.NeonRed, fontFamily = montserratBold, modifier = Modifier.padding(horizontal = 16.dp))
        }
        // Read once so the count, keys and cards in this list use the same results.
        val results = searchResults.value
        // The key function casts each element to UserSearchResult and takes its uid.
        val keyAt = SearchUsersItemKey({ (it as UserSearchResult).uid }, results)
        FriendsList {
            // The message appears only when no search is running, the query has at least 2
            // characters and nothing came back. For example, "a" with no results shows nothing,
            // while "ab" after an empty search shows the message.
            if (!isSearching.value && searchQuery.value.length >= 2 && results.isEmpty()) {
                item { Text("No users found", color = theme.textSecondary, fontFamily = montserratRegular) }
            }
            // Rows are keyed by uid through keyAt, and the key is asserted non-null.
            items(results.size, { keyAt(it)!! }, SearchUsersItemContentType(SearchUsersNullMapping, results)) { index ->
                val user = results[index]
                // The card is marked busy when sendingRequestTo holds this user's uid. The send,
                // cancel and open-profile actions are built per user from the shared states.
                CompactSearchResultCard(
                    user,
                    sendingRequestTo.value == user.uid,
                    SearchUsersSendRequestAction(user, coroutineScope, sendingRequestTo, searchQuery, searchResults,
                        requestSentToUsername, showRequestSentDialog, requestError),
                    SearchUsersCancelRequestAction(user, coroutineScope, sendingRequestTo, searchQuery, searchResults),
                    SearchUsersOpenProfileAction(user, navController),
                    theme
                )
            }
            item(content = FriendsScreenSingletons.searchListEndSpacer)
        }
    }

    // The dialog is drawn after the column, over the tab. Both dismissing and OK only hide it and
    // leave requestSentToUsername unchanged.
    if (showRequestSentDialog.value) {
        AlertDialog(
            onDismissRequest = { showRequestSentDialog.value = false },
            confirmButton = { TextButton(onClick = { showRequestSentDialog.value = false }) { Text("OK") } },
            title = { Text("Request sent", fontFamily = montserratBold) },
            text = { Text("Friend request sent to ${requestSentToUsername.value}", fontFamily = montserratRegular) }
        )
    }
}
