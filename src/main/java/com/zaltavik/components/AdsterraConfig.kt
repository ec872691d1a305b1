/*
 * Holds the ad configuration as Compose state that UI code can read, and keeps it in step with the
 * AdConfig node of Firebase Realtime Database. initialize() first starts a one-shot check that
 * writes default values for any missing top-level entries. It then attaches a value listener on
 * the same node, which copies every field into the properties and falls back to hard-coded
 * defaults field by field. Because the listener stays attached, every later change under the node
 * reruns the copy and recomposes readers, including the seed write itself. isInitialized becomes
 * true after the first listener callback, whether that callback brought data, found no node or was
 * cancelled.
 */
package com.zaltavik.components

import android.util.Log
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener

/**
 * Reads all Adsterra config from /AdConfig in Firebase Realtime Database.
 *
 * ── Firebase node structure ───────────────────────────────────────────────────
 *
 * AdConfig/
 *
 *   enabled                        → Boolean  master kill-switch
 *   baseUrl                        → String
 *   userAgent                      → String
 *
 *   adGate/
 *     enabled                      → Boolean
 *     url                          → String
 *     cooldownHours                → Int      hours
 *     countdownSeconds             → Int      seconds
 *
 *   socialBar/
 *     enabled                      → Boolean
 *     url                          → String   Social Bar script URL
 *
 *   banner300x100/                 → Small banner 300×100
 *     enabled  key  bannerId  zoneId
 *
 *   banner300x250/                 → Medium banner 300×250
 *     enabled  key  bannerId  zoneId
 *
 *   banner336x280/                 → Large banner 336×280
 *     enabled  key  zoneId
 *
 *   instreamVideo/
 *     enabled                      → Boolean
 *     key                          → String
 *
 *   interstitial/
 *     enabled                      → Boolean
 *     key                          → String
 *
 *   settings/
 *     prePlayCountdown             → Int      seconds
 *     playerAdInterval             → Long     ms between player overlay ads
 *     playerAdCountdown            → Int      seconds
 *
 * ── Auto-seed ─────────────────────────────────────────────────────────────────
 *
 * on initialize() we check which fields of "AdConfig" are missing in Firebase
 * and write defaults for those only — giving you something to edit in the
 * console instead of building it by hand.
 *
 * ── Usage ─────────────────────────────────────────────────────────────────────
 *
 * AdsterraConfig.initialize()   ← call once
 *
 * if (AdsterraConfig.isInitialized) { … show ads … }
 */
object AdsterraConfig {

    // ── Master ────────────────────────────────────────────────────────────────
    var isInitialized  by mutableStateOf(false)   ; private set
    /**
     * Master switch. The listener resets it to true on every snapshot where the enabled child is
     * absent, so deleting that key in the console leaves ads on rather than off.
     */
    var isEnabled      by mutableStateOf(true)    ; private set

    /**
     * The initial values here match both the fallbacks inside onDataChange and the seed constants
     * at the bottom of the object. Changing a default therefore means changing it in all three
     * places, or in-memory and seeded values will drift apart.
     */
    var baseUrl        by mutableStateOf("https://app-host.example/") ; private set
    var userAgent      by mutableStateOf("Mozilla/5.0 (Linux; Android 13; SM-G991B) " +
                                         "AppleWebKit/537.36 (KHTML, like Gecko) " +
                                         "Chrome/120.0.6099.144 Mobile Safari/537.36") ; private set

    // ── AdGate ────────────────────────────────────────────────────────────────
    var adGateUrl              by mutableStateOf("https://www.profitablecpmratenetwork.com/YOUR_SMARTLINK_ID?key=YOUR_AD_GATE_KEY") ; private set
    var adGateEnabled          by mutableStateOf(true)  ; private set
    /**
     * Kept in whole hours exactly as read from Firebase; nothing in this object converts it to
     * another unit.
     */
    var adGateCooldownHours    by mutableStateOf(1)     ; private set
    var adGateCountdownSeconds by mutableStateOf(20)    ; private set

    // ── SocialBar ─────────────────────────────────────────────────────────────
    var socialBarEnabled by mutableStateOf(true)  ; private set
    var socialBarUrl     by mutableStateOf("https://YOUR_SOCIAL_BAR_ZONE.effectivecpmnetwork.com/YOUR_SOCIAL_BAR_SCRIPT.js") ; private set

    // ── Banner 300×100 (small) ────────────────────────────────────────────────
    var smallBannerEnabled  by mutableStateOf(true) ; private set
    /**
     * Empty string is the default in the initializer, the listener fallback and the seed alike.
     * Readers see "" both when the key is absent and when it was seeded but never edited.
     */
    var smallBannerKey      by mutableStateOf("") ; private set
    var smallBannerZoneId   by mutableStateOf("") ; private set
    var smallBannerBannerId by mutableStateOf("") ; private set

    // ── Banner 300×250 (medium) ───────────────────────────────────────────────
    var mediumBannerEnabled  by mutableStateOf(true) ; private set
    var mediumBannerKey      by mutableStateOf("") ; private set
    var mediumBannerZoneId   by mutableStateOf("") ; private set
    var mediumBannerBannerId by mutableStateOf("") ; private set

    // ── Banner 336×280 (large) ────────────────────────────────────────────────
    var largeBannerEnabled by mutableStateOf(true) ; private set
    /**
     * The large banner has no bannerId field: the seed writes none and the listener reads none.
     */
    var largeBannerKey     by mutableStateOf("") ; private set
    var largeBannerZoneId  by mutableStateOf("") ; private set

    // ── InstreamVideo ─────────────────────────────────────────────────────────
    var instreamVideoEnabled by mutableStateOf(false) ; private set
    /**
     * Instream video and interstitial are the only sections that default to disabled. This holds
     * in the initializer, the listener and the seed.
     */
    var instreamVideoKey     by mutableStateOf("") ; private set

    // ── Interstitial ──────────────────────────────────────────────────────────
    var interstitialEnabled by mutableStateOf(false) ; private set
    var interstitialKey     by mutableStateOf("") ; private set

    // ── Timing settings ───────────────────────────────────────────────────────
    var prePlayCountdown  by mutableStateOf(6)       ; private set   // seconds
    /**
     * 15 × 60 × 1_000 = 900_000 ms, which is 15 minutes. The L suffix makes the product a Long, so
     * the state holds a Long, matching the getValue(Long::class.java) read in the listener.
     */
    var playerAdInterval  by mutableStateOf(15 * 60 * 1_000L) ; private set  // ms
    var playerAdCountdown by mutableStateOf(5)       ; private set   // seconds

    // ── Guard ─────────────────────────────────────────────────────────────────
    private var listenerAttached = false

    // ─────────────────────────────────────────────────────────────────────────
    fun initialize() {
        // Repeat calls return here, so at most one listener is attached and one seed check started
        // per process. The flag is set before any Firebase work and is never cleared, so a
        // cancelled load cannot be retried through this method.
        if (listenerAttached) return
        listenerAttached = true

        // Seed missing fields in Firebase first (only writes what's absent)
        seedFirebaseIfNeeded()

        Log.d("AdsterraAds", "🔄 Initializing AdsterraConfig…")

        // The seed read and this listener run independently, and the listener does not wait for
        // the seed. Its first snapshot may therefore lack fields and use in-code fallbacks; once
        // the seed write lands, the listener fires again with the written values.
        FirebaseDatabase.getInstance().getReference("AdConfig")
            .addValueEventListener(object : ValueEventListener {

                override fun onDataChange(snapshot: DataSnapshot) {
                    // When the node does not exist, every property keeps whatever it already held
                    // (the initial values on the first call) instead of being reset.
                    if (!snapshot.exists()) {
                        Log.w("AdsterraAds", "⚠️ AdConfig node not found — using defaults")
                        isInitialized = true   // fall back to defaults
                        return
                    }

                    Log.d("AdsterraAds", "📡 AdConfig received from Firebase")

                    // Master
                    isEnabled      = snapshot.child("enabled").getValue(Boolean::class.java) ?: true
                    // getValue yields null for an absent child, so the elvis operator supplies the
                    // default. A key removed in the console therefore reverts to the default here,
                    // not to the previous value.
                    baseUrl        = snapshot.child("baseUrl").getValue(String::class.java)
                        ?: "https://app-host.example/"
                    userAgent      = snapshot.child("userAgent").getValue(String::class.java)
                        ?: "Mozilla/5.0 (Linux; Android 13; SM-G991B) AppleWebKit/537.36 " +
                           "(KHTML, like Gecko) Chrome/120.0.6099.144 Mobile Safari/537.36"

                    // AdGate
                    snapshot.child("adGate").apply {
                        // Inside apply, child(...) resolves against the adGate sub-snapshot. If
                        // the whole adGate node is absent, that sub-snapshot is empty and every
                        // field below takes its fallback.
                        adGateEnabled          = child("enabled").getValue(Boolean::class.java) ?: true
                        adGateUrl              = child("url").getValue(String::class.java)
                            ?: "https://www.profitablecpmratenetwork.com/YOUR_SMARTLINK_ID?key=YOUR_AD_GATE_KEY"
                        adGateCooldownHours    = child("cooldownHours").getValue(Int::class.java) ?: 1
                        adGateCountdownSeconds = child("countdownSeconds").getValue(Int::class.java) ?: 20
                    }

                    // SocialBar
                    snapshot.child("socialBar").apply {
                        // socialBar is read through the same apply pattern; an absent node leaves
                        // both fields at their fallbacks.
                        socialBarEnabled = child("enabled").getValue(Boolean::class.java) ?: true
                        socialBarUrl     = child("url").getValue(String::class.java)
                            ?: "https://YOUR_SOCIAL_BAR_ZONE.effectivecpmnetwork.com/YOUR_SOCIAL_BAR_SCRIPT.js"
                    }

                    // Small banner 300×100
                    snapshot.child("banner300x100").apply {
                        // Each banner block reads its own sub-node. A missing block sets that
                        // banner to enabled with empty identifiers.
                        smallBannerEnabled  = child("enabled").getValue(Boolean::class.java)  ?: true
                        smallBannerKey      = child("key").getValue(String::class.java)       ?: ""
                        smallBannerZoneId   = child("zoneId").getValue(String::class.java)    ?: ""
                        smallBannerBannerId = child("bannerId").getValue(String::class.java)  ?: ""
                    }

                    // Medium banner 300×250
                    snapshot.child("banner300x250").apply {
                        mediumBannerEnabled  = child("enabled").getValue(Boolean::class.java) ?: true
                        mediumBannerKey      = child("key").getValue(String::class.java)      ?: ""
                        mediumBannerZoneId   = child("zoneId").getValue(String::class.java)   ?: ""
                        mediumBannerBannerId = child("bannerId").getValue(String::class.java) ?: ""
                    }

                    // Large banner 336×280
                    snapshot.child("banner336x280").apply {
                        largeBannerEnabled = child("enabled").getValue(Boolean::class.java) ?: true
                        largeBannerKey     = child("key").getValue(String::class.java)      ?: ""
                        largeBannerZoneId  = child("zoneId").getValue(String::class.java)   ?: ""
                    }

                    // InstreamVideo
                    snapshot.child("instreamVideo").apply {
                        // The fallback is false, so instream video stays off unless Firebase
                        // explicitly enables it.
                        instreamVideoEnabled = child("enabled").getValue(Boolean::class.java) ?: false
                        instreamVideoKey     = child("key").getValue(String::class.java)      ?: ""
                    }

                    // Interstitial
                    snapshot.child("interstitial").apply {
                        interstitialEnabled = child("enabled").getValue(Boolean::class.java) ?: false
                        interstitialKey     = child("key").getValue(String::class.java)      ?: ""
                    }

                    // Settings
                    snapshot.child("settings").apply {
                        // The settings values are read as plain numbers with no range check, so
                        // zero or negative values from the console are stored as given.
                        prePlayCountdown  = child("prePlayCountdown").getValue(Int::class.java)   ?: 6
                        // Read as Long, which matches the millisecond Long written by the seed.
                        playerAdInterval  = child("playerAdInterval").getValue(Long::class.java)  ?: (15 * 60 * 1_000L)
                        playerAdCountdown = child("playerAdCountdown").getValue(Int::class.java)  ?: 5
                    }

                    // On the first snapshot this is set only after every field has been assigned.
                    // A reader that waits for isInitialized therefore sees the values from that
                    // snapshot, not the in-code initial values.
                    isInitialized = true

                    Log.d("AdsterraAds", "✅ master enabled=$isEnabled, baseUrl=$baseUrl")
                    Log.d("AdsterraAds", "✅ AdGate    enabled=$adGateEnabled url=$adGateUrl cooldown=${adGateCooldownHours}h countdown=${adGateCountdownSeconds}s")
                    Log.d("AdsterraAds", "✅ SocialBar enabled=$socialBarEnabled url=$socialBarUrl")
                    Log.d("AdsterraAds", "✅ SmallBanner  enabled=$smallBannerEnabled key=$smallBannerKey zone=$smallBannerZoneId")
                    Log.d("AdsterraAds", "✅ MediumBanner enabled=$mediumBannerEnabled key=$mediumBannerKey zone=$mediumBannerZoneId")
                    Log.d("AdsterraAds", "✅ LargeBanner  enabled=$largeBannerEnabled  key=$largeBannerKey zone=$largeBannerZoneId")
                    // The interval is logged in whole seconds by integer division; for example,
                    // 900_000 ms is shown as 900s.
                    Log.d("AdsterraAds", "✅ Timings prePlay=$prePlayCountdown interval=${playerAdInterval/1000}s countdown=$playerAdCountdown")
                }

                // Cancellation also marks the config ready, so checks on isInitialized pass using
                // the properties' current values. The listener does not reattach after this.
                override fun onCancelled(error: DatabaseError) {
                    Log.e("AdsterraAds", "❌ AdConfig load failed: ${error.message}")
                    isInitialized = true   // proceed with defaults
                }
            })
    }

    // ─────────────────────────────────────────────────────────────────────────
    // Checks which of the "AdConfig" children are missing from Firebase and
    // writes defaults for only those in a single update — calling this
    // multiple times is safe because fields that already exist are never
    // included in the update.
    // ─────────────────────────────────────────────────────────────────────────
    fun seedFirebaseIfNeeded() {
        // seedFirebaseIfNeeded is public and has no guard of its own, so it can run outside
        // initialize(); each call performs its own one-shot get() on the node.
        val ref = FirebaseDatabase.getInstance().getReference("AdConfig")
        ref.get().addOnSuccessListener { snapshot ->

            // Collect only the fields that are actually absent
            val updates = mutableMapOf<String, Any>()

            // hasChild looks only at direct child names. An existing section is left alone even if
            // some of its inner keys are missing: for example, an adGate holding only enabled gets
            // no url seeded, and the listener then uses its in-code url fallback.
            if (!snapshot.hasChild("enabled"))          updates["enabled"]   = true
            if (!snapshot.hasChild("baseUrl"))          updates["baseUrl"]   = DEFAULT_BASE_URL
            if (!snapshot.hasChild("userAgent"))        updates["userAgent"] = DEFAULT_USER_AGENT

            // Slash-separated keys in one updateChildren map write exactly those nested paths in a
            // single update. Sibling data already under AdConfig is left untouched, unlike a
            // setValue on the parent.
            if (!snapshot.hasChild("adGate")) {
                updates["adGate/enabled"]          = true
                updates["adGate/url"]              = DEFAULT_AD_GATE_URL
                updates["adGate/cooldownHours"]    = 1
                updates["adGate/countdownSeconds"] = 20
                Log.d("AdsterraAds", "🌱 adGate node missing — will seed")
            }

            if (!snapshot.hasChild("socialBar")) {
                updates["socialBar/enabled"] = true
                updates["socialBar/url"]     = DEFAULT_SOCIAL_BAR_URL
                Log.d("AdsterraAds", "🌱 socialBar node missing — will seed")
            }

            // The small and medium banners seed four keys, including bannerId; the large banner
            // below seeds only three.
            if (!snapshot.hasChild("banner300x100")) {
                updates["banner300x100/enabled"]  = true
                updates["banner300x100/key"]      = ""
                updates["banner300x100/bannerId"] = ""
                updates["banner300x100/zoneId"]   = ""
            }

            if (!snapshot.hasChild("banner300x250")) {
                updates["banner300x250/enabled"]  = true
                updates["banner300x250/key"]      = ""
                updates["banner300x250/bannerId"] = ""
                updates["banner300x250/zoneId"]   = ""
            }

            if (!snapshot.hasChild("banner336x280")) {
                updates["banner336x280/enabled"] = true
                updates["banner336x280/key"]     = ""
                updates["banner336x280/zoneId"]  = ""
            }

            // These sections are seeded as disabled, matching the listener fallbacks for instream
            // video and interstitial.
            if (!snapshot.hasChild("instreamVideo")) {
                updates["instreamVideo/enabled"] = false
                updates["instreamVideo/key"]     = ""
            }

            if (!snapshot.hasChild("interstitial")) {
                updates["interstitial/enabled"] = false
                updates["interstitial/key"]     = ""
            }

            if (!snapshot.hasChild("settings")) {
                updates["settings/prePlayCountdown"]  = 6
                // Stored as the Long 900_000, the same type the listener reads back.
                updates["settings/playerAdInterval"]  = 15 * 60 * 1_000L
                updates["settings/playerAdCountdown"] = 5
            }

            // Only a non-empty map is written. Because any write under AdConfig re-fires the value
            // listener attached in initialize(), a successful seed leads to one more onDataChange
            // carrying the new values.
            if (updates.isNotEmpty()) {
                ref.updateChildren(updates)
                    .addOnSuccessListener {
                        // Logs the exact paths written, such as adGate/url, which shows which
                        // sections were missing.
                        Log.d("AdsterraAds", "✅ Missing AdConfig fields seeded: ${updates.keys}")
                    }
                    .addOnFailureListener { e ->
                        Log.e("AdsterraAds", "❌ Seed failed: ${e.message}")
                    }
            } else {
                // Reached when every checked top-level entry already exists, even if keys inside
                // those entries are absent.
                Log.d("AdsterraAds", "✅ AdConfig already complete — nothing to seed")
            }
        }.addOnFailureListener { e ->
            Log.e("AdsterraAds", "❌ Could not check AdConfig: ${e.message}")
        }
    }

    // ── Default values ────────────────────────────────────────────────────────
    private const val DEFAULT_BASE_URL =
        "https://app-host.example/"

    /**
     * Used only by the seed, like the other constants in this block. The property initializers and
     * listener fallbacks repeat the same text inline rather than referring to these constants.
     */
    private const val DEFAULT_USER_AGENT =
        "Mozilla/5.0 (Linux; Android 13; SM-G991B) " +
        "AppleWebKit/537.36 (KHTML, like Gecko) " +
        "Chrome/120.0.6099.144 Mobile Safari/537.36"

    /**
     * Seeded only when the whole adGate node is missing; it is not written when just the url key
     * is absent.
     */
    private const val DEFAULT_AD_GATE_URL =
        "https://www.profitablecpmratenetwork.com/YOUR_SMARTLINK_ID?key=YOUR_AD_GATE_KEY"

    /**
     * Seeded only when the whole socialBar node is missing.
     */
    private const val DEFAULT_SOCIAL_BAR_URL =
        "https://YOUR_SOCIAL_BAR_ZONE.effectivecpmnetwork.com/YOUR_SOCIAL_BAR_SCRIPT.js"
}
