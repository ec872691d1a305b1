/*
 * Injects a JavaScript control bridge into HTML pages from configured player hosts, and builds the
 * command snippets that drive it. shouldInject decides which WebView requests qualify. tryInject
 * refetches such a page itself, with the WebView's headers and cookies, and splices BRIDGE_SCRIPT
 * into the markup. Inside the page, commands travel down through nested iframes until a frame with
 * a detectable player handles them. Replies travel back up by postMessage to the top window, which
 * passes them as JSON strings to ArtBridgeReceiver.onMessage if that object exists.
 */
package com.zaltavik

import android.util.Log
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import java.io.ByteArrayInputStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.zip.GZIPInputStream

object IframeBridge {
    private const val TAG = "IframeBridge"

    /**
     * The script installs once per window, guarded by __artBridgeInit, then looks for a player
     * every second and stops after 31 ticks. Once it finds one, it sends 'found' and then an
     * unprompted fetchAll result. A player is detected through Artplayer.instances, through a
     * listed global that has play, pause and video, or through a video element with _hls (or
     * window.Hls plus window.hls), which it wraps so the player properties map onto that element.
     * A frame without a player forwards each command to all of its child iframes.
     */
    val BRIDGE_SCRIPT = """
<script>
(function(){
    if(window.__artBridgeInit) return;
    window.__artBridgeInit=true;

    function findArt(){
        try{
            if(window.Artplayer&&window.Artplayer.instances&&window.Artplayer.instances.length>0)
                return window.Artplayer.instances[0];
            var ns=['art','player','artPlayer','artplayer','_art','videoPlayer'];
            for(var i=0;i<ns.length;i++){
                var p=window[ns[i]];
                if(p&&typeof p.play==='function'&&typeof p.pause==='function'&&p.video) return p;
            }
            // Check for HLS.js on video elements
            var vids=document.querySelectorAll('video');
            for(var i=0;i<vids.length;i++){
                if(vids[i]._hls||window.Hls){
                    var hls=vids[i]._hls||(window.hls);
                    if(hls) return {video:vids[i],hls:hls,
                        get currentTime(){return vids[i].currentTime},
                        get duration(){return vids[i].duration},
                        get playing(){return !vids[i].paused},
                        get loaded(){
                            if(vids[i].buffered.length>0) return vids[i].buffered.end(vids[i].buffered.length-1)/Math.max(vids[i].duration,1);
                            return 0;
                        },
                        get playbackRate(){return vids[i].playbackRate},
                        set playbackRate(v){vids[i].playbackRate=v},
                        set seek(v){vids[i].currentTime=v},
                        toggle:function(){vids[i].paused?vids[i].play():vids[i].pause()},
                        play:function(){vids[i].play()},
                        pause:function(){vids[i].pause()}
                    };
                }
            }
        }catch(e){}
        return null;
    }

    function sendUp(type,data){
        var msg={artBridge:true,type:type,data:data};
        try{
            if(window===window.top){
                if(window.ArtBridgeReceiver) window.ArtBridgeReceiver.onMessage(JSON.stringify(msg));
            }else{
                window.parent.postMessage(msg,'*');
            }
        }catch(e){}
    }

    function getDur(art){
        var d=art.duration||(art.video?art.video.duration:0)||0;
        return (d&&isFinite(d))?d:0;
    }

    function gatherAll(art){
        var r={};
        r.currentTime=art.currentTime||0;
        r.duration=getDur(art);
        r.playing=art.playing||false;
        r.buffered=art.loaded||0;
        r.playbackRate=art.playbackRate||1;

        var ats=[];
        if(art.hls&&art.hls.audioTracks){
            var at=art.hls.audioTracks;
            for(var i=0;i<at.length;i++){
                ats.push({id:at[i].id!==undefined?at[i].id:i,
                    name:at[i].name||at[i].label||('Audio '+(i+1)),
                    lang:at[i].lang||at[i].language||'',
                    current:i===art.hls.audioTrack});
            }
        }
        r.audioTracks=ats;
        r.currentAudio=(art.hls&&art.hls.audioTrack!==undefined)?art.hls.audioTrack:0;

        var sts=[];
        if(art.hls&&art.hls.subtitleTracks){
            var st=art.hls.subtitleTracks;
            for(var i=0;i<st.length;i++){
                sts.push({id:st[i].id!==undefined?st[i].id:i,
                    name:st[i].name||st[i].label||('Sub '+(i+1)),
                    lang:st[i].lang||st[i].language||'',
                    current:i===art.hls.subtitleTrack});
            }
        }
        r.subtitleTracks=sts;
        r.currentSubtitle=(art.hls&&art.hls.subtitleTrack!==undefined)?art.hls.subtitleTrack:-1;

        var qls=[];
        if(art.hls&&art.hls.levels){
            var ql=art.hls.levels;var cl=art.hls.currentLevel;var al=art.hls.autoLevelEnabled;
            for(var i=0;i<ql.length;i++){
                var h=ql[i].height||0;var bw=ql[i].bitrate||0;
                var lb=h>0?(h+'p'):(bw>0?Math.round(bw/1000)+'kbps':'Level '+(i+1));
                qls.push({id:i,label:lb,height:h,bitrate:bw,current:(i===cl&&!al)});
            }
            qls.sort(function(a,b){return b.height-a.height});
        }
        r.qualityLevels=qls;
        r.autoQuality=art.hls?art.hls.autoLevelEnabled:true;
        return r;
    }

    function handleCmd(cmd,params){
        var art=findArt();
        if(!art){sendUp('response',{cmd:cmd,error:'no_instance'});return;}
        try{
            var res={};
            switch(cmd){
                case 'fetchAll':res=gatherAll(art);break;
                case 'poll':res={ct:art.currentTime||0,dur:getDur(art),playing:art.playing||false,buf:art.loaded||0,rate:art.playbackRate||1};break;
                case 'toggle':art.toggle?art.toggle():art.video?(art.video.paused?art.video.play():art.video.pause()):null;break;
                case 'seek':if(art.seek!==undefined)art.seek=params.t;else if(art.video)art.video.currentTime=params.t;break;
                case 'skip':var ct=art.currentTime||0;var d=getDur(art);var nt=Math.max(0,d>0?Math.min(d,ct+params.d):ct+params.d);if(art.seek!==undefined)art.seek=nt;else if(art.video)art.video.currentTime=nt;break;
                case 'rate':if(art.playbackRate!==undefined)art.playbackRate=params.r;else if(art.video)art.video.playbackRate=params.r;break;
                case 'flip':if(art.flip!==undefined)art.flip=params.f;break;
                case 'ratio':if(art.aspectRatio!==undefined)art.aspectRatio=params.r;break;
                case 'audio':if(art.hls)art.hls.audioTrack=params.i;res={ok:true};break;
                case 'sub':if(art.hls){art.hls.subtitleTrack=params.i;art.hls.subtitleDisplay=params.i>=0;}res={ok:true};break;
                case 'quality':if(art.hls){art.hls.currentLevel=params.l;art.hls.loadLevel=params.l;}res={ok:true};break;
                case 'autoQ':if(art.hls){art.hls.currentLevel=-1;art.hls.loadLevel=-1;}res={ok:true};break;
            }
            sendUp('response',{cmd:cmd,result:res});
        }catch(e){sendUp('response',{cmd:cmd,error:e.toString()});}
    }

    window.addEventListener('message',function(e){
        if(!e.data||!e.data.artBridge) return;
        if(e.data.type==='command'){
            var art=findArt();
            if(art){handleCmd(e.data.cmd,e.data.params||{});}
            else{
                var ifs=document.querySelectorAll('iframe');
                for(var i=0;i<ifs.length;i++){try{ifs[i].contentWindow.postMessage(e.data,'*');}catch(x){}}
            }
        }
        if(e.data.type==='response'||e.data.type==='found'){
            if(window===window.top){
                if(window.ArtBridgeReceiver) window.ArtBridgeReceiver.onMessage(JSON.stringify(e.data));
            }else if(window.parent&&window.parent!==window){
                window.parent.postMessage(e.data,'*');
            }
        }
    });

    var cc=0;
    var ci=setInterval(function(){
        cc++;
        var art=findArt();
        if(art){
            clearInterval(ci);
            sendUp('found',{found:true});
            var data=gatherAll(art);
            sendUp('response',{cmd:'fetchAll',result:data});
        }
        if(cc>30) clearInterval(ci);
    },1000);
})();
</script>
""".trimIndent()

    /**
     * Lowercase suffixes of assets and media segments. shouldInject rejects a URL that ends in one
     * of these or has one directly before a '?' or '#', so that only page documents are rewritten.
     */
    private val skipExtensions = setOf(".js", ".css", ".png", ".jpg", ".jpeg", ".gif", ".svg", ".ico", ".woff", ".woff2", ".ttf", ".mp4", ".webm", ".m3u8", ".ts", ".json", ".xml", ".mpd", ".vtt", ".srt", ".m4s", ".key")

    /**
     * Returns JavaScript, not a result. When evaluated in a page, it posts a command message to
     * that same window, whose bridge listener handles it or passes it down. cmd is placed inside
     * single quotes, and params is spliced in verbatim as an object literal, so it must already be
     * valid JSON text.
     */
    private fun sendCommand(cmd: String, params: String = "{}") = """
        (function(){
            var msg={artBridge:true,type:'command',cmd:'${cmd}',params:${params}};
            window.postMessage(msg,'*');
        })();
    """.trimIndent()

    /**
     * Replies arrive asynchronously as 'response' messages that carry the cmd name with either
     * result or error. fetchAll's result holds the times, playing flag, buffered fraction, rate,
     * audio and subtitle tracks, and quality levels.
     */
    fun fetchAll() = sendCommand("fetchAll")
    /**
     * Yields only the short-keyed fields ct, dur, playing, buf and rate. dur is 0 when the
     * duration is missing or not finite.
     */
    fun poll() = sendCommand("poll")
    fun toggle() = sendCommand("toggle")
    /**
     * Seconds, written to the player's seek setter, or else to the video element's currentTime.
     * The value is not clamped.
     */
    fun seek(time: Float) = sendCommand("seek", """{"t":$time}""")
    /**
     * A relative jump in seconds. The page clamps it to 0..duration when the duration is known,
     * and otherwise only to 0. At 10 s of 100 s, skip(-30) lands on 0 and skip(120) lands on 100.
     */
    fun skip(delta: Int) = sendCommand("skip", """{"d":$delta}""")
    fun setRate(rate: Float) = sendCommand("rate", """{"r":$rate}""")
    /**
     * Flip and ratio take effect only if the player exposes flip or aspectRatio. Otherwise nothing
     * changes, but an empty result is still sent back.
     */
    fun setFlip(flip: String) = sendCommand("flip", """{"f":"$flip"}""")
    fun setRatio(ratio: String) = sendCommand("ratio", """{"r":"$ratio"}""")
    /**
     * An index into hls.audioTracks. The reply is {ok:true} even when no hls object exists.
     */
    fun switchAudio(idx: Int) = sendCommand("audio", """{"i":$idx}""")
    /**
     * Subtitle display is switched on for an index of 0 or more. disableSubs passes -1, which
     * turns it off.
     */
    fun switchSub(idx: Int) = sendCommand("sub", """{"i":$idx}""")
    fun disableSubs() = sendCommand("sub", """{"i":-1}""")
    /**
     * l is a level id from fetchAll, which keeps each level's original index even though that list
     * is sorted by height, tallest first. Labels read like '720p', or '2500kbps' for a level of
     * 2,500,000 bps with no height. Both currentLevel and loadLevel are set.
     */
    fun switchQuality(l: Int) = sendCommand("quality", """{"l":$l}""")
    /**
     * Setting both levels to -1 returns hls.js to automatic level selection.
     */
    fun autoQuality() = sendCommand("autoQ")

    /**
     * Returns false when the URL has no host. The lowercased host must contain one of
     * playerDomains as a substring, and the URL must not name a listed asset type.
     */
    fun shouldInject(req: WebResourceRequest, playerDomains: Set<String>): Boolean {
        val host = req.url?.host?.lowercase() ?: return false
        if (!playerDomains.any { host.contains(it) }) return false
        val u = req.url.toString().lowercase()
        if (skipExtensions.any { u.endsWith(it) || u.contains("$it?") || u.contains("$it#") }) return false
        val accept = req.requestHeaders?.get("Accept") ?: ""
        // A missing Accept header counts as empty, which leaves only the main-frame test.
        return accept.contains("text/html") || req.isForMainFrame
    }

    /**
     * Returns null when the status is not 2xx, when the content type is not HTML, or when any step
     * throws. Otherwise it returns the page body with BRIDGE_SCRIPT inserted.
     */
    fun tryInject(url: String, req: WebResourceRequest): WebResourceResponse? {
        try {
            val conn = URL(url).openConnection() as HttpURLConnection
            // Only the method and headers are replayed; no request body is sent.
            conn.requestMethod = req.method ?: "GET"
            conn.instanceFollowRedirects = true
            conn.connectTimeout = 10000
            conn.readTimeout = 10000
            // Host and Connection are left for HttpURLConnection to manage. A header it refuses is
            // skipped, so the fetch still goes ahead.
            req.requestHeaders?.forEach { (key, value) ->
                if (!key.equals("Host", true) && !key.equals("Connection", true)) {
                    try { conn.setRequestProperty(key, value) } catch (_: Exception) {}
                }
            }
            // Forward WebView cookies
            try {
                // This connection does not share the WebView's cookie store, so stored cookies for
                // the URL are attached by hand.
                val cm = android.webkit.CookieManager.getInstance()
                val cookie = cm.getCookie(url)
                if (!cookie.isNullOrEmpty()) {
                    conn.setRequestProperty("Cookie", cookie)
                }
            } catch (_: Exception) {}
            conn.connect()
            // This check runs after redirects have been followed.
            if (conn.responseCode !in 200..299) return null
            val ct = conn.contentType ?: ""
            if (!ct.contains("text/html")) return null
            val stream = try {
                // Decoded by hand because the forwarded headers can include Accept-Encoding. If
                // the gzip wrapper throws, the raw stream is used instead.
                if (conn.contentEncoding.equals("gzip", true)) GZIPInputStream(conn.inputStream)
                else conn.inputStream
            } catch (_: Exception) { conn.inputStream }
            // Kotlin's bufferedReader decodes as UTF-8, which matches the utf-8 charset declared
            // in the returned response.
            var html = stream.bufferedReader().readText()
            // The script goes before the first </head> (matched without regard to case), else
            // before </body>, else at the end of the document.
            html = if (html.contains("</head>", true)) {
                html.replaceFirst("</head>", "$BRIDGE_SCRIPT</head>", true)
            } else if (html.contains("</body>", true)) {
                html.replaceFirst("</body>", "$BRIDGE_SCRIPT</body>", true)
            } else {
                html + BRIDGE_SCRIPT
            }
            // Save Set-Cookie from response into WebView CookieManager
            try {
                // headerFields lists the status line under a null key, hence the null check. Each
                // Set-Cookie value is stored for the URL so that later WebView requests send it.
                conn.headerFields?.forEach { (key, values) ->
                    if (key != null && key.equals("Set-Cookie", true)) {
                        values.forEach { value ->
                            android.webkit.CookieManager.getInstance().setCookie(url, value)
                        }
                    }
                }
            } catch (_: Exception) {}
            // The response carries only the MIME type, charset and body. The origin's status and
            // headers are not copied into it.
            return WebResourceResponse("text/html", "utf-8", ByteArrayInputStream(html.toByteArray()))
        } catch (e: Exception) {
            // Any failure is logged, and null is returned.
            Log.e(TAG, "Inject failed: $url → ${e.message}")
            return null
        }
    }
}
