/*
 * Fixed list indices for banner ads in trending and search results, plus a footer-ad threshold.
 */
package com.zaltavik

private object SearchAdPositions {
    /**
     * Each list rises, and small and medium positions never share an index.
     */
    val TRENDING_SMALL_BANNER_POSITIONS = listOf(4, 12, 22, 32, 44, 56, 68, 80)
    val TRENDING_MEDIUM_BANNER_POSITIONS = listOf(8, 18, 28, 40, 52, 64, 76)
    val SEARCH_SMALL_BANNER_POSITIONS = listOf(6, 15, 27, 39, 51, 63)
    val SEARCH_MEDIUM_BANNER_POSITIONS = listOf(9, 21, 33, 45, 57, 69)
    const val MIN_ITEMS_FOR_FOOTER_AD = 8
}
