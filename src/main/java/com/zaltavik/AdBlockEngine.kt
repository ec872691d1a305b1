package com.zaltavik

import android.net.Uri

/** Tells ad URLs by their host (or host and path) and strips ad links out of a stream URL. */
object AdBlockEngine {
    /** An entry matches its host or a subdomain of it; an entry with a path also needs the URL's path to start with that. */
    fun isAdUrl(url: String, hosts: Set<String>): Boolean {
        val uri = Uri.parse(url)
        // A URL with no host never counts as an ad. Lowercasing lets a mixed-case host match its
        // entry.
        val host = uri.host?.lowercase() ?: return false
        val path = uri.path.orEmpty().lowercase()
        // An entry without '/' leaves an empty path part, which every path starts with. The
        // ".$domain" check needs the dot, so "notads.com" does not match "ads.com".
        return hosts.any { entry ->
            val domain = entry.substringBefore('/')
            (host == domain || host.endsWith(".$domain")) && path.startsWith(entry.removePrefix(domain))
        }
    }

    /** Drops query values that point at an ad host; an ad URL itself gives [fallback]. */
    fun getCleanUrl(url: String, hosts: List<Pair<String, String>>, fallback: String?): String? {
        val adHosts = hosts.map { it.first }.toSet()
        if (isAdUrl(url, adHosts)) return fallback
        val uri = Uri.parse(url)
        val builder = uri.buildUpon().clearQuery()
        // A parameter whose values all point at ad hosts is dropped entirely. The others keep
        // their surviving values in their original order.
        uri.queryParameterNames.forEach { name ->
            uri.getQueryParameters(name).filterNot { isAdUrl(it, adHosts) }.forEach { builder.appendQueryParameter(name, it) }
        }
        return builder.build().toString()
    }
}
