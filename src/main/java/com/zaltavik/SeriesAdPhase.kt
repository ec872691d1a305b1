/*
 * Declares four phases; being private, the enum is visible only in this file.
 */
package com.zaltavik

private enum class SeriesAdPhase { IDLE, COUNTING, TOO_FAST, UNLOCKED }
