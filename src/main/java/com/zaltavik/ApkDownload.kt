/*
 * Downloads the update APK whose URL and version name are read from the given state holders once,
 * at call time, and mirrors progress into Compose state. On success it clears isDownloading and
 * passes the file to installApk. On failure it clears isDownloading and stores the error text.
 * This code only ever sets isDownloading to false.
 */
package com.zaltavik

import android.content.Context

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState

import java.io.File

suspend fun Context.downloadApk(
    updateApkUrl: MutableState<String>,
    updateVersionName: MutableState<String>,
    downloadedBytes: MutableLongState,
    totalBytes: MutableLongState,
    downloadProgress: MutableFloatState,
    downloadSpeed: MutableState<String>,
    isDownloading: MutableState<Boolean>,
    downloadError: MutableState<String>
) {
    downloadApkWithProgress(
        this,
        updateApkUrl.value,
        updateVersionName.value,
        { downloaded: Long, total: Long, speed: String ->
            downloadedBytes.longValue = downloaded
            totalBytes.longValue = total
            // Fraction from 0 to 1: 512 of 2048 bytes gives 0.25. An unknown total of 0 gives 0f
            // instead of dividing by zero.
            downloadProgress.floatValue = if (total > 0) (downloaded.toFloat() / total.toFloat()) else 0f
            downloadSpeed.value = speed
        },
        { file: File ->
            onApkDownloaded(isDownloading, file)
        },
        { error: String ->
            isDownloading.value = false
            downloadError.value = error
        }
    )
}

private fun Context.onApkDownloaded(
    isDownloading: MutableState<Boolean>,
    file: File
) {
    // Cleared before installApk runs, so the UI leaves the downloading state first.
    isDownloading.value = false
    installApk(this, file)
}
