package com.zaltavik

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.navigation.NavController
import com.zaltavik.util.AppTheme

class CarouselSeeAllItem internal constructor(
    private val navController: NavController,
    private val title: String,
    private val theme: AppTheme,
    private val sectionType: SectionType
) : Function3<LazyItemScope, Composer, Int, Unit> {
    /**
     * Navigation uses the title, while the color comes from the section type's genre id.
     */
    override fun invoke(item: LazyItemScope, composer: Composer, changed: Int) {
        sourceInformation(composer, "C2073@82852L48,2072@82801L233:MoviesScreen.kt#tenoig")
        if((changed and 0x11) == 16) {
            if(composer.skipping) {
                composer.skipToGroupEnd()
                return
            }
        }
        if(isTraceInProgress()) {
            traceEventStart(-525764564, changed, -1, "com.zaltavik.OptimizedCarouselSection.<anonymous>.<anonymous>.<anonymous>.<anonymous> (MoviesScreen.kt:2072)")
        }
        composer.startReplaceableGroup(241544976)
        sourceInformation(composer, "CC(remember):MoviesScreen.kt#9igjgp")
        // Only recompute if these change
        val inputsChanged = composer.changedInstance(this.navController) or composer.changed(this.title)
        val navController = navController
        val title = title
        var remembered = composer.rememberedValue()
        if (inputsChanged || remembered === Composer.Empty) {
            // The title goes into the route unescaped, so a title "Action" gives
            // "seeMoreGrid/Action".
            remembered = { navController.navigate("seeMoreGrid/$title") }
            composer.updateRememberedValue(remembered)
        }
        @Suppress("UNCHECKED_CAST")
        val onClick = remembered as () -> Unit
        composer.endReplaceableGroup()
        OptimizedSeeAllCard(
            onClick = onClick,
            theme = theme,
            accentColor = getGenreColor(sectionType.getSectionGenreId()),
            composer = composer,
            changed = 0
        )
        if(isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
