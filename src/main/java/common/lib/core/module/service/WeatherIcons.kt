/*
 * kind maps each condition code to one index into two parallel drawable tables, so small and big
 * icons always agree. windDirection turns compass abbreviations or bearings into wind names.
 * isDaytime compares clock minutes parsed through DateUtils.
 */
package common.lib.core.module.service

import com.common.utils.date.DateUtils
import com.ys.weather.reflectmoon.R
import java.util.Calendar

/**
 * Weather condition codes (0 晴 … 31 强沙尘暴, 53 霾) to their icons, plus the wind and day/night
 * helpers the weather lists use.
 */
object WeatherIcons {

    /**
     * Both tables hold 12 entries in the same order, and kind returns 0..11, so a new entry must
     * go into both at the same index.
     */
    private val small = intArrayOf(
        R.drawable.ic_weather_sunny, R.drawable.ic_weather_cloudy, R.drawable.ic_weather_overcast,
        R.drawable.ic_weather_shower, R.drawable.ic_weather_thunder, R.drawable.ic_weather_sleet,
        R.drawable.ic_weather_rain, R.drawable.ic_weather_heavy_rain, R.drawable.ic_weather_snow,
        R.drawable.ic_weather_fog, R.drawable.ic_weather_dust, R.drawable.ic_weather_haze
    )
    private val big = intArrayOf(
        R.drawable.ic_weather_big_sunny, R.drawable.ic_weather_big_cloudy, R.drawable.ic_weather_big_overcast,
        R.drawable.ic_weather_big_shower, R.drawable.ic_weather_big_thunder, R.drawable.ic_weather_big_sleet,
        R.drawable.ic_weather_big_rain, R.drawable.ic_weather_big_heavy_rain, R.drawable.ic_weather_big_snow,
        R.drawable.ic_weather_big_fog, R.drawable.ic_weather_big_dust, R.drawable.ic_weather_big_haze
    )

    /** Index into the icon tables for a condition code; unknown codes show as 阴. */
    private fun kind(code: Int): Int = when (code) {
        0 -> 0
        1 -> 1
        3 -> 3
        4, 5 -> 4
        6, 19 -> 5
        7, 8, 21 -> 6
        in 9..12, in 22..25 -> 7
        in 13..17, in 26..28 -> 8
        18 -> 9
        20, in 29..31 -> 10
        53 -> 11
        else -> 2
    }

    fun getIconRes(code: Int): Int = small[kind(code)]

    fun bigWeatherIconRes(code: Int): Int = big[kind(code)]

    private val directions = arrayOf("北风", "东北风", "东风", "东南风", "南风", "西南风", "西风", "西北风")
    private val abbreviations = arrayOf("N", "NE", "E", "SE", "S", "SW", "W", "NW")

    /** "NE" or a bearing in degrees to "东北风"; other text (already Chinese) is kept. */
    fun windDirection(dir: String): String {
        // " ne " is trimmed and upper-cased to "NE", which is index 1, giving 东北风.
        val index = abbreviations.indexOf(dir.trim().uppercase())
        if (index >= 0) return directions[index]
        val degrees = dir.trim().toDoubleOrNull() ?: return dir
        // Bearings are folded into 0..360 and centred on 45° sectors. 350 gives (350 + 22.5) / 45
        // = 8.3, and 8 % 8 = 0, which is 北风. -90 becomes 270 and gives 6, which is 西风.
        return directions[(((degrees % 360 + 360) % 360 + 22.5) / 45).toInt() % 8]
    }

    /** Whether time's time of day lies between sunrise and sunset (all parsed with pattern). */
    fun isDaytime(sunRise: String?, sunSet: String?, time: String?, pattern: String): Boolean {
        val now = minuteOfDay(time, pattern)
        // Only hour and minute are compared, and the dates are ignored. Sunrise counts as day and
        // sunset does not, so with sunset at 18:40 the time 18:40 is night.
        return now >= minuteOfDay(sunRise, pattern) && now < minuteOfDay(sunSet, pattern)
    }

    private fun minuteOfDay(text: String?, pattern: String): Int {
        val c = Calendar.getInstance().apply { time = DateUtils.strToDate(text, pattern) }
        return c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE)
    }
}
