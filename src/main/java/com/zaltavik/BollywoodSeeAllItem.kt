package com.zaltavik

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.graphics.Color
import androidx.navigation.NavController
import com.zaltavik.util.AppTheme

// "See all" card at the end of the Bollywood row
class BollywoodSeeAllItem internal constructor(
    private val navController: NavController,
    private val theme: AppTheme
) : Function3<LazyItemScope, Composer, Int, Unit> {

    override fun invoke(item: LazyItemScope, composer: Composer, changed: Int) {
        sourceInformation(composer, "C1887@77253L51,1886@77202L208:MoviesScreen.kt#tenoig")
        // Mask 0x11 keeps two bits of the changed flags; 16 means the inputs are unchanged, so the
        // group may be skipped when the composer allows it.
        if((changed and 0x11) == 16) {
            if(composer.skipping) {
                composer.skipToGroupEnd()
                return
            }
        }
        if(isTraceInProgress()) {
            traceEventStart(413762645, changed, -1, "com.zaltavik.OptimizedBollywoodSection.<anonymous>.<anonymous>.<anonymous>.<anonymous> (MoviesScreen.kt:1886)")
        }
        composer.startReplaceableGroup(2084960220)
        sourceInformation(composer, "CC(remember):MoviesScreen.kt#9igjgp")
        // Only recompute if navController changes
        val navControllerChanged = composer.changedInstance(navController)
        val navController = navController
        var remembered = composer.rememberedValue()
        // Composer.Empty marks the first composition, when no value has been remembered in this
        // group.
        if (navControllerChanged || remembered === Composer.Empty) {
            remembered = { navController.navigate("seeMoreGrid/Bollywood") }
            composer.updateRememberedValue(remembered)
        }
        // The cast holds because this group only ever stores the navigation lambda.
        @Suppress("UNCHECKED_CAST")
        val onClick = remembered as () -> Unit
        composer.endReplaceableGroup()
        // The accent color is fixed and the flags value 384 is passed as is.
        OptimizedSeeAllCard(
            onClick = onClick,
            theme = theme,
            accentColor = Color(0xFFFF6347),
            composer = composer,
            changed = 384
        )
        // Closes the trace event opened above, only when tracing is running.
        if(isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
