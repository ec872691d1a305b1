package com.zaltavik

import android.content.Intent
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.zaltavik.components.EnhancedAsyncImage
import com.zaltavik.ui.theme.StreamifyColors
import com.zaltavik.ui.theme.montserratBold
import com.zaltavik.ui.theme.montserratMedium
import com.zaltavik.util.FavoriteItem
import com.zaltavik.util.FavoriteManager

/**
 * The signed-in user's favourites as a poster grid, read again whenever `Favorites/<uid>` changes;
 * a signed-out user is asked to log in.
 */
@Composable
fun FavoritesScreen(navController: NavController) {
    val context = LocalContext.current
    val uid = FirebaseAuth.getInstance().currentUser?.uid
    Column(Modifier.fillMaxSize().background(StreamifyColors.BgPrimary).padding(16.dp)) {
        Text("My Favorites", color = Color.White, fontSize = 24.sp, fontFamily = montserratBold, modifier = Modifier.padding(bottom = 12.dp))
        if (uid == null) {
            Column(Modifier.fillMaxSize(), Arrangement.Center, Alignment.CenterHorizontally) {
                DetailScreenSingletons.loginRequiredTitle()
                Box(Modifier.padding(vertical = 12.dp)) { DetailScreenSingletons.loginRequiredText() }
                Button(onClick = { context.startActivity(Intent(context, SignupActivity::class.java)) }, content = DetailScreenSingletons.loginText)
            }
            return@Column
        }
        var favorites by remember { mutableStateOf<List<FavoriteItem>?>(null) }
        DisposableEffect(uid) {
            val ref = FirebaseDatabase.getInstance().getReference("Favorites").child(uid)
            val listener = ref.addValueEventListener(object : ValueEventListener {
                override fun onDataChange(snapshot: DataSnapshot) = FavoriteManager.getFavorites { favorites = it }
                override fun onCancelled(error: DatabaseError) {}
            })
            onDispose { ref.removeEventListener(listener) }
        }
        val items = favorites ?: return@Column
        if (items.isEmpty()) {
            Text("No favorites yet. Tap the heart on a title to keep it here.", color = StreamifyColors.TextSecondary, fontFamily = montserratMedium)
            return@Column
        }
        val content = FavoritesGridItemContent(items, navController, context, StreamifyColors.AccentPink)
        LazyVerticalGrid(
            GridCells.Fixed(3), contentPadding = PaddingValues(vertical = 4.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp), verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            items(items.size, ItemKeyLookup({ (it as FavoriteItem).id }, items)) { content(this, it) }
        }
    }
}

/** A favourite's poster and title; the heart removes it from the favourites. */
@Composable
fun IOSGlassFavoriteCard(item: FavoriteItem, onClick: () -> Unit, accentColor: Color) {
    Column(Modifier.fillMaxWidth().iosGlass(14.dp).clickable(onClick = onClick)) {
        Box(Modifier.fillMaxWidth().aspectRatio(2f / 3f)) {
            EnhancedAsyncImage(item.posterPath, item.title, Modifier.fillMaxSize())
            Text(if (item.isMovie) "Movie" else "Series", color = Color.White, fontSize = 10.sp, fontFamily = montserratBold,
                modifier = Modifier.align(Alignment.BottomStart).padding(6.dp)
                    .background(accentColor, RoundedCornerShape(6.dp)).padding(horizontal = 6.dp, vertical = 2.dp))
            IconButton(onClick = { FavoriteManager.removeFavorite(item.id) }, modifier = Modifier.align(Alignment.TopEnd)) {
                Icon(Icons.Filled.Favorite, contentDescription = "Remove ${item.title} from favorites", tint = accentColor)
            }
        }
        Text(item.title, color = Color.White, fontSize = 12.sp, fontFamily = montserratMedium, maxLines = 1,
            overflow = TextOverflow.Ellipsis, modifier = Modifier.padding(8.dp))
    }
}
