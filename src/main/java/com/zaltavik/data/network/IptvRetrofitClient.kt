/*
 * Builds one shared Retrofit instance with a Gson converter and exposes the generated
 * IptvApiService; neither exists until api is first read.
 */
package com.zaltavik.data.network

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object IptvRetrofitClient {

    /**
     * The iptv.base.url system property overrides the default; Retrofit rejects a base URL without
     * a trailing slash, and relative paths such as categories.json resolve beneath it.
     */
    private val BASE_URL = System.getProperty("iptv.base.url", "https://iptv-org.github.io/api/")

    private val retrofit: Retrofit by lazy {
        Retrofit.Builder()
            .baseUrl(BASE_URL)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }

    val api: IptvApiService by lazy {
        retrofit.create(IptvApiService::class.java)
    }
}
