/*
 * Gson targets for the weather reply. Every field is nullable or has a default, so a missing key
 * leaves null or zero rather than failing the parse.
 */
package com.model.bean

/**
 * Reply of the weather query (the `data` of the backend's answer). Only the "moji" provider fills
 * mojiData; the screens ignore any other provider.
 */
class WeatherData {
    var weatherProvider: String? = null
    /**
     * AirHistoryActivity reads only aqiForecast below this; when this is null it shows its error
     * message.
     */
    var mojiData: AirQuality? = null
}

/**
 * The provider's data for one place: current condition, air, the day and hour forecasts, the live
 * indexes (grouped by date) and the alerts.
 */
class AirQuality {
    var condition: Condition? = null
    var aqi: AirQualityData? = null
    // Entry 0 is yesterday, entry 1 today, entry 2 tomorrow …
    var forecast: List<DailyForecast>? = null
    /**
     * AirHistoryActivity shows one row per entry, in list order.
     */
    var aqiForecast: List<ForecastItem>? = null
    var hourly: List<HourlyForecast>? = null
    var liveIndex: Map<String, List<ListItem>>? = null
    var alert: List<AlarmItem>? = null
}

/**
 * The current condition. Times are "yyyy-MM-dd HH:mm:ss"; numbers come as text.
 */
class Condition {
    /**
     * Numbers here are strings, so readers must parse them and handle text that is not a number;
     * the same holds for AirQualityData.
     */
    var icon: String? = null
    var temp: String? = null
    var condition: String? = null
    var tips: String? = null
    var windLevel: String? = null
    var windDir: String? = null
    var humidity: String? = null
    var pressure: String? = null
    var sunRise: String? = null
    var sunSet: String? = null
    var updatetime: String? = null
    var uvi: String? = null
}

/**
 * Current air: AQI value, city rank and the pollutant readings, all as text.
 */
class AirQualityData {
    var value: String? = null
    var rank: String? = null
    var pm25C: String? = null
    var pm10C: String? = null
    var so2C: String? = null
    var no2C: String? = null
    var o3C: String? = null
    var coC: String? = null
}

/**
 * One forecast day of the backend. Lists of it are sorted by date (predictDate "yyyy-MM-dd");
 * isSelected marks the row a list shows as selected.
 */
class DailyForecast : Comparable<DailyForecast> {
    var predictDate: String? = null
    var updatetime: String? = null
    var conditionDay: String? = null
    var conditionNight: String? = null
    var conditionIdDay: String? = null
    var conditionIdNight: String? = null
    var tempDay: String? = null
    var tempNight: String? = null
    var windLevelDay: String? = null
    var windDirDay: String? = null
    // "HH:mm" times of that day, for the moon/sun view.
    var sunRise: String? = null
    var sunSet: String? = null
    var moonRise: String? = null
    var moonSet: String? = null
    var isSelected: Boolean = false

    /**
     * This is plain string order, which matches date order only because yyyy-MM-dd pads the month
     * and day: a month written as "9" would sort after "10". A null date becomes the empty string
     * and sorts first, and isSelected plays no part.
     */
    override fun compareTo(other: DailyForecast): Int =
        predictDate.orEmpty().compareTo(other.predictDate.orEmpty())
}

/**
 * One day of the AQI forecast.
 */
class ForecastItem {
    var date: String? = null
    /**
     * An entry without a value keeps 0, which the history screen shows as a reading.
     */
    var value: Int = 0
}

/**
 * One hour of the backend's 24-hour forecast.
 */
class HourlyForecast {
    var hour: String? = null
    var temp: String? = null
    var condition: String? = null
    var windlevel: String? = null
    var windDir: String? = null
    var updatetime: String? = null
    var iconDay: String? = null
    var iconNight: String? = null
}

/**
 * A live index entry (code 5, 12, 14, 18, 20, 21, 26, 32 …): its name, level text and advice.
 */
class ListItem {
    var code: Int = 0
    var name: String? = null
    var status: String? = null
    var desc: String? = null
}

/**
 * A weather alert of the backend.
 */
class AlarmItem {
    var content: String? = null
}

/**
 * Reply of the update check: the newest version and what it brings.
 */
class VersionInfo {
    var versionName: String? = null
    var desc: String? = null
}
