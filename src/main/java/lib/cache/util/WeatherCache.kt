/*
 * One process-wide instance holds the last saved weather. Readers see null until save is called.
 */
package lib.cache.util

import com.model.bean.WeatherData

/**
 * 默认城市最近一次的天气（进程内缓存）
 */
class WeatherCache private constructor() {

    /** Which provider's data is shown: 1 = moji. */
    var mode = 0

    /** District, else city, else province of the default city the weather was saved for. */
    var place: String? = null
        private set
    var weather: WeatherData? = null
        private set
    var isLocation = false
        private set

    /**
     * Sets all three together, and the setters are private, so place and isLocation always belong
     * to the stored weather.
     */
    fun save(data: WeatherData, place: String?, isLocation: Boolean) {
        this.weather = data
        this.place = place
        this.isLocation = isLocation
    }

    companion object {
        private val instance = WeatherCache()

        fun getInstance() = instance
    }
}
