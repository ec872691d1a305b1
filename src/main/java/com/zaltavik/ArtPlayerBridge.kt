/*
 * Builds JavaScript source strings that find an ArtPlayer instance in the page and read or change
 * its playback, tracks and quality. Every snippet embeds the same lookup expression, so each
 * evaluation searches the page afresh instead of reusing a held reference. The read snippets
 * return JSON text: FETCH_ALL_DATA gives the full state plus HLS audio, subtitle and quality
 * lists, and POLL_STATE gives only time, duration, play state, buffer and rate for frequent
 * polling. The track and quality setters return short status strings such as 'no_hls' or
 * 'ok_quality_2', while the playback, speed, flip and aspect setters only assign properties when a
 * player is found.
 */
package com.zaltavik

/**
 * The lookup tries Artplayer.instances[0] first, then six global names, accepting an object whose
 * constructor is named Artplayer or that has play and pause functions and an hls field; anything
 * else, or a thrown error, yields null. In the full fetch, quality labels prefer height, then
 * bitrate, then position: height 720 gives '720p', height 0 with bitrate 2500000 gives '2500kbps',
 * and neither gives 'Level 3' at index 2. Levels are sorted tallest first, but each keeps its
 * pre-sort index as id, which matches the level number switchQuality assigns, and a level is
 * marked current only when auto selection is off.
 */
object ArtPlayerBridge {

    // ArtPlayer instance finder pattern.
    // All JS snippets use this to find the player.
    private const val FIND_ART = """(function(){
    try {
        // Method 1: Artplayer.instances array (official API)
        if(window.Artplayer && window.Artplayer.instances && window.Artplayer.instances.length > 0){
            return window.Artplayer.instances[0];
        }
        // Method 2: common variable names embed players use
        var names = ['art','player','artPlayer','artplayer','_art','videoPlayer'];
        for(var i=0;i<names.length;i++){
            var p = window[names[i]];
            if(p && p.constructor && p.constructor.name==='Artplayer') return p;
            if(p && typeof p.play==='function' && typeof p.pause==='function' && p.hls !== undefined) return p;
        }
        return null;
    } catch(e){ return null; }
})()"""

    // Fetch ALL data from ArtPlayer at once.
    // Returns a JSON string always (result or error field).
    val FETCH_ALL_DATA = """
        (function(){
            try {
                var art = $FIND_ART;
                if(!art) return JSON.stringify({error:'no_instance'});

                var result = {};

                // Basic state
                result.currentTime = art.currentTime || 0;
                result.duration    = (art.duration && isFinite(art.duration)) ? art.duration : 0;
                result.playing     = art.playing || false;
                result.buffered    = art.loaded || 0;
                result.playbackRate = art.playbackRate || 1;
                result.aspectRatio = art.aspectRatio || '16:9';
                result.flip        = art.flip || 'normal';
                result.muted       = art.muted || false;
                result.volume      = (art.volume != null) ? art.volume : 1;

                // HLS audio tracks
                var audioTracks = [];
                if(art.hls && art.hls.audioTracks){
                    var at = art.hls.audioTracks;
                    var currentAudio = art.hls.audioTrack;
                    for(var i=0;i<at.length;i++){
                        audioTracks.push({
                            id: at[i].id !== undefined ? at[i].id : i,
                            name: at[i].name || at[i].label || ('Audio '+(i+1)),
                            lang: at[i].lang || at[i].language || '',
                            current: (i === currentAudio)
                        });
                    }
                }
                result.audioTracks = audioTracks;
                result.currentAudio = (art.hls && art.hls.audioTrack !== undefined) ? art.hls.audioTrack : 0;

                // HLS subtitle tracks
                var subTracks = [];
                if(art.hls && art.hls.subtitleTracks){
                    var st = art.hls.subtitleTracks;
                    var currentSub = art.hls.subtitleTrack;
                    for(var i=0;i<st.length;i++){
                        subTracks.push({
                            id: st[i].id !== undefined ? st[i].id : i,
                            name: st[i].name || st[i].label || ('Sub '+(i+1)),
                            lang: st[i].lang || st[i].language || '',
                            current: (i === currentSub),
                            forced: st[i].forced || false
                        });
                    }
                }
                result.subtitleTracks = subTracks;
                result.currentSubtitle = (art.hls && art.hls.subtitleTrack !== undefined) ? art.hls.subtitleTrack : -1;

                // HLS quality levels
                var qualityLevels = [];
                if(art.hls && art.hls.levels){
                    var ql = art.hls.levels;
                    var curLevel = art.hls.currentLevel;
                    var autoLevel = art.hls.autoLevelEnabled;
                    for(var i=0;i<ql.length;i++){
                        var w = ql[i].width || 0;
                        var h = ql[i].height || 0;
                        var bw = ql[i].bitrate || 0;
                        var label = h > 0 ? (h+'p') : (bw > 0 ? Math.round(bw/1000)+'kbps' : 'Level '+(i+1));
                        qualityLevels.push({
                            id: i,
                            label: label,
                            width: w,
                            height: h,
                            bitrate: bw,
                            current: (i === curLevel && !autoLevel)
                        });
                    }
                    // Sort by height descending
                    qualityLevels.sort(function(a,b){ return b.height - a.height; });
                }
                result.qualityLevels = qualityLevels;
                result.currentLevel = (art.hls) ? art.hls.currentLevel : -1;
                result.autoQuality  = (art.hls) ? art.hls.autoLevelEnabled : true;

                return JSON.stringify(result);
            } catch(e){
                return JSON.stringify({error: e.toString()});
            }
        })();
    """.trimIndent()

    // Lightweight poll — just state, no track lists
    val POLL_STATE = """
        (function(){
            try {
                var art = $FIND_ART;
                if(!art) return null;
                return JSON.stringify({
                    ct: art.currentTime || 0,
                    dur: (art.duration && isFinite(art.duration)) ? art.duration : 0,
                    playing: art.playing || false,
                    buf: art.loaded || 0,
                    rate: art.playbackRate || 1
                });
            } catch(e){ return null; }
        })();
    """.trimIndent()

    // Playback controls
    val PLAY     = "($FIND_ART)?.play();"
    /**
     * The lookup is wrapped in parentheses and called through optional chaining, so when it
     * evaluates to null the call is skipped instead of throwing. PLAY and TOGGLE rely on the same
     * pattern.
     */
    val PAUSE    = "($FIND_ART)?.pause();"
    /**
     * The Float is spliced in through Kotlin's toString, so 12.5f appears in the script as
     * a.seek=12.5. The value is taken as seconds and assigned as given, with no clamping to the
     * duration, unlike skip.
     */
    fun seek(seconds: Float) = "var a=$FIND_ART; if(a) a.seek=$seconds;"
    /**
     * Moves by delta seconds from the current time and clamps the target between 0 and the
     * duration. With currentTime 5 and delta -10, the target -5 becomes 0. With currentTime 118,
     * delta 10 and duration 120, the target 128 becomes 120. The delta is spliced in
     * parenthesised, so a negative value appears as +(-10).
     */
    fun skip(delta: Int) = "var a=$FIND_ART; if(a) a.seek=Math.max(0,Math.min(a.duration,a.currentTime+($delta)));"

    // Speed
    fun setRate(rate: Float) = "var a=$FIND_ART; if(a) a.playbackRate=$rate;"

    // Flip
    fun setFlip(flip: String) = "var a=$FIND_ART; if(a) a.flip='$flip';"

    // Aspect ratio
    fun setAspectRatio(ratio: String) = "var a=$FIND_ART; if(a) a.aspectRatio='$ratio';"

    // Toggle
    val TOGGLE   = "($FIND_ART)?.toggle();"

    // Audio track switching
    fun switchAudio(index: Int) = """
        (function(){
            try {
                var art = $FIND_ART;
                if(!art || !art.hls) return 'no_hls';
                art.hls.audioTrack = $index;
                return 'ok_audio_$index';
            } catch(e){ return 'error:'+e; }
        })();
    """.trimIndent()

    // Subtitle track switching
    fun switchSubtitle(index: Int) = """
        (function(){
            try {
                var art = $FIND_ART;
                if(!art || !art.hls) return 'no_hls';
                art.hls.subtitleTrack = $index;
                art.hls.subtitleDisplay = true;
                return 'ok_sub_$index';
            } catch(e){ return 'error:'+e; }
        })();
    """.trimIndent()

    // Disable subtitles explicitly
    val DISABLE_SUBTITLES = """
        (function(){
            try {
                var art = $FIND_ART;
                if(!art || !art.hls) return 'no_hls';
                art.hls.subtitleTrack = -1;
                art.hls.subtitleDisplay = false;
                return 'ok_sub_off';
            } catch(e){ return 'error:'+e; }
        })();
    """.trimIndent()

    // Quality level switching (level -1 = auto)
    fun switchQuality(level: Int) = """
        (function(){
            try {
                var art = $FIND_ART;
                if(!art || !art.hls) return 'no_hls';
                art.hls.currentLevel = $level;
                art.hls.loadLevel = $level;
                return 'ok_quality_$level';
            } catch(e){ return 'error:'+e; }
        })();
    """.trimIndent()

    // Auto quality — set currentLevel to -1
    val AUTO_QUALITY = """
        (function(){
            try {
                var art = $FIND_ART;
                if(!art || !art.hls) return 'no_hls';
                art.hls.currentLevel = -1;
                art.hls.loadLevel = -1;
                return 'ok_auto';
            } catch(e){ return 'error:'+e; }
        })();
    """.trimIndent()
}
