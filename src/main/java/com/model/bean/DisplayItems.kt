/*
 * Plain display holders with mutable fields whose defaults are null or zero; they carry no logic.
 */
package com.model.bean

/**
 * A live-index card: title, level text, icon resource and advice.
 */
class AlertItemCard(var title: String?, var status: String?, var icon: Int, var desc: String?)

/**
 * One hour as the home page keeps it (temperature parsed, icon code chosen for day or night).
 */
class HourlyWeather {
    var time: String? = null
    /**
     * Kept as a Double, while HourlyItem holds its temperature as an Int.
     */
    var tem: Double = 0.0
    var weather: String? = null
    var windLevel: String? = null
    var windDirection: String? = null
    var weatherIcon: Int = 0
    var type: Int = 0
}

/**
 * One column of the 24-hour view: icon resource, temperature and wind level as numbers.
 */
class HourlyItem {
    var weather: String? = null
    var icon: Int = 0
    var temperature: Int = 0
    var tempStamp: String? = null
    /**
     * The wind level is a number here, unlike the text windLevel of HourlyWeather and DayWeather.
     */
    var windLevel: Int = 0
}

/**
 * One pollutant row: short name, Chinese name, reading and its level text.
 */
class AirQualityItem(val name: String, val desc: String, val value: Int, val level: String)

/**
 * One row of the home page's 15-day list (temperatures and icon codes parsed).
 */
class DayWeather {
    var time: String? = null
    var weekDay: String? = null
    var weatherText1: String? = null
    var weatherText2: String? = null
    var tempDay: Int = 0
    var tempNight: Int = 0
    var windLevel: String? = null
    var windDirection: String? = null
    var iconDay: Int = 0
    var iconNight: Int = 0
    var type: Int = 0
}

/**
 * A page (five rows) of the 15-day list.
 */
class PageItem

/**
 * Daily forecasts of another provider, nested as that provider sends them.
 */
class Forecast {
    /**
     * Null when no daily block was sent, and the list inside may be null too, so callers reach the
     * days through two nullable steps.
     */
    var forecastsDaily: Daily? = null

    class Daily {
        var dailyForecasts: List<DailyForecast>? = null
    }
}
