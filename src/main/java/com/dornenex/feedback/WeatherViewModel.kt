/*
 * Runs the weather request and turns every outcome into a single value on weatherData.
 */
package com.dornenex.feedback

import androidx.lifecycle.MutableLiveData
import com.app.feedback.base.BaseRepository
import com.network.api.RetrofitClient

/**
 * Asks the backend for a place's weather. Each request ends in one value on [weatherData]: the
 * WeatherData, or the Exception that ended it (no connection, or an error code such as an unknown
 * place).
 */
class WeatherViewModel : BaseRepository() {
    /**
     * Typed Any? because it carries either WeatherData or an Exception, so observers must check
     * the type, as AirHistoryActivity does with as?.
     */
    val weatherData = MutableLiveData<Any?>()

    fun requestWeather(headers: Map<String, Any>, params: Map<String, Any>) = launch {
        weatherData.value = try {
            val reply = RetrofitClient(1).createService().queryAirQuality(headers, params)
            // Data counts only with code 200; a 200 without data, or any other code, becomes an
            // Exception carrying msg or, when that is null, text such as "code 500".
            reply.data.takeIf { reply.code == 200 } ?: Exception(reply.msg ?: "code ${reply.code}")
        } catch (e: Exception) {
            e
        }
    }
}
