/*
 * A zero-argument click callback that reports its fixed tab index.
 */
package com.zaltavik

class GlassTabBarTabClick(
    private val onTabSelected: (Int) -> Unit,
    private val index: Int
) : () -> Unit {
    override fun invoke() = onTabSelected(index)
}
