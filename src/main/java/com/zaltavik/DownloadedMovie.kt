/*
 * Holds a saved download's file name, file path and a timestamp.
 */
package com.zaltavik

data class DownloadedMovie(
    val fileName: String,
    val filePath: String,
    val timestamp: Long
)
