package com.zaltavik

import android.net.Uri

/** Tells ad URLs by their host (or host and path) and strips ad links out of a stream URL. */
object AdBlockEngine {
    fun isAdUrl(url: String, hosts: Set<String>): Boolean {
        val uri = Uri.parse(url)
        val hostAndPath = "${uri.host.orEmpty()}${uri.path.orEmpty()}".lowercase()
        return uri.host != null && hosts.any { hostAndPath.contains(it) }
    }

    /** Drops query values that point at an ad host; an ad URL itself gives [fallback]. */
    fun getCleanUrl(url: String, hosts: List<Pair<String, String>>, fallback: String?): String? {
        val adHosts = hosts.map { it.first }.toSet()
        if (isAdUrl(url, adHosts)) return fallback
        val uri = Uri.parse(url)
        val builder = uri.buildUpon().clearQuery()
        uri.queryParameterNames.forEach { name ->
            uri.getQueryParameters(name).filterNot { isAdUrl(it, adHosts) }.forEach { builder.appendQueryParameter(name, it) }
        }
        return builder.build().toString()
    }
}
