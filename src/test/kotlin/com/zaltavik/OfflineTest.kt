/*
 * Robolectric tests that drive the offline downloads feature. Each test puts files in the app's
 * downloads folder or records in its preferences, opens the Downloads tab of MainActivity, and
 * checks the list, the offline player or a deletion against that storage. The folder and records
 * getters read storage again on every access, so assertions see what the app wrote. Every launched
 * ActivityScenario goes into scenarios and is closed after the test. The last test follows one
 * download from DownloadActivity's WebView listener, through DownloadManager's completion
 * broadcast, into the list.
 */
package com.zaltavik

import android.app.Application
import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onChildAt
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.media3.ui.CaptionStyleCompat
import androidx.media3.ui.PlayerView
import androidx.media3.ui.SubtitleView
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class OfflineTest {
    /**
     * An empty compose rule starts no activity itself; it finds the Compose hierarchies of the
     * activities that ActivityScenario launches.
     */
    @get:Rule val compose = createEmptyComposeRule()
    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * This is a getter, so mkdirs runs on every access and the folder exists before a test writes
     * into it.
     */
    private val folder get() = File(app.getExternalFilesDir(null), ".streamify_downloads").apply { mkdirs() }
    /**
     * getStringSet returns the emptySet default when the key is missing, so the !! holds until the
     * app writes something. Entries start with the file name followed by "|||", as the last
     * assertion of the delete test shows.
     */
    private val records get() = app.getSharedPreferences("streamify_downloads", Context.MODE_PRIVATE).getStringSet("download_list", emptySet())!!

    /**
     * The player activity is launched apart from MainActivity, so both must be closed here.
     */
    private val scenarios = mutableListOf<ActivityScenario<*>>()

    @Before fun setUp() {
        // The backend is reset first, so online() acts on a fresh backend.
        TestSupport.resetBackend()
        TestSupport.online()
    }
    @After fun tearDown() = scenarios.forEach { it.close() }

    /** A user opens the app and taps Downloads in the bottom bar. */
    private fun showDownloads() {
        scenarios += ActivityScenario.launch(MainActivity::class.java)
        // The tab must be clickable, so other text reading "Downloads" cannot match it.
        val tab = hasText("Downloads") and hasClickAction()
        // Waits up to 10 s, because the bottom bar only appears once the activity has composed.
        compose.waitUntil(10_000) { compose.onAllNodes(tab).fetchSemanticsNodes().isNotEmpty() }
        compose.onNode(tab).performClick()
    }

    @Test fun playsADownloadWithItsSubtitleAndStylesTheCaptions() {
        // 300 × 1024 = 307200 bytes, which is 307200 / 1048576 ≈ 0.29 MiB and is shown as "0.3 MB"
        // below; the underscore in the name is shown as a space ("My Movie").
        val video = File(folder, "My_Movie.mp4").apply { writeBytes(silentWav(300 * 1024)) }
        // The subtitle shares the video's base name, which is how the list pairs the two.
        val srt = File(folder, "My_Movie.srt").apply { writeText("1\n00:00:00,000 --> 00:00:02,000\nHello\n") }
        showDownloads()
        compose.onNodeWithText("0.3 MB").assertExists()
        // The CC badge only shows once the subtitle lookup finishes off the main thread, so the
        // test waits before tapping.
        compose.waitUntil(5_000) { compose.onAllNodesWithText("CC").fetchSemanticsNodes().isNotEmpty() } // looked up on Dispatchers.IO
        compose.onNodeWithText("My Movie").performClick()
        // Robolectric records the started intent but does not launch it, so the player is launched
        // by hand below.
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(OfflinePlayerActivity::class.java.name, intent.component!!.className)

        lateinit var player: OfflinePlayerActivity
        scenarios += ActivityScenario.launch<OfflinePlayerActivity>(intent).onActivity { player = it }
        // Every !! here assumes the player has already been built and given a local media item.
        val item = player.player!!.currentMediaItem!!.localConfiguration!!
        assertEquals(video.absolutePath, item.uri.path)
        assertEquals(srt.absolutePath, item.subtitleConfigurations.single().uri.path)

        compose.onNodeWithText("Settings").performClick()
        compose.onNodeWithContentDescription("Yellow").performClick()
        // Maroon can match more than one node, so the first one is taken.
        compose.onAllNodesWithContentDescription("Maroon")[0].performScrollTo().performClick()
        compose.onNodeWithText("Raised").performScrollTo().performClick()
        compose.onNodeWithText("A+").performScrollTo().performClick()
        // The last slider on the panel is set to 0.3; the bottom-padding check below depends on
        // that value.
        compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.ProgressBarRangeInfo)).onLast()
            .performScrollTo().performSemanticsAction(SemanticsActions.SetProgress) { it(0.3f) }
        compose.waitForIdle()
        val playerView = find(player.window.decorView, PlayerView::class.java)!!
        val subtitles = playerView.subtitleView!!
        // The private style field is read by reflection, because the test can only see the applied
        // colours and edge type through it.
        val style = SubtitleView::class.java.getDeclaredField("style").apply { isAccessible = true }.get(subtitles) as CaptionStyleCompat
        assertEquals(Color(0xFFFFEB3B).toArgb(), style.foregroundColor)
        // The background colour keeps maroon's RGB with its alpha set to 0.6.
        assertEquals(Color(0xFF4A0000).copy(alpha = 0.6f).toArgb(), style.backgroundColor)
        assertEquals(CaptionStyleCompat.EDGE_TYPE_RAISED, style.edgeType)
        val textSize = SubtitleView::class.java.getDeclaredField("defaultTextSize").apply { isAccessible = true }.getFloat(subtitles)
        // The expected fraction is 0.0533 scaled by 20/18, about 0.0592. The tolerance is 1e-4.
        assertEquals(20f / 18f * 0.0533f, textSize, 1e-4f)
        // Padding is (1 − slider) × view height × 0.35. If the view was never laid out, 720 is
        // used instead: 0.7 × 720 × 0.35 = 176.4, which truncates to 176.
        assertEquals(((1f - 0.3f) * (playerView.height.takeIf { it > 0 } ?: 720) * 0.35f).toInt(), subtitles.paddingBottom)

        // Back: close the panel, tap the picture to bring the controls back, press the back button.
        compose.onNodeWithContentDescription("Close").performScrollTo().performClick()
        // The first child of the last root is the picture; tapping it brings back the controls,
        // which hold the Back button.
        compose.onAllNodes(isRoot()).onLast().onChildAt(0).performClick()
        compose.onNodeWithContentDescription("Back").performClick()
        assertTrue(player.isFinishing)
    }

    @Test fun deleteRemovesTheFileItsSubtitleAndItsRecordAndAMissingFileIsShown() {
        // 4096 zero bytes are enough, because this test never plays the file.
        val video = File(folder, "Old_Film.mp4").apply { writeBytes(ByteArray(4096)) }
        val srt = File(folder, "Old_Film.srt").apply { writeText("1\n00:00:00,000 --> 00:00:01,000\nHi\n") }
        // This record points at a file that is never created, which the list shows as "File
        // missing".
        saveDownloadToPrefs(app, "Gone.mp4", File(folder, "Gone.mp4").absolutePath, 1L)
        showDownloads()
        compose.onNodeWithText("File missing").assertExists()
        // The first Delete is expected to belong to Old Film; the assertions below confirm it.
        compose.onAllNodesWithContentDescription("Delete")[0].performClick()
        compose.onNodeWithText("Old Film").assertDoesNotExist()
        assertFalse(video.exists())
        assertFalse(srt.exists())
        // Only the deleted file's record goes. The record of the missing file stays, as the next
        // line checks.
        assertTrue(records.none { it.contains(video.absolutePath) })
        assertTrue(records.any { it.startsWith("Gone.mp4|||") })
    }

    @Test fun downloadActivityEnqueuesTheOfferedFileAndTheDownloadsScreenListsItOnceComplete() {
        // The download page base URL is written before DownloadConfigManager reads it.
        TestSupport.write("ServerLinks/movie/download", "https://dl.example.test/m")
        // The private isInitialized flag is cleared by reflection so that initialize() runs again
        // and picks up the link just written.
        DownloadConfigManager::class.java.getDeclaredField("isInitialized").apply { isAccessible = true }.setBoolean(DownloadConfigManager, false)
        DownloadConfigManager.initialize()
        val intent = Intent(app, DownloadActivity::class.java).putExtra("movieId", 550).putExtra("title", "Fight Club")
        lateinit var activity: DownloadActivity
        val scenario = ActivityScenario.launch<DownloadActivity>(intent).onActivity { activity = it }
        val webView = find(activity.window.decorView, WebView::class.java)!!
        // The page URL is the base link, then "/" and the movieId extra (550).
        assertEquals("https://dl.example.test/m/550", shadowOf(webView).lastLoadedUrl)

        // This simulates the page starting a download. The filename in Content-Disposition becomes
        // the target file name.
        shadowOf(webView).downloadListener.onDownloadStart(
            "https://files.example.test/get?id=550", "UA", "attachment; filename=\"Fight.Club.mp4\"", "video/mp4", 4096
        )
        val dm = app.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        // The first row of the query is taken, so this assumes the request just made is the only
        // one enqueued.
        val id = dm.query(DownloadManager.Query()).use { it.moveToFirst(); it.getLong(it.getColumnIndexOrThrow(DownloadManager.COLUMN_ID)) }
        val request = shadowOf(shadowOf(dm).getRequest(id))
        // The notification title is "Streamify: " followed by the title extra.
        assertEquals("Streamify: Fight Club", request.title)
        val target = File(folder, "Fight.Club.mp4")
        assertEquals(target.absolutePath, request.destination.path)
        assertEquals(DownloadState.Downloading, activity.state)

        // Completion is simulated in three steps: the file is written, the request is marked
        // successful, and the broadcast that DownloadActivity listens for is sent.
        target.writeBytes(ByteArray(4096))
        request.status = DownloadManager.STATUS_SUCCESSFUL
        app.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id))
        TestSupport.idle()
        assertEquals(DownloadState.Completed, activity.state)
        scenario.close()
        showDownloads()
        // The list shows the stored title "Fight Club", not the file name "Fight.Club".
        compose.onNodeWithText("Fight Club").assertExists()
    }

    /**
     * Depth-first search in pre-order; it returns the first view of that type, or null if there is
     * none.
     */
    private fun <T : View> find(v: View, type: Class<T>): T? = when {
        type.isInstance(v) -> type.cast(v)
        v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it), type) }
        else -> null
    }

    /** A playable file: PCM silence in a WAV container (ExoPlayer finds the format by its content). */
    private fun silentWav(size: Int): ByteArray {
        // The buffer starts zero-filled. Everything after the header stays zero, which is silent
        // PCM.
        val b = java.nio.ByteBuffer.allocate(size).order(java.nio.ByteOrder.LITTLE_ENDIAN)
        // The RIFF size is the total size minus 8 bytes, and the data size is the total minus the
        // 44-byte header. For one channel at 8000 Hz with 16 bits per sample, the byte rate is
        // 8000 × 2 = 16000 and the block align is 2.
        b.put("RIFF".toByteArray()).putInt(size - 8).put("WAVEfmt ".toByteArray()).putInt(16)
            .putShort(1).putShort(1).putInt(8000).putInt(16000).putShort(2).putShort(16)
            .put("data".toByteArray()).putInt(size - 44)
        return b.array()
    }
}
