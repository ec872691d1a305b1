/*
 * Enumerates four phases visible only in this file: IDLE, COUNTING, TOO_FAST, UNLOCKED.
 */
package com.zaltavik

private enum class AdPhase { IDLE, COUNTING, TOO_FAST, UNLOCKED }
