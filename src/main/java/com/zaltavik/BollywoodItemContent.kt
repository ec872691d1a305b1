package com.zaltavik

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.navigation.NavController
import com.zaltavik.util.AppTheme
import kotlin.jvm.internal.Lambda

class BollywoodItemContent(
    private val items: List<Movie>,
    private val navController: NavController,
    private val theme: AppTheme
) : Lambda<Unit>(4), Function4<LazyItemScope, Int, Composer, Int, Unit> {
    override fun invoke(scope: LazyItemScope, index: Int, composer: Composer, changedFlags: Int) {
        sourceInformation(composer, "C148@6730L22:LazyDsl.kt#428nma")
        // The flags are copied because this method fills in the bits the caller left unset.
        var changedFlags = changedFlags
        // Bits 14 hold the scope's state; 4 marks it changed and 2 unchanged.
        if ((changedFlags and 14) == 0) {
            changedFlags = changedFlags or (if (composer.changed(scope)) 4 else 2)
        }
        // Bits 112 hold the index's state; 32 marks it changed and 16 unchanged.
        if ((changedFlags and 112) == 0) {
            changedFlags = changedFlags or (if (composer.changed(index)) 32 else 16)
        }
        // Only when flags masked by 731 equal 146, meaning no input changed, and the composer
        // allows skipping is the card left as it is.
        if ((changedFlags and 731) == 146 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(
                    -632812321,
                    changedFlags,
                    -1,
                    "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:148)"
                )
            }
            // The index must be within items, or get throws.
            val movie = items.get(index)
            composer.startReplaceableGroup(208999897)
            sourceInformation(composer, "C*1878@76990L161:MoviesScreen.kt#tenoig")
            OptimizedBollywoodCard(
                movie = movie,
                navController = navController,
                theme = theme,
                composer = composer,
                changed = Movie.`$stable`
            )
            composer.endReplaceableGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
