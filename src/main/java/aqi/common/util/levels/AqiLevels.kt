package aqi.common.util.levels

import android.graphics.Color
import com.github.mikephil.charting.formatter.ValueFormatter

/**
 * Air quality levels by the national standard (HJ 633-2012): AQI bands 0-50, 51-100, 101-150,
 * 151-200, 201-300, >300, their names and colours, and each pollutant's concentration
 * breakpoints for the same bands.
 */
object AqiLevels {

    private val names = arrayOf("优", "良", "轻度污染", "中度污染", "重度污染", "严重污染")
    private val shortNames = arrayOf("优", "良", "轻度", "中度", "重度", "严重")
    private val colors = intArrayOf(
        Color.parseColor("#00E400"), Color.parseColor("#FFFF00"), Color.parseColor("#FF7E00"),
        Color.parseColor("#FF0000"), Color.parseColor("#99004C"), Color.parseColor("#7E0023")
    )

    /** Upper ends of the first five bands; anything above the last is band 5. */
    private fun band(value: Int, limits: IntArray): Int = limits.indexOfFirst { value <= it }.let { if (it < 0) 5 else it }

    /** Band index 0..5 of an AQI value. */
    fun level(aqi: Int): Int = band(aqi, intArrayOf(50, 100, 150, 200, 300))

    /** The level's name: type 0 the full name ("轻度污染"), type 1 the short one ("轻度"). */
    fun levelName(aqi: Int, type: Int = 0): String = (if (type == 1) shortNames else names)[level(aqi)]

    fun color(aqi: Int): Int = colors[level(aqi)]

    fun color(aqi: String?): Int = color(aqi?.toDoubleOrNull()?.toInt() ?: 0)

    /** The colour of a level name, full or short. */
    fun colorOf(levelName: String): Int = colors[maxOf(0, maxOf(names.indexOf(levelName), shortNames.indexOf(levelName)))]

    // 24-hour concentration breakpoints (μg/m³; CO mg/m³; O3 1-hour) at IAQI 50, 100, 150, 200, 300.
    fun pm25Level(value: Int): String = names[band(value, intArrayOf(35, 75, 115, 150, 250))]

    fun pm10Level(value: Int): String = names[band(value, intArrayOf(50, 150, 250, 350, 420))]

    fun so2Level(value: Int): String = names[band(value, intArrayOf(50, 150, 475, 800, 1600))]

    fun no2Level(value: Int): String = names[band(value, intArrayOf(40, 80, 180, 280, 565))]

    fun o3Level(value: Int): String = names[band(value, intArrayOf(160, 200, 300, 400, 800))]

    fun coLevel(value: Int): String = names[band(value, intArrayOf(2, 4, 14, 24, 36))]

    /** Chart labels as whole numbers; values below min get no label. */
    fun intFormatter(min: Float): ValueFormatter = object : ValueFormatter() {
        override fun getFormattedValue(value: Float): String = if (value < min) "" else value.toInt().toString()
    }
}
