/*
 * Lazy-list item that shows the tab bar bound to mutable selection state. Picking a tab writes its
 * index straight into selectedTab.
 */
package com.zaltavik

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

class LiveScreenTabsItem(private val tabs: List<String>, private val selectedTab: MutableIntState, private val selectedCountry: MutableState<String?>) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        GlassTabBar(tabs = tabs, selectedTab = selectedTab.intValue) {
            selectedTab.intValue = it
            // Changing tabs clears the country filter, so a country chosen under the previous tab
            // does not carry over.
            selectedCountry.value = null
        }
    }
}
