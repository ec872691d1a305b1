/*
 * Draws one actor cell for a lazy list: the class keeps the actor list and font, and invoke picks
 * the actor at the given index. It lays out a 75dp-wide centered column. The column holds a 70dp
 * photo, clipped to 16dp rounded corners with a faint white gradient border and loaded
 * asynchronously by Coil, then a 6dp gap and the actor name.
 */
package com.zaltavik

import androidx.compose.foundation.Image
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import coil.compose.rememberAsyncImagePainter

/** Item content of the actor row: a rounded photo with the actor's name below it. */
class GlassSeriesActorItem(
    private val items: List<Actor>,
    private val montserratMedium: FontFamily
) {
    /**
     * Called once per item with its list index, which must lie within items or the lookup throws
     * IndexOutOfBoundsException.
     */
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        val actor = items[index]

        // Column holding the photo and the name
        Column(modifier = Modifier.width(75.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            // Box with the rounded, bordered photo
            Box(
                modifier = Modifier
                    .size(70.dp)
                    .clip(RoundedCornerShape(16.dp))
                    .border(
                        width = 0.5.dp,
                        brush = Brush.verticalGradient(listOf(Color.White.copy(alpha = 0.2f), Color.White.copy(alpha = 0.06f))),
                        shape = RoundedCornerShape(16.dp)
                    )
            ) {
                // The w500 size segment is followed directly by profilePath, so the path has to
                // carry its own leading slash.
                val painter = rememberAsyncImagePainter(model = "https://image.tmdb.org/t/p/w500${actor.profilePath}")
                // Crop scales the image to fill the whole 70dp box, and the Box's clip trims the
                // overflow to the rounded shape.
                Image(
                    painter = painter,
                    contentDescription = actor.name,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop
                )
            }

            Spacer(modifier = Modifier.height(6.dp))
            // The name wraps to at most two lines in the 75dp width and ends with an ellipsis when
            // it is longer.
            Text(
                text = actor.name,
                color = Color.White,
                fontSize = 10.sp,
                fontFamily = montserratMedium,
                textAlign = TextAlign.Center,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis
            )
        }
    }
}
