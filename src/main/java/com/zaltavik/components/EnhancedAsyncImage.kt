/*
 * Shows a poster loaded with Coil from one of two URLs built from posterPath. It tries the second
 * host when the first fails. When there is no path, or every URL has failed, it draws a gradient
 * placeholder with an icon and the title instead. The URL list and the index into it are both
 * remembered on posterPath and isOriginal, so they reset together. A load error raises the index,
 * which recomposes with the next URL, and once the index passes the end of the list the
 * placeholder takes the image's place.
 */
package com.zaltavik.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Movie
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.rememberAsyncImagePainter
import coil.request.ImageRequest

@Composable
fun EnhancedAsyncImage(
    posterPath: String?,
    title: String,
    modifier: Modifier = Modifier,
    contentScale: ContentScale = ContentScale.Crop,
    isOriginal: Boolean = false
) {
    // Index into imageUrls of the mirror being tried; new URLs start again at the first one.
    var currentUrlIndex by remember(posterPath, isOriginal) { mutableStateOf(0) }
    
    // Keyed on posterPath and isOriginal, so a change to either asks for the right size.
    val imageUrls = remember(posterPath, isOriginal) {
        // A null or empty path gives an empty list, which goes straight to the placeholder without
        // making any request.
        if (posterPath.isNullOrEmpty()) {
            listOf()
        } else {
            val size = if (isOriginal) "original" else "w500"
            listOf(
                "https://image.tmdb.org/t/p/$size$posterPath",
                "https://www.themoviedb.org/t/p/$size$posterPath"
            )
        }
    }

    if (imageUrls.isEmpty()) {
        SimpleFallbackContent(title, modifier = modifier)
    } else if (currentUrlIndex >= imageUrls.size) {
        // Reached after both URLs have failed, when the index is 2 and the list size is 2.
        SimpleFallbackContent(title, modifier = modifier)
    } else {
        val context = LocalContext.current
        
        // The request is rebuilt on each recomposition with the current index, so a raised index
        // hands the painter the next URL to load.
        Image(
            painter = rememberAsyncImagePainter(
                ImageRequest.Builder(context)
                    .data(imageUrls[currentUrlIndex])
                    .crossfade(true)
                    .listener(
                        // On failure, move on to the next mirror URL if one is left
                        onError = { _, _ ->
                            if (currentUrlIndex < imageUrls.size) {
                                // Changing state recomposes with the next URL; past the last one
                                // the placeholder shows.
                                currentUrlIndex++
                            }
                        }
                    )
                    .build()
            ),
            contentDescription = title,
            modifier = modifier,
            contentScale = contentScale
        )
    }
}

@Composable
private fun SimpleFallbackContent(title: String, modifier: Modifier = Modifier) {
    val gradientBrush = Brush.verticalGradient(
        colors = listOf(Color(0xFF2A2A3E), Color(0xFF1F1F2E))
    )
    // The caller's modifier sets the size, the rounded gradient fills it, and the icon and title
    // are centred inside.
    Box(
        modifier = modifier
            .background(gradientBrush, RoundedCornerShape(8.dp)),
        contentAlignment = Alignment.Center
    ) {
        Column(
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Described as null because the title text below already names the item.
            Icon(
                imageVector = Icons.Default.Movie,
                contentDescription = null,
                modifier = Modifier.size(32.dp),
                tint = Color.White.copy(alpha = 0.6f)
            )
            
            // Capped at two ellipsised lines so long titles fit small poster slots.
            Text(
                text = title,
                color = Color.White.copy(alpha = 0.8f),
                fontSize = 10.sp,
                fontWeight = FontWeight.Medium,
                textAlign = TextAlign.Center,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.padding(horizontal = 8.dp)
            )
        }
    }
}
