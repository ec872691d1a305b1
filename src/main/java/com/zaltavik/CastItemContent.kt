/*
 * Draws one item of a lazy list as a circular, faintly bordered photo above a centred white name
 * of up to two lines. The list of name and image URL pairs is fixed at construction, and each call
 * reads the entry at the given index. Coil loads the photo asynchronously from that URL, and the
 * name also serves as the photo's content description.
 */
package com.zaltavik

import androidx.compose.foundation.Image
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.rememberAsyncImagePainter
import com.zaltavik.ui.theme.montserratMedium

class CastItemContent(
    private val items: List<Pair<String, String>>
) {

    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {

        // Each pair is read as name first and image URL second; an index outside the list throws.
        val (name, imageUrl) = items[index]

        // The fixed 85 dp width keeps items the same width. The 70 dp photo sits centred with 7.5
        // dp to spare on each side, and long names wrap within that width.
        Column(
            modifier = Modifier.width(85.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {

            // The clip comes before the border so the cropped photo stays inside the circle. The
            // border gradient fades white from 22% opacity at the top to 6% at the bottom.
            Box(
                modifier = Modifier
                    .size(70.dp)
                    .clip(CircleShape)
                    .border(
                        1.dp,
                        Brush.verticalGradient(
                            listOf(
                                Color.White.copy(alpha = 0.22f),
                                Color.White.copy(alpha = 0.06f)
                            )
                        ),
                        CircleShape
                    ),
                contentAlignment = Alignment.TopStart
            ) {

                // Crop scaling fills the whole circle and trims whichever side of the photo
                // overflows.
                Image(
                    painter = rememberAsyncImagePainter(imageUrl),
                    contentDescription = name,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop
                )
            }

            Spacer(modifier = Modifier.height(8.dp))

            // Names that need more than two lines end in an ellipsis, so the item does not grow
            // taller.
            Text(
                text = name,
                color = Color.White,
                fontSize = 11.sp,
                fontFamily = montserratMedium,
                textAlign = TextAlign.Center,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2
            )
        }
    }
}
