/*
 * Creates the Retrofit service for one API version over a single shared OkHttp client.
 */
package com.network.api

import com.google.gson.Gson
import com.ys.weather.reflectmoon.R
import com.xtyts.egyshs.App
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

/**
 * Builds the backend service. The address is the `api_base_url` setting; `version` is the API
 * version the caller speaks, sent as the first path segment (".../v2/weather").
 */
class RetrofitClient(private val version: Int) {

    fun createService(): WeatherApi = Retrofit.Builder()
        .baseUrl(App.instance.getString(R.string.api_base_url) + "v$version/")
        .client(client)
        .addConverterFactory(GsonConverterFactory.create(Gson()))
        .build()
        .create(WeatherApi::class.java)

    companion object {
        // Built once on first use and shared by every RetrofitClient, so all services reuse one
        // connection pool and the 10 s connect and 15 s read timeouts. lazy is synchronized by
        // default, so concurrent first calls still build only one client.
        private val client: OkHttpClient by lazy {
            OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .build()
        }
    }
}
