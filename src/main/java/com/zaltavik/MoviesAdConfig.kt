package com.zaltavik

/**
 * Each flag is a compile-time constant, so changing one needs a rebuild.
 */
object MoviesAdConfig {
    // ========== AFTER HERO SECTION ==========
    const val SHOW_AD_AFTER_HERO = true
    
    // ========== AFTER TRENDING SECTION ==========
    const val SHOW_AD_AFTER_TRENDING = true
    
    // ========== AFTER NEW RELEASES SECTION ==========
    const val SHOW_AD_AFTER_NEW_RELEASES = true
    
    // ========== AFTER TOP RATED SECTION ==========
    const val SHOW_AD_AFTER_TOP_RATED = true
    
    // ========== AFTER BOLLYWOOD SECTION ==========
    const val SHOW_AD_AFTER_BOLLYWOOD = true
    
    // ========== AFTER KDRAMA SECTION ==========
    const val SHOW_AD_AFTER_KDRAMA = true
    
    // ========== GENRE SECTIONS ==========
    const val GENRE_MEDIUM_BANNER_INTERVAL = 3  // Show Medium banner after EVERY 3 genres
    /**
     * Some positions are multiples of both 2 and 3, such as 6 and 12. Both banner intervals apply
     * there.
     */
    const val GENRE_SMALL_BANNER_INTERVAL = 2   // Show Small banner after EVERY 2 genres
    
    // ========== FOOTER ==========
    const val SHOW_FOOTER_AD = true
}
