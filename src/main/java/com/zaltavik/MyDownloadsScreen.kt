/*
 * Shows the user's downloaded videos in a Compose screen and lets them play or delete each one.
 * loadAllDownloads merges four sources (a preferences string set, a private app folder, the public
 * Downloads folder and successful DownloadManager entries) into one map keyed by file path, and
 * writes entries found by the folder scan or DownloadManager back into the preferences set through
 * saveDownloadToPrefs. MyDownloadsScreen runs that load once on the IO dispatcher, keeps the list
 * in Compose state and draws one DownloadedMovieCard per entry. Each card asks
 * findMatchingSubtitle whether a subtitle sits beside the video, to show a CC badge. Tapping a
 * card calls playDownloadedFile; its delete button calls deleteDownload, which removes the file,
 * same-named subtitles and the preference record before the screen filters the item out of its
 * state.
 */
package com.zaltavik

import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.util.Log
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.BrokenImage
import androidx.compose.material.icons.filled.ClosedCaption
import androidx.compose.material.icons.filled.CloudDownload
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.PlayCircle
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Subtitle file extensions — these should NOT appear as downloads
private val SUBTITLE_EXTENSIONS = setOf("srt", "vtt", "ass", "ssa", "sub")

/**
 * Screen entry point with no parameters; all data comes from loadAllDownloads, and the only later
 * change to the list is removal through a card's delete action.
 */
@Composable
fun MyDownloadsScreen() {
    val context = LocalContext.current
    val montserratBold = FontFamily(Font(R.font.montserrat_bold))
    val montserratRegular = FontFamily(Font(R.font.montserrat_regular))

    // Holds the whole list; it is replaced, never mutated, so both the load and the delete filter
    // trigger recomposition by assigning a new list.
    var downloads by remember { mutableStateOf<List<DownloadedMovie>>(emptyList()) }

    LaunchedEffect(Unit) {
        // Loaded once when the screen enters composition, off the main thread (files, prefs and
        // DownloadManager). Later changes on disk show only after the screen is recreated or an
        // item is deleted.
        downloads = withContext(Dispatchers.IO) { loadAllDownloads(context) }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFF0A0A0A))
            .padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // ── Header ────────────────────────────────────────────────────────────
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            Box(
                modifier = Modifier
                    .size(40.dp)
                    .clip(CircleShape)
                    .background(Color(0xFFE50914).copy(alpha = 0.12f), CircleShape)
                    .border(0.5.dp, Color(0xFFE50914).copy(alpha = 0.25f), CircleShape),
                contentAlignment = Alignment.Center
            ) {
                Icon(
                    Icons.Default.Download,
                    null,
                    modifier = Modifier.size(22.dp),
                    tint = Color(0xFFE50914)
                )
            }
            Text(
                "Downloads",
                color = Color.White,
                fontSize = 22.sp,
                fontFamily = montserratBold
            )
            Spacer(Modifier.weight(1f))

            // The count badge is hidden on an empty list, so the "0 files" case never renders.
            if (downloads.isNotEmpty()) {
                Box(
                    modifier = Modifier
                        .clip(RoundedCornerShape(8.dp))
                        .background(Color.White.copy(alpha = 0.06f), RoundedCornerShape(8.dp))
                        .border(0.3.dp, Color.White.copy(alpha = 0.1f), RoundedCornerShape(8.dp))
                        .padding(horizontal = 10.dp, vertical = 5.dp)
                ) {
                    // Pluralises by count, for example 1 gives "1 file" and 3 gives "3 files".
                    Text(
                        "${downloads.size} file${if (downloads.size != 1) "s" else ""}",
                        color = Color.White.copy(alpha = 0.5f),
                        fontSize = 12.sp,
                        fontFamily = montserratRegular
                    )
                }
            }
        }

        Spacer(Modifier.height(8.dp))

        // Total storage used
        if (downloads.isNotEmpty()) {
            // Summed during composition straight from disk, so a listed file that is gone or
            // unreadable adds 0 bytes instead of failing the total.
            val totalSize = downloads.sumOf { dl ->
                try {
                    val file = File(dl.filePath)
                    if (file.exists()) file.length() else 0L
                } catch (_: Exception) { 0L }
            }
            // Converts bytes to binary megabytes, for example 3,221,225,472 bytes gives 3072.0 MB.
            val sizeMB = totalSize / (1024.0 * 1024.0)
            // The GB form starts only above 1024 MB, so 3072 MB shows "3.0 GB" while exactly 1024
            // MB shows "1024 MB".
            val sizeDisplay = if (sizeMB > 1024) "%.1f GB".format(sizeMB / 1024) else "%.0f MB".format(sizeMB)
            // The 52 dp start padding equals the 40 dp header icon plus the 12 dp row spacing,
            // which lines this text up under the "Downloads" title.
            Text(
                "$sizeDisplay used",
                modifier = Modifier.padding(start = 52.dp),
                color = Color.White.copy(alpha = 0.3f),
                fontSize = 11.sp,
                fontFamily = montserratRegular
            )
        }

        Spacer(Modifier.height(16.dp))

        // ── Content ───────────────────────────────────────────────────────────
        if (downloads.isEmpty()) {
            // Empty state
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .weight(1f),
                contentAlignment = Alignment.Center
            ) {
                Column(
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Box(
                        modifier = Modifier
                            .size(80.dp)
                            .clip(CircleShape)
                            .background(Color.White.copy(alpha = 0.04f), CircleShape)
                            .border(0.5.dp, Color.White.copy(alpha = 0.08f), CircleShape),
                        contentAlignment = Alignment.Center
                    ) {
                        Icon(
                            Icons.Default.CloudDownload,
                            null,
                            modifier = Modifier.size(40.dp),
                            tint = Color.White.copy(alpha = 0.15f)
                        )
                    }
                    Spacer(Modifier.height(20.dp))
                    Text(
                        "No Downloads Yet",
                        color = Color.White.copy(alpha = 0.5f),
                        fontSize = 18.sp,
                        fontFamily = montserratBold
                    )
                    Spacer(Modifier.height(8.dp))
                    Text(
                        "Downloaded movies will appear here",
                        color = Color.White.copy(alpha = 0.3f),
                        fontSize = 13.sp,
                        fontFamily = montserratRegular
                    )
                    Spacer(Modifier.height(6.dp))
                    Text(
                        "Go to any movie → tap Download",
                        color = Color.White.copy(alpha = 0.2f),
                        fontSize = 12.sp,
                        fontFamily = montserratRegular
                    )
                }
            }
        } else {
            // ── Download list ──────────────────────────────────────────────────
            LazyColumn(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                // Items are keyed by path, which is unique because loadAllDownloads keys its map
                // by path; stable keys keep each card's remembered subtitle state with its own
                // file when another item is removed.
                items(downloads, key = { it.filePath }) { download ->
                    DownloadedMovieCard(
                        download = download,
                        montserratBold = montserratBold,
                        montserratRegular = montserratRegular,
                        onPlay = {
                            playDownloadedFile(
                                context = context,
                                filePath = download.filePath,
                                fileName = download.fileName
                            )
                        },
                        onDelete = {
                            deleteDownload(context, download)
                            downloads = downloads.filter { it.filePath != download.filePath }
                        }
                    )
                }
            }
        }
    }
}

// ─────────────────────────────────────────────────────────────────────────────
// DOWNLOADED MOVIE CARD
// ─────────────────────────────────────────────────────────────────────────────
@Composable
fun DownloadedMovieCard(
    download: DownloadedMovie,
    montserratBold: FontFamily,
    montserratRegular: FontFamily,
    onPlay: () -> Unit,
    onDelete: () -> Unit
) {
    // The existence check runs on each composition and drives the size text, the dimmed styling,
    // the icon and whether the card can be clicked to play.
    val file = File(download.filePath)
    val fileExists = file.exists()
    // Size text has three bands, for example 2560 MB gives "2.5 GB", 700.6 MB gives "701 MB" and
    // 0.42 MB gives "0.4 MB".
    val fileSize = if (fileExists) {
        val sizeMB = file.length() / (1024.0 * 1024.0)
        when {
            sizeMB > 1024 -> "%.1f GB".format(sizeMB / 1024)
            sizeMB > 1 -> "%.0f MB".format(sizeMB)
            else -> "%.1f MB".format(sizeMB)
        }
    } else "File missing"

    // Formats the stored millisecond timestamp in the device locale; a record whose timestamp
    // failed to parse carries 0 and shows the epoch day.
    val dateStr = SimpleDateFormat("MMM dd, yyyy", Locale.getDefault()).format(Date(download.timestamp))

    // Takes the text after the last dot and falls back to "mp4" when there is none, so "Film.mkv"
    // gives "MKV" and "Film" gives "MP4".
    val ext = download.fileName.substringAfterLast(".", "mp4").uppercase()

    // Subtitle check, keyed per file
    val hasSubtitle = remember(download.filePath) {
        // Keyed on the path so the flag starts at false again if this card is composed for a
        // different file.
        mutableStateOf(false)
    }
    // The directory listing inside the search runs on the IO dispatcher; the badge appears only
    // after it completes and sets the flag.
    LaunchedEffect(download.filePath) {
        withContext(Dispatchers.IO) {
            hasSubtitle.value = findMatchingSubtitle(download.filePath) != null
        }
    }

    // The whole card is the play target, enabled only while the file exists; the delete button
    // below stays active, so a missing entry can still be removed.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(16.dp))
            .background(
                Brush.verticalGradient(
                    listOf(
                        Color.White.copy(alpha = 0.06f),
                        Color.White.copy(alpha = 0.02f)
                    )
                ),
                RoundedCornerShape(16.dp)
            )
            .border(
                0.5.dp,
                Color.White.copy(alpha = if (fileExists) 0.08f else 0.04f),
                RoundedCornerShape(16.dp)
            )
            .clickable(enabled = fileExists) { onPlay() }
            .padding(14.dp)
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Video icon
            Box(
                modifier = Modifier
                    .size(50.dp)
                    .clip(RoundedCornerShape(12.dp))
                    .background(
                        if (fileExists) Color(0xFFE50914).copy(alpha = 0.12f)
                        else Color.White.copy(alpha = 0.04f),
                        RoundedCornerShape(12.dp)
                    )
                    .border(
                        0.3.dp,
                        if (fileExists) Color(0xFFE50914).copy(alpha = 0.2f)
                        else Color.White.copy(alpha = 0.06f),
                        RoundedCornerShape(12.dp)
                    ),
                contentAlignment = Alignment.Center
            ) {
                Icon(
                    if (fileExists) Icons.Default.PlayCircle else Icons.Default.BrokenImage,
                    null,
                    modifier = Modifier.size(28.dp),
                    tint = if (fileExists) Color(0xFFE50914) else Color.White.copy(alpha = 0.3f)
                )
            }

            Spacer(Modifier.width(12.dp))

            // Info
            Column(modifier = Modifier.weight(1f)) {
                // Strips known video extensions and turns underscores and hyphens into spaces, for
                // example "My_Movie-Part-2.mkv" shows as "My Movie Part 2"; each replace acts
                // anywhere in the name, not just at the end.
                Text(
                    download.fileName
                        .replace(".mp4", "")
                        .replace(".mkv", "")
                        .replace(".avi", "")
                        .replace(".webm", "")
                        .replace("_", " ")
                        .replace("-", " "),
                    color = if (fileExists) Color.White else Color.White.copy(alpha = 0.4f),
                    fontSize = 14.sp,
                    fontFamily = montserratBold,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis
                )

                Spacer(Modifier.height(6.dp))

                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(6.dp)
                ) {
                    // Size badge
                    Box(
                        modifier = Modifier
                            .clip(RoundedCornerShape(6.dp))
                            .background(Color.White.copy(alpha = 0.06f), RoundedCornerShape(6.dp))
                            .padding(horizontal = 6.dp, vertical = 2.dp)
                    ) {
                        Text(fileSize, color = Color.White.copy(alpha = 0.5f), fontSize = 10.sp, fontFamily = montserratRegular)
                    }

                    // Extension badge
                    Box(
                        modifier = Modifier
                            .clip(RoundedCornerShape(6.dp))
                            .background(Color(0xFFE50914).copy(alpha = 0.08f), RoundedCornerShape(6.dp))
                            .padding(horizontal = 6.dp, vertical = 2.dp)
                    ) {
                        Text(
                            ext,
                            color = Color(0xFFE50914).copy(alpha = 0.7f),
                            fontSize = 9.sp,
                            fontFamily = montserratBold
                        )
                    }

                    // Subtitle badge
                    if (hasSubtitle.value) {
                        Box(
                            modifier = Modifier
                                .clip(RoundedCornerShape(6.dp))
                                .background(Color(0xFF2196F3).copy(alpha = 0.12f), RoundedCornerShape(6.dp))
                                .border(0.3.dp, Color(0xFF2196F3).copy(alpha = 0.25f), RoundedCornerShape(6.dp))
                                .padding(horizontal = 6.dp, vertical = 2.dp)
                        ) {
                            Row(
                                verticalAlignment = Alignment.CenterVertically,
                                horizontalArrangement = Arrangement.spacedBy(3.dp)
                            ) {
                                Icon(
                                    Icons.Default.ClosedCaption, null,
                                    modifier = Modifier.size(11.dp),
                                    tint = Color(0xFF2196F3)
                                )
                                Text(
                                    "CC",
                                    color = Color(0xFF2196F3),
                                    fontSize = 9.sp,
                                    fontFamily = montserratBold
                                )
                            }
                        }
                    }

                    Text("•", color = Color.White.copy(alpha = 0.2f), fontSize = 10.sp)
                    Text(dateStr, color = Color.White.copy(alpha = 0.35f), fontSize = 10.sp, fontFamily = montserratRegular)
                }
            }

            Spacer(Modifier.width(8.dp))

            // Delete button
            Box(
                modifier = Modifier
                    .size(36.dp)
                    .clip(CircleShape)
                    .background(Color(0xFFFF5252).copy(alpha = 0.08f), CircleShape)
                    .border(0.3.dp, Color(0xFFFF5252).copy(alpha = 0.15f), CircleShape)
                    .clickable { onDelete() },
                contentAlignment = Alignment.Center
            ) {
                // The button is clickable regardless of file existence and hands control to
                // onDelete, which in MyDownloadsScreen deletes and then filters the list.
                Icon(
                    Icons.Default.Delete,
                    contentDescription = "Delete",
                    modifier = Modifier.size(18.dp),
                    tint = Color(0xFFFF5252).copy(alpha = 0.6f)
                )
            }
        }
    }
}

// ─────────────────────────────────────────────────────────────────────────────
// FIND MATCHING SUBTITLE FILE for a downloaded video
// Looks for subtitle files in the same folder as the video.
// ─────────────────────────────────────────────────────────────────────────────
fun findMatchingSubtitle(videoFilePath: String): File? {
    // Returns the first subtitle found by four stages tried in order: exact base name, normalised
    // name, episode token with series prefix, then episode token alone. Empty files are ignored,
    // and "sub" is not searched although SUBTITLE_EXTENSIONS lists it.
    val videoFile   = File(videoFilePath)
    // A path with no parent directory, such as a bare file name, yields no match.
    val parentDir   = videoFile.parentFile ?: return null
    val nameNoExt   = videoFile.nameWithoutExtension
    // Order sets priority in the exact-name stage: a .srt beats a .vtt, which beats .ass and .ssa.
    val exts        = listOf("srt", "vtt", "ass", "ssa")

    // 1. Exact match (same base name as video)
    for (ext in exts) {
        // For "/d/Show S01E02.mp4" this checks "/d/Show S01E02.srt" and so on; this lookup uses
        // the exact spelling, while later stages compare extensions case-insensitively.
        val candidate = File(parentDir, "$nameNoExt.$ext")
        if (candidate.exists() && candidate.length() > 0) return candidate
    }

    // 2. Fuzzy match: normalise spaces around “Sxx Eyy” and compare
    fun normalizeEpisode(name: String): String =
        name.replace(Regex("""([Ss]\d{1,2})\s+([Ee]\d{1,2})"""), "$1$2")
            .replace(Regex("[\\s_]+"), " ")
            .trim().lowercase()

    // normalizeEpisode joins a spaced season and episode, collapses spaces and underscores and
    // lowercases, so "Show S01 E02" and "Show_S01E02" both become "show s01e02" and match here.
    val normalizedTarget = normalizeEpisode(nameNoExt)

    // A null listing (not a directory or an I/O error) becomes an empty list; listFiles gives no
    // order guarantee, so when several files qualify in one stage the one returned can vary.
    val allRelevantFiles = parentDir.listFiles()?.filter {
        it.extension.lowercase() in exts && it.length() > 0
    } ?: emptyList()

    for (subFile in allRelevantFiles) {
        // Compared against the video's normalised name from above; the first equal name wins and
        // ends the search.
        val normalizedSub = normalizeEpisode(subFile.nameWithoutExtension)
        if (normalizedSub == normalizedTarget) {
            Log.d("SubtitleFinder", "✅ Normalized match: ${subFile.name} for ${videoFile.name}")
            return subFile
        }
    }

    // 3. Pattern‑based match on Sxx Eyy tokens
    val episodePattern = Regex("""[Ss]\s*(\d{1,2})\s*[Ee]\s*(\d{1,2})""")
    // The episode pattern tolerates spaces and either case, so "S1E2", "s01e02" and "S 01 E 2" all
    // match; find takes the first occurrence in the name, and stages 3 and 4 are skipped when the
    // video name has none.
    val targetMatch = episodePattern.find(nameNoExt)

    if (targetMatch != null) {
        // Padding makes single and double digits compare equal, for example season "1" becomes
        // "01".
        val targetSeason  = targetMatch.groupValues[1].padStart(2, '0')
        val targetEpisode = targetMatch.groupValues[2].padStart(2, '0')

        // Episode token + series name prefix match
        for (subFile in allRelevantFiles) {
            // Subtitle names without an episode token are skipped in this stage.
            val subMatch = episodePattern.find(subFile.nameWithoutExtension) ?: continue
            val subSeason  = subMatch.groupValues[1].padStart(2, '0')
            val subEpisode = subMatch.groupValues[2].padStart(2, '0')
            if (targetSeason != subSeason || targetEpisode != subEpisode) continue

            // The series prefix is the text before the token, lowercased with everything but
            // letters and digits removed, for example "The.Show - S01E02" gives "theshow".
            val targetSeries = nameNoExt.substring(0, targetMatch.range.first)
                .lowercase().replace(Regex("[^a-z0-9]"), "")
            val subSeries = subFile.nameWithoutExtension.substring(0, subMatch.range.first)
                .lowercase().replace(Regex("[^a-z0-9]"), "")
            // When either name has no text before its token, the matching season and episode alone
            // are accepted.
            if (targetSeries.isEmpty() || subSeries.isEmpty()) return subFile.also {
                Log.d("SubtitleFinder", "✅ Episode token match: ${subFile.name}")
            }

            // Prefixes match if equal or if one starts with the other, so "theshow" pairs with
            // "theshow2019".
            if (targetSeries == subSeries ||
                targetSeries.startsWith(subSeries) ||
                subSeries.startsWith(targetSeries)) {
                Log.d("SubtitleFinder", "✅ Episode token match: ${subFile.name}")
                return subFile
            }
        }

        // 4. Loose fallback: any file with the same Sxx Eyy
        for (subFile in allRelevantFiles) {
            // Unlike the previous loop this ignores the series prefix entirely, so any subtitle
            // with the same season and episode is returned.
            val subMatch = episodePattern.find(subFile.nameWithoutExtension) ?: continue
            val subSeason  = subMatch.groupValues[1].padStart(2, '0')
            val subEpisode = subMatch.groupValues[2].padStart(2, '0')
            if (targetSeason == subSeason && targetEpisode == subEpisode) {
                Log.d("SubtitleFinder", "✅ Loose fallback match: ${subFile.name}")
                return subFile
            }
        }
    }

    // Reached when no stage matched, including a video name without an episode token that also
    // failed the first two stages.
    Log.d("SubtitleFinder", "❌ No subtitle found for: ${videoFile.name}")
    return null
}

// ─────────────────────────────────────────────────────────────────────────────
// HELPER: Load all downloads — SharedPreferences + folder scan + DownloadManager
// ─────────────────────────────────────────────────────────────────────────────
fun loadAllDownloads(context: Context): List<DownloadedMovie> {
    // Map keyed by absolute path; stages B, C and D add a path only if it is absent, so an earlier
    // source's entry wins, while within stage A a later record for the same path overwrites an
    // earlier one.
    val resultMap = mutableMapOf<String, DownloadedMovie>()

    // ── A: SharedPreferences (primary) ────────────────────────────────────────
    try {
        // The store name and key here are also used by saveDownloadToPrefs and deleteDownload, so
        // all three must stay in step.
        val prefs = context.getSharedPreferences("streamify_downloads", Context.MODE_PRIVATE)
        val savedSet = prefs.getStringSet("download_list", emptySet()) ?: emptySet()
        Log.d("MyDownloads", "━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━")
        Log.d("MyDownloads", "📋 SharedPreferences records: ${savedSet.size}")
        for (record in savedSet) {
            try {
                // Records look like "Movie.mp4|||/x/Movie.mp4|||123"; fewer than three parts skips
                // the record silently, and extra parts beyond the third are ignored.
                val parts = record.split("|||")
                if (parts.size >= 3) {
                    val fileName = parts[0]
                    val filePath = parts[1]
                    // An unparsable timestamp becomes 0, which sorts the entry last in the final
                    // list.
                    val timestamp = parts[2].toLongOrNull() ?: 0L
                    // Skip subtitle files — they should not appear as downloads
                    if (fileName.isSubtitleFile()) {
                        Log.d("MyDownloads", "  ⏭️ Skipping subtitle: $fileName")
                        continue
                    }
                    Log.d("MyDownloads", "  📄 Record: $fileName")
                    Log.d("MyDownloads", "  📂 Path: $filePath")
                    Log.d("MyDownloads", "  📁 Exists: ${File(filePath).exists()}")
                    // Preference entries are kept even when the file is gone; the card then shows
                    // "File missing" until the user deletes it.
                    resultMap[filePath] = DownloadedMovie(fileName, filePath, timestamp)
                }
            } catch (e: Exception) {
                Log.e("MyDownloads", "  ❌ Error parsing: $record", e)
            }
        }
    } catch (e: Exception) {
        Log.e("MyDownloads", "❌ SharedPreferences error", e)
    }

    // ── B: Folder scan (backup) ───────────────────────────────────────────────
    try {
        // If getExternalFilesDir returns null, java.io.File treats the child as a relative path,
        // which then fails the existence check below.
        val downloadFolder = File(context.getExternalFilesDir(null), ".streamify_downloads")
        Log.d("MyDownloads", "━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━")
        Log.d("MyDownloads", "📂 Download folder: ${downloadFolder.absolutePath}")
        Log.d("MyDownloads", "📂 Folder exists: ${downloadFolder.exists()}")

        if (downloadFolder.exists() && downloadFolder.isDirectory) {
            val files = downloadFolder.listFiles()
            Log.d("MyDownloads", "📂 Files in folder: ${files?.size ?: 0}")

            files?.forEach { file ->
                if (file.name != ".nomedia" && !file.name.startsWith(".")) {
                    if (file.name.isSubtitleFile()) {
                        Log.d("MyDownloads", "  ⏭️ Skipping subtitle: ${file.name}")
                        return@forEach
                    }
                    // Skip files smaller than 1 KB
                    if (file.length() < 1024) {
                        // Files under 1024 bytes are dropped; exactly 1024 bytes is kept here,
                        // unlike stages C and D, which require more than 1024.
                        return@forEach
                    }
                    Log.d("MyDownloads", "  📄 Found file: ${file.name}")
                    Log.d("MyDownloads", "  📏 Size: ${file.length()} bytes")
                    // New folder finds are also persisted, with the file's modification time as
                    // their timestamp, so they appear in stage A on the next load.
                    if (!resultMap.containsKey(file.absolutePath)) {
                        resultMap[file.absolutePath] = DownloadedMovie(
                            fileName = file.name,
                            filePath = file.absolutePath,
                            timestamp = file.lastModified()
                        )
                        saveDownloadToPrefs(context, file.name, file.absolutePath, file.lastModified())
                        Log.d("MyDownloads", "  ✅ Added from folder scan")
                    }
                }
            }
        } else {
            Log.d("MyDownloads", "📂 Download folder doesn't exist yet")
        }
    } catch (e: Exception) {
        Log.e("MyDownloads", "❌ Folder scan error", e)
    }

    // ── C: Public Downloads folder ────────────────────────────────────────────
    try {
        val publicDownloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
        if (publicDownloads.exists()) {
            // A null listing skips this stage; any exception here is swallowed and the other
            // stages still run.
            publicDownloads.listFiles()?.forEach { file ->
                if (!file.name.isSubtitleFile()) {
                    // Both tests are case-insensitive, so any capitalisation of "streamify" in the
                    // file name qualifies.
                    if (file.name.contains("streamify", ignoreCase = true) ||
                        file.name.contains("Streamify", ignoreCase = true)) {
                        if (!resultMap.containsKey(file.absolutePath) && file.length() > 1024) {
                            // Entries from this stage are not written to preferences, so they are
                            // found again by scanning on every load.
                            resultMap[file.absolutePath] = DownloadedMovie(
                                fileName = file.name,
                                filePath = file.absolutePath,
                                timestamp = file.lastModified()
                            )
                            Log.d("MyDownloads", "  ✅ Found in public Downloads: ${file.name}")
                        }
                    }
                }
            }
        }
    } catch (e: Exception) { }

    // ── D: DownloadManager query ──────────────────────────────────────────────
    try {
        val dm = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        // Only downloads with successful status are returned by this query.
        val query = DownloadManager.Query().setFilterByStatus(DownloadManager.STATUS_SUCCESSFUL)
        val cursor = dm.query(query)
        if (cursor != null) {
            while (cursor.moveToNext()) {
                try {
                    val title = cursor.getString(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TITLE)) ?: ""
                    if (title.startsWith("Streamify:")) {
                        // Rows without a local URI or a parsable path are skipped; the exists
                        // check below then passes only when that path names a real file.
                        val uriString = cursor.getString(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_LOCAL_URI)) ?: continue
                        val filePath = Uri.parse(uriString).path ?: continue
                        val file = File(filePath)
                        if (file.name.isSubtitleFile()) continue
                        if (file.exists() && file.length() > 1024 && !resultMap.containsKey(filePath)) {
                            // The prefix removed includes a space, so a title "Streamify: Dune"
                            // gives "Dune" while "Streamify:Dune" stays unchanged apart from
                            // trimming.
                            val cleanTitle = title.removePrefix("Streamify: ").trim()
                            // A title that is only the prefix falls back to the file name.
                            val movieName = cleanTitle.ifEmpty { file.name }
                            resultMap[filePath] = DownloadedMovie(
                                fileName = movieName,
                                filePath = filePath,
                                timestamp = file.lastModified()
                            )
                            // The stored name is the cleaned title, not the file name, so the card
                            // shows that title.
                            saveDownloadToPrefs(context, movieName, filePath, file.lastModified())
                            Log.d("MyDownloads", "  ✅ Found via DownloadManager: $cleanTitle")
                        }
                    }
                } catch (_: Exception) { }
            }
            cursor.close()
        }
    } catch (e: Exception) { }

    // Newest first; mutableMapOf keeps insertion order and sortedByDescending is stable, so
    // entries with equal timestamps keep the source order A, B, C, D.
    val result = resultMap.values.toList().sortedByDescending { it.timestamp }

    Log.d("MyDownloads", "━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━")
    Log.d("MyDownloads", "📊 Total downloads found: ${result.size}")
    result.forEach { dl ->
        Log.d("MyDownloads", "  • ${dl.fileName} (${File(dl.filePath).exists()})")
    }
    Log.d("MyDownloads", "━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━")

    return result
}

// Helper: Check if a filename is a subtitle file
internal fun String.isSubtitleFile(): Boolean {
    // Uses the text after the last dot, case-insensitively: "a.SRT" is a subtitle, "a.srt.mp4" and
    // a name with no dot are not.
    val ext = substringAfterLast(".", "").lowercase()
    return ext in SUBTITLE_EXTENSIONS
}

/**
 * Adds one record unless a record already contains this path anywhere in its text; this substring
 * rule is the same one deleteDownload uses to remove records.
 */
internal fun saveDownloadToPrefs(context: Context, fileName: String, filePath: String, timestamp: Long) {
    try {
        val prefs = context.getSharedPreferences("streamify_downloads", Context.MODE_PRIVATE)
        // Copied into a new mutable set before editing, since the set returned by getStringSet
        // must not be modified in place.
        val existingSet = prefs.getStringSet("download_list", mutableSetOf())?.toMutableSet() ?: mutableSetOf()
        val exists = existingSet.any { it.contains(filePath) }
        if (!exists) {
            val record = "$fileName|||$filePath|||$timestamp"
            existingSet.add(record)
            // apply() stores the change asynchronously; failures in this method are swallowed.
            prefs.edit().putStringSet("download_list", existingSet).apply()
        }
    } catch (_: Exception) { }
}

// ─────────────────────────────────────────────────────────────────────────────
// HELPER: Play a downloaded file — opens in-app OfflinePlayerActivity
// ─────────────────────────────────────────────────────────────────────────────
fun playDownloadedFile(context: Context, filePath: String, fileName: String = "") {
    // Refuses with a short toast when the file is missing, since the card can be stale relative to
    // the disk.
    try {
        val file = File(filePath)
        if (!file.exists()) {
            Toast.makeText(context, "File not found", Toast.LENGTH_SHORT).show()
            return
        }

        // The path and title go to OfflinePlayerActivity as the extras "filePath" and
        // "movieTitle"; a blank name falls back to the file's own name.
        val intent = Intent(context, OfflinePlayerActivity::class.java).apply {
            putExtra("filePath", filePath)
            putExtra("movieTitle", fileName.ifEmpty { file.name })
        }
        context.startActivity(intent)
    } catch (e: Exception) {
        // Any failure to start the player is shown to the user with the exception message instead
        // of crashing.
        Toast.makeText(context, "Cannot play file: ${e.message}", Toast.LENGTH_SHORT).show()
    }
}

// ─────────────────────────────────────────────────────────────────────────────
// HELPER: Delete a download (removes file + associated subtitles + preference)
// ─────────────────────────────────────────────────────────────────────────────
fun deleteDownload(context: Context, download: DownloadedMovie) {
    // Delete the video file
    try {
        // The delete result is not checked, so the log line appears even if the file could not be
        // removed.
        val file = File(download.filePath)
        if (file.exists()) {
            file.delete()
            Log.d("MyDownloads", "🗑️ Deleted file: ${download.fileName}")
        }
    } catch (_: Exception) { }

    // Delete any associated subtitle files (same base name + extension)
    try {
        val videoFile = File(download.filePath)
        // baseName is the full path without its last extension, for example "/d/Show S01E02.mp4"
        // gives "/d/Show S01E02", and every extension in SUBTITLE_EXTENSIONS, including "sub", is
        // tried beside it.
        val baseName = download.filePath.substringBeforeLast(".")
        val nameNoExt = videoFile.nameWithoutExtension
        val dir = videoFile.parentFile

        // 1. Exact match deletion (same base name as video)
        SUBTITLE_EXTENSIONS.forEach { ext ->
            val subFile = File("$baseName.$ext")
            if (subFile.exists()) {
                subFile.delete()
                Log.d("MyDownloads", "🗑️ Deleted subtitle: ${subFile.name}")
            }
        }

        // 2. Same base name with spaces removed
        if (dir != null) {
            // Also tries the name with all spaces removed, for example "Show S01E02" gives
            // "ShowS01E02.srt"; subtitles that findMatchingSubtitle pairs only through its looser
            // stages are not touched here.
            val normalizedVideoName = nameNoExt.replace(" ", "")
            SUBTITLE_EXTENSIONS.forEach { ext ->
                val subFile = File(dir, "$normalizedVideoName.$ext")
                if (subFile.exists()) {
                    subFile.delete()
                    Log.d("MyDownloads", "🗑️ Deleted subtitle (fuzzy): ${subFile.name}")
                }
            }
        }
    } catch (_: Exception) { }

    // Remove from shared preferences
    try {
        val prefs = context.getSharedPreferences("streamify_downloads", Context.MODE_PRIVATE)
        // Copied before editing for the same reason as in saveDownloadToPrefs.
        val existingSet = prefs.getStringSet("download_list", mutableSetOf())?.toMutableSet() ?: mutableSetOf()
        val before = existingSet.size
        // Drops every record whose text contains the path, matching the rule saveDownloadToPrefs
        // uses for duplicates.
        existingSet.removeAll { it.contains(download.filePath) }
        // Written back even when nothing was removed; the before and after sizes in the log show
        // whether a record matched.
        prefs.edit().putStringSet("download_list", existingSet).apply()
        Log.d("MyDownloads", "🗑️ Removed record: $before → ${existingSet.size}")
    } catch (_: Exception) { }

    // The toast is shown whatever the outcome of the steps above, since each step swallows its own
    // errors.
    Toast.makeText(context, "Deleted: ${download.fileName}", Toast.LENGTH_SHORT).show()
}
