package com.zaltavik

/**
 * Compares dotted versions part by part as numbers ("9.10" is newer than "9.9"); a missing or
 * non-numeric part counts as 0. True only when [remote] is newer than [current].
 */
fun isNewerVersion(remote: String, current: String): Boolean {
    val r = remote.trim().split('.').map { it.toIntOrNull() ?: 0 }
    val c = current.trim().split('.').map { it.toIntOrNull() ?: 0 }
    for (i in 0 until maxOf(r.size, c.size)) {
        val a = r.getOrElse(i) { 0 }
        val b = c.getOrElse(i) { 0 }
        // The first differing part decides; "2.0" and "2" never differ, so they compare equal and
        // give false.
        if (a != b) return a > b
    }
    return false
}
