/*
 * Declares an enum with exactly two display modes, GRID and LIST.
 */
package com.zaltavik

/**
 * Declaration order sets the ordinals, so GRID is 0 and LIST is 1.
 */
enum class ViewMode { GRID, LIST }
