/*
 * Four states of a download, each a singleton carrying no data.
 */
package com.zaltavik

sealed class DownloadState {
    data object Idle : DownloadState()
    data object Downloading : DownloadState()
    data object Completed : DownloadState()
    data object Failed : DownloadState()
}
