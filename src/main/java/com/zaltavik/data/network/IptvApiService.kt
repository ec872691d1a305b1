/*
 * Declares the read-only HTTP endpoints of the IPTV catalogue. Each suspend function issues a GET
 * for one JSON file, resolved against the client's base URL, and returns the whole decoded array
 * as a list. Retrofit generates the implementation, so element types must match the JSON that the
 * Gson converter parses.
 */
package com.zaltavik.data.network

import com.zaltavik.data.model.IptvBlocklistItem
import com.zaltavik.data.model.IptvCategory
import com.zaltavik.data.model.IptvChannel
import com.zaltavik.data.model.IptvCountry
import com.zaltavik.data.model.IptvLogo
import com.zaltavik.data.model.IptvStream
import retrofit2.http.GET

interface IptvApiService {

    @GET("categories.json")
    suspend fun getCategories(): List<IptvCategory>

    @GET("countries.json")
    suspend fun getCountries(): List<IptvCountry>

    @GET("channels.json")
    suspend fun getChannels(): List<IptvChannel>

    @GET("streams.json")
    suspend fun getStreams(): List<IptvStream>

    @GET("blocklist.json")
    suspend fun getBlocklist(): List<IptvBlocklistItem>

    @GET("logos.json")
    suspend fun getLogos(): List<IptvLogo>
}
