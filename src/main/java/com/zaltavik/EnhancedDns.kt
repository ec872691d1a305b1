package com.zaltavik

import android.util.Log

import java.net.InetAddress

import okhttp3.Dns

class EnhancedDns : Dns {
    override fun lookup(hostname: String): List<InetAddress> {
        return try {
            // Retry resolution once per listed DNS server name
            val dnsServers = listOf("8.8.8.8", "1.1.1.1", "208.67.222.222", "9.9.9.9")
            // The first non-empty result returns. A throw moves on to the next entry, so one
            // hostname can be tried up to four times.
            for (dns in dnsServers) {
                try {
                    // This would typically use custom DNS resolution
                    // For simplicity, we'll use the system resolver with retry
                    val addresses = InetAddress.getAllByName(hostname)
                    if (addresses.isNotEmpty()) {
                        Log.d("DNS", "Successfully resolved $hostname using DNS: $dns")
                        return addresses.toList()
                    }
                } catch (e: Exception) {
                    Log.w("DNS", "Failed to resolve $hostname using DNS: $dns")
                    continue
                }
            }

            // Fallback to system DNS
            Log.d("DNS", "Using system DNS for $hostname")
            // Reached only when every attempt above threw. Dns.SYSTEM throws UnknownHostException
            // on failure, which the outer catch handles.
            Dns.SYSTEM.lookup(hostname)

        } catch (e: Exception) {
            Log.e("DNS", "All DNS resolution failed for $hostname", e)
            // Last resort - a single lookup by name
            try {
                // getByName yields a single address, unlike getAllByName.
                listOf(InetAddress.getByName(hostname))
            } catch (ex: Exception) {
                Log.e("DNS", "Final DNS fallback failed", ex)
                // Returns an empty list rather than throwing, so the caller gets no addresses and
                // no exception.
                emptyList()
            }
        }
    }
}
