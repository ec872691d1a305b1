package com.zaltavik

import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Chat
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.zaltavik.components.EnhancedAsyncImage
import com.zaltavik.model.FriendContentItem
import com.zaltavik.model.FriendProfile
import com.zaltavik.ui.theme.montserratBold
import com.zaltavik.ui.theme.montserratRegular
import com.zaltavik.util.ActiveTimeTracker
import com.zaltavik.util.AppTheme
import com.zaltavik.util.FriendsManager
import com.zaltavik.util.ThemeManager
import kotlinx.coroutines.launch

/** A friend's username, medal, points, badges, favourites and continue-watching; chat, and remove behind a confirmation. */
@Composable
fun FriendProfileScreen(friendUserId: String, navController: NavController) {
    val theme by ThemeManager.theme.collectAsState()
    val coroutineScope = rememberCoroutineScope()
    var profile by remember { mutableStateOf<FriendProfile?>(null) }
    var error by remember { mutableStateOf<String?>(null) }
    var showMenu by remember { mutableStateOf(false) }
    val showRemoveFriendDialog = remember { mutableStateOf(false) }
    val isRemoving = remember { mutableStateOf(false) }

    // Only a friend's profile loads; anyone else gets the reason instead of their data.
    LaunchedEffect(friendUserId) {
        FriendsManager.getFriendProfile(friendUserId)
            .onSuccess { profile = it }
            .onFailure { error = it.message ?: "Could not load this profile" }
    }

    Column(Modifier.fillMaxSize().background(FriendsColors.DeepBackground)) {
        Row(Modifier.fillMaxWidth().padding(4.dp), verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = { navController.navigateUp() }, content = FriendProfileScreenSingletons.backIcon)
            Text("Profile", color = Color.White, fontFamily = montserratBold, fontSize = 18.sp, modifier = Modifier.weight(1f))
            if (profile != null) Box {
                IconButton(onClick = { showMenu = true }, content = FriendProfileScreenSingletons.moreIcon)
                DropdownMenu(expanded = showMenu, onDismissRequest = { showMenu = false }) {
                    DropdownMenuItem(text = FriendProfileScreenSingletons.removeFriendLabel,
                        onClick = { showMenu = false; showRemoveFriendDialog.value = true })
                }
            }
        }
        val p = profile
        when {
            error != null -> Box(Modifier.fillMaxSize().padding(24.dp), contentAlignment = Alignment.Center) {
                Text(error ?: "", color = FriendsColors.NeonRed, fontFamily = montserratBold)
            }
            p == null -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(color = FriendsColors.NeonPurple)
            }
            else -> LazyColumn(contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                item { FriendProfileHeader(p, theme) { navController.navigate("chat/$friendUserId") } }
                if (p.favorites.isNotEmpty()) {
                    item { ProfileSectionTitle("Favorites") }
                    items(p.favorites.size, FavoritesKey({ "favorite_" + contentKey(it) }, p.favorites)) {
                        FriendFavoritesItemContent(it, p.favorites, navController, LocalContext.current, theme)
                    }
                }
                if (p.continueWatching.isNotEmpty()) {
                    item { ProfileSectionTitle("Continue Watching") }
                    items(p.continueWatching.size, ContinueWatchingKey({ "watching_" + contentKey(it) }, p.continueWatching)) {
                        FriendContinueWatchingItemContent(it, p.continueWatching, navController, LocalContext.current, theme)
                    }
                }
            }
        }
    }

    if (showRemoveFriendDialog.value) {
        AlertDialog(
            onDismissRequest = { if (!isRemoving.value) showRemoveFriendDialog.value = false },
            icon = FriendProfileScreenSingletons.removeFriendIcon,
            title = FriendProfileScreenSingletons.removeFriendLabel,
            text = { Text("Remove ${profile?.username} from your friends? Your chat is deleted too.", fontFamily = montserratRegular) },
            confirmButton = {
                Button(
                    onClick = {
                        isRemoving.value = true
                        coroutineScope.launch { removeFriendAction(friendUserId, navController, isRemoving, showRemoveFriendDialog) }
                    },
                    enabled = !isRemoving.value,
                    colors = ButtonDefaults.buttonColors(containerColor = ProfileColors.neonPink)
                ) { RemoveFriendButtonContent(isRemoving.value) }
            },
            dismissButton = {
                TextButton(onClick = { showRemoveFriendDialog.value = false }, content = FriendProfileScreenSingletons.cancelLabel)
            },
            containerColor = FriendsColors.CardBackground
        )
    }
}

private fun contentKey(item: Any?) = (item as FriendContentItem).let { "${it.id}_${it.isMovie}" }

@Composable
private fun ProfileSectionTitle(title: String) {
    Text(title, color = Color.White, fontFamily = montserratBold, fontSize = 16.sp, modifier = Modifier.padding(top = 8.dp))
}

@Composable
private fun FriendProfileHeader(profile: FriendProfile, theme: AppTheme, onChat: () -> Unit) {
    Column(Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Avatar(profile.username, profile.isActive, theme)
        Text(profile.username, color = Color.White, fontFamily = montserratBold, fontSize = 22.sp)
        Text(if (profile.isActive) "Online" else "Offline", color = theme.textSecondary, fontFamily = montserratRegular, fontSize = 12.sp)
        Text("${ActiveTimeTracker.getMedalEmoji(profile.currentMedal)} ${ActiveTimeTracker.getMedalName(profile.currentMedal)}",
            color = ActiveTimeTracker.getMedalColor(profile.currentMedal), fontFamily = montserratBold)
        Text("${profile.totalPoints} points", color = theme.textSecondary, fontFamily = montserratRegular)
        if (profile.badges.isNotEmpty()) Row(Modifier.horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            profile.badges.forEach { badge ->
                val color = runCatching { Color(android.graphics.Color.parseColor(badge.color)) }.getOrDefault(ProfileColors.neonPink)
                Text("${badge.icon} ${badge.name}", color = Color.White, fontSize = 12.sp, fontFamily = montserratBold,
                    modifier = Modifier.clip(RoundedCornerShape(12.dp)).background(color.copy(alpha = 0.4f)).padding(horizontal = 10.dp, vertical = 4.dp))
            }
        }
        Button(onClick = onChat, colors = ButtonDefaults.buttonColors(containerColor = FriendsColors.NeonPurple)) {
            Icon(Icons.Outlined.Chat, contentDescription = null)
            Text("Chat", fontFamily = montserratBold, modifier = Modifier.padding(start = 6.dp))
        }
    }
}

@Composable
fun FriendContentCard(contentItem: FriendContentItem, onClick: () -> Unit, theme: AppTheme) {
    FriendsCardRow(onClick) {
        EnhancedAsyncImage(contentItem.posterPath, contentItem.title, Modifier.size(48.dp, 72.dp).clip(RoundedCornerShape(8.dp)))
        Column(Modifier.weight(1f)) {
            Text(contentItem.title, color = theme.textPrimary, fontFamily = montserratBold, fontSize = 15.sp)
            Text(if (contentItem.isMovie) "Movie" else "Series", color = theme.textSecondary, fontFamily = montserratRegular, fontSize = 12.sp)
        }
    }
}
