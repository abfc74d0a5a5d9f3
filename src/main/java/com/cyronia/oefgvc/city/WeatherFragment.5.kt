package com.cyronia.oefgvc.city

import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.widget.LinearLayout
import android.widget.TextView
import com.airquality.bean.AirQualityData
import com.airquality.bean.AirQualityItem
import com.dornenex.feedback.WeatherViewModel
import com.weather.app.base.BaseFragment2
import com.ys.weather.reflectmoon.R
import aqi.common.util.levels.AqiLevels

class WeatherFragment : BaseFragment2<WeatherViewModel>() {
    @JvmField
    var position: Int = 0


    fun setTodayTemperature(tem: String) {
        (findView(R.id.tv_today_tem) as TextView).text = tem
    }

    fun setThreeDayWeather(weatherDay: String) {
        (findView(R.id.tv_three_weather) as TextView).text = weatherDay
    }

    fun setTomorrowWeather(weatherNight: String) {
        (findView(R.id.tv_tomorrow_weather) as TextView).text = weatherNight
    }

    fun setTomorrowAir(aqiValue: String, aqiDesc: String, color: Int) {
        (findView(R.id.tv_tomorrow_air) as TextView).text = "$aqiDesc $aqiValue"
        // The layout's background must be a GradientDrawable, or this cast throws
        // ClassCastException.
        val drawable = (findView(R.id.ll_tomorrow_air) as LinearLayout).background as GradientDrawable
        drawable.setColor(color)
    }

    fun setTomorrowTemperature(tem: String) {
        (findView(R.id.tv_tomorrow_tem) as TextView).text = tem
    }

    @JvmField
    val items = ArrayList<AirQualityItem>()
    /**
     * Rebuilds the six pollutant rows in a fixed order: PM2.5, PM10, SO2, NO2, O3, CO. A null aqi
     * or an empty field gives 0, and a non-numeric field throws NumberFormatException.
     */
    fun updateAirQuality(aqi: AirQualityData?) {
        // Clearing first keeps repeated calls from appending duplicate rows.
        items.clear()
        // Each reading is parsed as a double and truncated toward zero, so "35.8" shows as 35. Its
        // level is graded on that same truncated value.
        items.add(
            AirQualityItem(
                "PM2.5", "细颗粒物",
                if (TextUtils.isEmpty(aqi?.pm25C)) 0 else aqi?.pm25C!!.toDouble().toInt(),
                AqiLevels.pm25Level(
                    if (TextUtils.isEmpty(aqi?.pm25C)) 0 else aqi?.pm25C!!.toDouble().toInt()
                )
            )
        )


        items.add(
            AirQualityItem(
                "PM10", "粗颗粒物",
                if (TextUtils.isEmpty(aqi?.pm10C)) 0 else aqi?.pm10C!!.toDouble().toInt(),
                AqiLevels.pm10Level(
                    if (TextUtils.isEmpty(aqi?.pm10C)) 0 else aqi?.pm10C!!.toDouble().toInt()
                )
            )
        )

        items.add(
            AirQualityItem(
                "SO2", "二氧化硫",
                if (TextUtils.isEmpty(aqi?.so2C)) 0 else aqi?.so2C!!.toDouble().toInt(),
                AqiLevels.so2Level(
                    if (TextUtils.isEmpty(aqi?.so2C)) 0 else aqi?.so2C!!.toDouble().toInt()
                )
            )
        )

        items.add(
            AirQualityItem(
                "NO2", "二氧化氮",
                if (TextUtils.isEmpty(aqi?.no2C)) 0 else aqi?.no2C!!.toDouble().toInt(),
                AqiLevels.no2Level(
                    if (TextUtils.isEmpty(aqi?.no2C)) 0 else aqi?.no2C!!.toDouble().toInt()
                )
            )
        )

        items.add(
            AirQualityItem(
                "O3", "臭氧",
                if (TextUtils.isEmpty(aqi?.o3C)) 0 else aqi?.o3C!!.toDouble().toInt(),
                AqiLevels.o3Level(
                    if (TextUtils.isEmpty(aqi?.o3C)) 0 else aqi?.o3C!!.toDouble().toInt()
                )
            )
        )

        // Truncation hits small CO readings hardest: "0.9" becomes 0.
        items.add(
            AirQualityItem(
                "CO",
                "一氧化碳",
                if (TextUtils.isEmpty(aqi?.coC)) 0 else aqi?.coC!!.toDouble().toInt(),
                AqiLevels.coLevel(
                    if (TextUtils.isEmpty(aqi?.coC)) 0 else aqi?.coC!!.toDouble().toInt()
                )
            )
        )
    }

}
