/*
 * Shows a download page in a WebView and saves the files it offers through the system
 * DownloadManager. onCreate picks the page URL from the intent extras, registers completeReceiver
 * and builds a Compose header above the WebView. The WebView's download listener calls
 * enqueueDownload, which stores each enqueued id in downloadIds. When the system reports a
 * finished download, the receiver acts only on ids from that set, and onDownloadFinished checks
 * the status and records files that are not subtitles. state is shown as the header's status text.
 */
package com.zaltavik

import android.annotation.SuppressLint
import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Bundle
import android.webkit.CookieManager
import android.webkit.URLUtil
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.content.ContextCompat
import com.zaltavik.ui.theme.montserratBold
import com.zaltavik.ui.theme.montserratRegular
import java.io.File

/**
 * Shows the download page of a title (extras `movieId`, or `seriesId` + `seasonNumber` + `episodeNumber`;
 * optional `title`) and hands each file the page offers to DownloadManager, into the app's downloads
 * folder under the "Streamify: " title prefix that MyDownloadsScreen reads.
 */
class DownloadActivity : ComponentActivity() {
    /**
     * Compose state, so each change reaches the header; it holds the latest event across all
     * downloads, not one state per file.
     */
    var state by mutableStateOf<DownloadState>(DownloadState.Idle)
    /**
     * Ids enqueued here; the receiver removes each one, so every id is handled once and broadcasts
     * for other downloads are ignored.
     */
    private val downloadIds = mutableSetOf<Long>()
    /**
     * Set in the AndroidView factory so the reload button can reach it; null until that factory
     * has run.
     */
    private var webView: WebView? = null

    private val completeReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // A missing extra gives -1, which never matches an enqueued id.
            val id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1)
            if (downloadIds.remove(id)) onDownloadFinished(id)
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing movieId means a series episode; missing season and episode default to 1, and a
        // missing seriesId is passed on as -1.
        val movieId = intent.getIntExtra("movieId", -1)
        val pageUrl = if (movieId != -1) DownloadConfigManager.getMovieDownloadUrl(movieId)
        else DownloadConfigManager.getSeriesDownloadUrl(
            intent.getIntExtra("seriesId", -1), intent.getIntExtra("seasonNumber", 1), intent.getIntExtra("episodeNumber", 1)
        )
        val title = intent.getStringExtra("title")
        // Registered before any download can start, so no completion broadcast is missed; exported
        // because the broadcast comes from the system's download service.
        ContextCompat.registerReceiver(
            this, completeReceiver, IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE), ContextCompat.RECEIVER_EXPORTED
        )
        setContent {
            Column(Modifier.fillMaxSize().background(Color(0xFF0A0A0A))) {
                Row(Modifier.fillMaxWidth().padding(horizontal = 4.dp, vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
                    IconButton(onClick = { finish() }, content = DownloadActivitySingletons.backIcon)
                    Text(
                        title ?: "Download", color = Color.White, fontSize = 16.sp, fontFamily = montserratBold,
                        maxLines = 1, overflow = TextOverflow.Ellipsis, modifier = Modifier.weight(1f)
                    )
                    val status = when (state) {
                        DownloadState.Idle -> ""
                        DownloadState.Downloading -> "Downloading…"
                        DownloadState.Completed -> "Download complete"
                        DownloadState.Failed -> "Download failed"
                    }
                    Text(status, color = Color.White.copy(alpha = 0.7f), fontSize = 12.sp, fontFamily = montserratRegular)
                    IconButton(onClick = {
                        Toast.makeText(this@DownloadActivity, "Choose a file on the page; it is saved to your Downloads.", Toast.LENGTH_LONG).show()
                    }, content = DownloadActivitySingletons.infoIcon)
                    IconButton(onClick = { webView?.reload() }, content = DownloadActivitySingletons.reloadIcon)
                }
                AndroidView(
                    factory = { ctx ->
                        WebView(ctx).apply {
                            settings.javaScriptEnabled = true
                            settings.domStorageEnabled = true
                            webViewClient = WebViewClient()
                            // Fires when the page starts a file download instead of a navigation;
                            // the title from the intent goes along with it.
                            setDownloadListener { url, userAgent, contentDisposition, mimeType, _ ->
                                enqueueDownload(url, userAgent, contentDisposition, mimeType, title)
                            }
                            loadUrl(pageUrl)
                            // Stored once loading has begun, for the reload button.
                            webView = this
                        }
                    },
                    modifier = Modifier.fillMaxSize()
                )
            }
        }
    }

    override fun onDestroy() {
        // Unregistered here to match onCreate; downloads still running go on in DownloadManager,
        // but their completion is no longer recorded by this activity.
        unregisterReceiver(completeReceiver)
        super.onDestroy()
    }

    private fun enqueueDownload(url: String, userAgent: String?, contentDisposition: String?, mimeType: String?, title: String?) {
        // guessFileName derives a name from the Content-Disposition header, the URL and the MIME
        // type.
        val fileName = URLUtil.guessFileName(url, contentDisposition, mimeType)
        // The "Streamify: " prefix is stripped again in onDownloadFinished to get the display
        // name; the file goes into the hidden .streamify_downloads folder of the app's external
        // files directory.
        val request = DownloadManager.Request(Uri.parse(url))
            .setTitle("Streamify: ${title ?: fileName}")
            .setMimeType(mimeType)
            .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
            .setDestinationInExternalFilesDir(this, null, ".streamify_downloads/$fileName")
        // Sending the WebView's user agent and cookies keeps the request in the same session as
        // the page.
        userAgent?.let { request.addRequestHeader("User-Agent", it) }
        CookieManager.getInstance().getCookie(url)?.let { request.addRequestHeader("Cookie", it) }
        val dm = getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        downloadIds += dm.enqueue(request)
        // Set on each enqueue; with two downloads, the first to finish sets Completed while the
        // other is still running.
        state = DownloadState.Downloading
        Toast.makeText(this, "Downloading $fileName", Toast.LENGTH_SHORT).show()
    }

    /** Records a finished video with saveDownloadToPrefs so that the downloads screen lists it. */
    private fun onDownloadFinished(id: Long) {
        val dm = getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        // A missing row or any status other than successful marks the download failed.
        dm.query(DownloadManager.Query().setFilterById(id)).use { c ->
            if (!c.moveToFirst() || c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS)) != DownloadManager.STATUS_SUCCESSFUL) {
                state = DownloadState.Failed
                return
            }
            // COLUMN_LOCAL_URI holds a file URI whose path is the file on disk; a null path
            // returns without changing state.
            val path = Uri.parse(c.getString(c.getColumnIndexOrThrow(DownloadManager.COLUMN_LOCAL_URI))).path ?: return
            val file = File(path)
            // Subtitle files are still downloaded but are not recorded.
            if (!file.name.isSubtitleFile()) {
                // A title of "Streamify: Movie X" becomes "Movie X"; an empty result falls back to
                // the file name.
                val name = c.getString(c.getColumnIndexOrThrow(DownloadManager.COLUMN_TITLE)).removePrefix("Streamify: ").trim()
                saveDownloadToPrefs(this, name.ifEmpty { file.name }, path, file.lastModified())
            }
            state = DownloadState.Completed
        }
    }
}
