/*
 * Click callback that starts SeriesDetailScreen from the given activity, passing the show's id as
 * the "seriesId" extra.
 */
package com.zaltavik

import android.app.Activity
import android.content.Intent

class OpenSeriesDetail(private val activity: Activity, private val show: Movie) : () -> Unit {
    override fun invoke() {
        val intent = Intent(activity, SeriesDetailScreen::class.java)
        intent.putExtra("seriesId", show.id)
        activity.startActivity(intent)
    }
}
