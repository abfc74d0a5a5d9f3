/*
 * Declares the backend calls for Retrofit; each one suspends and returns the ApiResponse envelope
 * that callers test for code 200. @JvmSuppressWildcards on the map values keeps the Java parameter
 * type a plain Map<String, Object> for Retrofit's reflection.
 */
package com.network.api

import com.model.bean.VersionInfo
import com.model.bean.WeatherData
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * The backend's calls. Every reply is wrapped in ApiResponse (code 200 on success).
 */
interface WeatherApi {
    /** The weather (with its air quality) of a place given by the form fields province, city, area. */
    @FormUrlEncoded
    @POST("weather")
    suspend fun queryAirQuality(
        @HeaderMap headers: Map<String, @JvmSuppressWildcards Any>,
        @FieldMap params: Map<String, @JvmSuppressWildcards Any>
    ): ApiResponse<WeatherData>

    @FormUrlEncoded
    @POST("feedback")
    suspend fun sendFeedback(
        @Field("content") content: String,
        @Field("contact") contact: String
    ): ApiResponse<String>

    /** The newest version, for a client that runs [current]. */
    @GET("version")
    suspend fun latestVersion(@Query("current") current: String): ApiResponse<VersionInfo>
}

/**
 * The backend's reply envelope: a code (200 success, else an error), a message and the data.
 */
class ApiResponse<T> {
    /**
     * Gson leaves 0 when the key is missing, and callers treat that as a failure because it is not
     * 200.
     */
    var code: Int = 0
    var msg: String? = null
    var data: T? = null
}
