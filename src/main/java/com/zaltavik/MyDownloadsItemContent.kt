package com.zaltavik

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.font.FontFamily

// LazyList item content lambda
class MyDownloadsItemContent(
    private val items: List<Any?>,
    private val montserratBold: FontFamily,
    private val montserratRegular: FontFamily,
    private val context: Context,
    private val downloads: MutableState<List<DownloadedMovie>>
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // The index comes from the lazy list and must stay within items.
        // The cast throws ClassCastException if items holds anything other than DownloadedMovie.
        val movie = items[index] as DownloadedMovie

        DownloadedMovieCard(
            download = movie,
            montserratBold = montserratBold,
            montserratRegular = montserratRegular,
            onPlay = {
                playDownloadedFile(
                    context = context,
                    filePath = movie.filePath,
                    fileName = movie.fileName
                )
            },
            onDelete = {
                deleteDownload(context, movie)
                downloads.value = loadAllDownloads(context)
            }
        )
    }
}
