/*
 * Builds the app's root layout: one remembered nav controller drives both a bottom navigation bar
 * and a NavHost that maps route strings to screens. The current back-stack entry's route pattern
 * decides whether the bar is drawn and which item is highlighted. Tapping an item navigates with
 * the tab-state save and restore flags, so each tab keeps its own state. The Friends item shows a
 * red dot whenever the collected pending-request count is above zero.
 */
package com.zaltavik

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.background
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Tv
import androidx.compose.material.icons.outlined.Tv
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.LiveTv
import androidx.compose.material.icons.filled.Movie
import androidx.compose.material.icons.filled.People
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.outlined.Download
import androidx.compose.material.icons.outlined.FavoriteBorder
import androidx.compose.material.icons.outlined.LiveTv
import androidx.compose.material.icons.outlined.Movie
import androidx.compose.material.icons.outlined.People
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material.icons.outlined.Person
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import com.google.firebase.auth.FirebaseAuth
import com.zaltavik.ui.theme.StreamifyColors
import com.zaltavik.util.pendingRequestsCountFlow
import kotlinx.coroutines.flow.callbackFlow
import com.zaltavik.ui.theme.montserratMedium

/**
 * The app's main screen: a bottom bar of [NavItem]s over a NavHost holding every route.
 * The bottom bar shows on the routes it lists; other routes (details, chat) cover the whole screen.
 * The username prompt itself is shown by MainActivity over this screen.
 */
@Composable
fun MainScreen(showUsernameDialog: Boolean, onUsernameComplete: () -> Unit) {
    // A single controller is shared by the bar and the NavHost; screens receive it so their own
    // navigate calls act on the same back stack.
    val navController = rememberNavController()
    // The red dot on Friends: incoming requests still pending for the user signed in now.
    val uid = FirebaseAuth.getInstance().currentUser?.uid
    val pendingRequests by remember(uid) { callbackFlow { pendingRequestsCountFlow() } }.collectAsState(0)
    // Order here is the bar's left-to-right order. Each route string must equal a composable route
    // below exactly, because selection and bar visibility are decided by plain string equality
    // with the current route.
    val navItems = listOf(
        NavItem("Movies", Icons.Filled.Movie, Icons.Outlined.Movie, "movies"),
        NavItem("Downloads", Icons.Filled.Download, Icons.Outlined.Download, "downloads"),
        NavItem("Series", Icons.Filled.Tv, Icons.Outlined.Tv, "series"),
        NavItem("Live", Icons.Filled.LiveTv, Icons.Outlined.LiveTv, "live"),
        NavItem("Friends", Icons.Filled.People, Icons.Outlined.People, "friends", showRedDot = pendingRequests > 0),
        NavItem("Search", Icons.Filled.Search, Icons.Outlined.Search, "search"),
        NavItem("Favorites", Icons.Filled.Favorite, Icons.Outlined.FavoriteBorder, "favorites"),
        NavItem("Profile", Icons.Filled.Person, Icons.Outlined.Person, "profile"),
    )
    // Read as state, so MainScreen recomposes after every navigation and the bar and its selection
    // follow the new destination.
    val backStackEntry by navController.currentBackStackEntryAsState()
    // This is the declared route pattern, such as "chat/{friendUserId}", not the filled-in path.
    // It is null before the graph has an entry.
    val currentRoute = backStackEntry?.destination?.route

    // The Scaffold passes the bar's height to the content lambda as padding, which the NavHost
    // applies so screens are not hidden under the bar.
    Scaffold(
        containerColor = StreamifyColors.BgPrimary,
        bottomBar = {
            if (navItems.any { it.route == currentRoute }) {
                // Drawn only on the eight bar routes. For example, on "movieDetail/{movieId}" no
                // item matches, so the bar is absent and the detail screen gets the full height.
                NavigationBar(containerColor = StreamifyColors.BgSecondary) {
                    navItems.forEach { item ->
                        val selected = item.route == currentRoute
                        // `selected` is computed per item from the same current route, so at most
                        // one item is highlighted, and none on routes outside the bar.
                        NavigationBarItem(
                            selected = selected,
                            onClick = {
                                navController.navigate(item.route) {
                                    // Popping back to the start destination keeps the back stack
                                    // from growing as the user switches tabs. `saveState` keeps
                                    // the popped tab's screens so they can come back later.
                                    popUpTo(navController.graph.findStartDestination().id) { saveState = true }
                                    // Tapping the tab already on top reuses that entry instead of
                                    // stacking a second copy of the same screen.
                                    launchSingleTop = true
                                    // Brings back the state saved by the `popUpTo` above when a
                                    // previously visited tab is reopened.
                                    restoreState = true
                                }
                            },
                            icon = {
                                Box {
                                    // The filled icon marks the selected tab and the outlined one
                                    // the others. The label doubles as the accessibility
                                    // description.
                                    Icon(if (selected) item.selectedIcon else item.unselectedIcon, contentDescription = item.label)
                                    if (item.showRedDot) {
                                        // The Box stacks its children, so this 8dp circle is drawn
                                        // over the icon's top-end corner rather than beside it.
                                        Box(Modifier.size(8.dp).background(Color.Red, CircleShape).align(Alignment.TopEnd))
                                    }
                                }
                            },
                            label = { Text(item.label, fontSize = 11.sp, fontFamily = montserratMedium) },
                            colors = NavigationBarItemDefaults.colors(
                                selectedIconColor = StreamifyColors.Primary,
                                selectedTextColor = StreamifyColors.Primary,
                                unselectedIconColor = StreamifyColors.TextSecondary,
                                unselectedTextColor = StreamifyColors.TextSecondary,
                                indicatorColor = Color.Transparent
                            )
                        )
                    }
                }
            }
        }
    ) { padding ->
        NavHost(navController, startDestination = "movies", modifier = Modifier.padding(padding)) {
            // "movies" is the start destination, so it is both the first screen shown and the
            // destination the bar's `popUpTo` returns to.
            composable("movies") { MoviesScreen(navController) }
            composable("downloads") { MyDownloadsScreen() }
            composable("series") { SeriesScreen(navController) }
            composable("live") { LiveDestination(navController)(this, it) }
            composable("friends") { FriendsScreen(navController) }
            // `{friendUserId}` is a path argument; the route's screen is built from the navigation
            // entry passed as `it`.
            composable("chat/{friendUserId}") { ChatDestination(navController)(this, it) }
            composable("friend_profile/{friendUserId}") { FriendProfileDestination(navController)(this, it) }
            composable("search") { SearchDestination(navController)(this, it) }
            composable("favorites") { FavoritesDestination(navController)(this, it) }
            composable("movieDetail/{movieId}") { DetailDestination(navController)(this, it) }
            // `title` is a path segment and `isSeries` an optional query argument, so
            // "seeMoreGrid/Action" and "seeMoreGrid/Action?isSeries=true" both match this route.
            composable("seeMoreGrid/{title}?isSeries={isSeries}") {
                // A missing title becomes the empty string. Series mode is on only for the exact
                // text "true"; an absent or other value means movies.
                SeeMoreGridScreen(it.arguments?.getString("title").orEmpty(), it.arguments?.getString("isSeries") == "true", navController)
            }
            composable("profile") { ProfileDestination(navController)(this, it) }
            // "suggestions" is not in the bar list, so this screen is shown without the bottom
            // bar.
            composable("suggestions") { SuggestionsScreen() }
        }
    }
}

/** The main screen without a username prompt: MainActivityContent shows its own. */
@Composable
fun MainAppContent() = MainScreen(showUsernameDialog = false, onUsernameComplete = {})
