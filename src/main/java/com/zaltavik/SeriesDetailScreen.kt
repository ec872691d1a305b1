/*
 * Activity that reads a series id from its intent and shows the detail content for it.
 */
package com.zaltavik

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent

class SeriesDetailScreen : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // -1 marks a missing extra, and then nothing is shown.
        val seriesId = intent.getIntExtra("seriesId", -1)
        setContent { if (seriesId != -1) SeriesDetailContent(seriesId, this) }
    }
}
