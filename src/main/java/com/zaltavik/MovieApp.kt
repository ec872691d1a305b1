/*
 * Application subclass that, at process start, installs a process-wide Coil image loader and
 * registers a default-network callback. The loader runs on its own OkHttp client, with long
 * timeouts, connection retry, header-rewriting and logging interceptors, and EnhancedDns for host
 * lookup. Memory and disk caches stay on while server cache headers are ignored. A failed network
 * registration is logged and does not stop startup.
 */
package com.zaltavik

import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.util.Log

import coil.Coil
import coil.ImageLoader
import coil.decode.SvgDecoder
import coil.request.CachePolicy

import java.util.concurrent.TimeUnit

import okhttp3.Dns
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

open class MovieApp : Application() {

    override fun onCreate() {
        super.onCreate()

        // Enhanced image loading
        setupEnhancedImageLoading()

        // Network status monitoring
        setupNetworkMonitoring()

        Log.d("MovieApp", "Enhanced image loading initialized for restrictive networks")
    }

    private fun setupEnhancedImageLoading() {
        val imageLoader = ImageLoader.Builder(this)
            .okHttpClient(createEnhancedOkHttpClient())
            .memoryCachePolicy(CachePolicy.ENABLED)
            .diskCachePolicy(CachePolicy.ENABLED)
            .respectCacheHeaders(false) // Ignore cache headers
            .crossfade(true)
            .crossfade(300)
            .components {
                // SVG support
                add(SvgDecoder.Factory())
            }
            .build()

        // Makes this Coil's default loader, so requests that use the default loader go through the
        // client built below.
        Coil.setImageLoader(imageLoader)
    }

    private fun createEnhancedOkHttpClient(): OkHttpClient {
        // callTimeout bounds the whole call at 60 s. A slow connect of up to 30 s plus a read of
        // up to 45 s can still be cut off.
        return OkHttpClient.Builder()
            // Extended timeouts for slow networks
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(45, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .callTimeout(60, TimeUnit.SECONDS)

            // Retry handling
            .retryOnConnectionFailure(true)


            // Custom User-Agent to mimic regular browser
            .addInterceptor(createUserAgentInterceptor())

            // Request logging
            .addInterceptor(createLoggingInterceptor())

            // Custom DNS resolution
            .dns(createEnhancedDns())
            .build()
    }

    private fun createUserAgentInterceptor(): Interceptor {
        return Interceptor { chain ->
            val originalRequest = chain.request()
            // header() replaces any existing value for that name, so these five headers override
            // whatever the request already carried.
            val newRequest = originalRequest.newBuilder()
                .header(
                    "User-Agent",
                    "Mozilla/5.0 (Linux; Android 10; SM-G973F) AppleWebKit/537.36 " +
                            "(KHTML, like Gecko) Chrome/114.0.0.0 Mobile Safari/537.36"
                )
                .header("Accept", "image/webp,image/apng,image/*,*/*;q=0.8")
                .header("Accept-Language", "en-US,en;q=0.9")
                .header("Cache-Control", "no-cache")
                .header("Connection", "keep-alive")
                .build()

            // This interceptor is added before the logging one, so logging and the network both
            // receive the rewritten request.
            chain.proceed(newRequest)
        }
    }

    private fun createLoggingInterceptor(): HttpLoggingInterceptor {
        return HttpLoggingInterceptor { message ->
            Log.d("NetworkRequest", message)
        }.apply {
            // BASIC logs only request and response lines with status, timing and size, not headers
            // or bodies.
            level = HttpLoggingInterceptor.Level.BASIC
        }
    }

    private fun createEnhancedDns(): Dns {
        return EnhancedDns()
    }


    private fun setupNetworkMonitoring() {
        val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkCallback = ConnectivityCallback()

        try {
            // This call needs API 24 and the network-state permission. Any exception is caught so
            // onCreate still completes.
            connectivityManager.registerDefaultNetworkCallback(networkCallback)
        } catch (e: Exception) {
            Log.e("Network", "Failed to register network callback", e)
        }
    }
}
