/*
 * Shows the air-quality index day by day for the stored location. It titles the screen with the
 * most specific place name it has, then asks WeatherViewModel for that place's weather. On each
 * value the view model posts, it either fills a list of rows from the reply's AQI forecast or
 * shows a message in the same text view used for errors. The back button is wired before any early
 * return, so it works on every path.
 */
package com.cyronia.oefgvc.wirdc.air

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import aqi.common.util.levels.AqiLevels
import com.common.utils.date.DateUtils
import com.dornenex.feedback.WeatherViewModel
import com.model.bean.ForecastItem
import com.model.bean.WeatherData
import com.weather.app.base.BaseActivity
import com.weather.base.module.location.LocationStore
import com.ys.weather.reflectmoon.R
import org.koin.androidx.viewmodel.ext.android.getViewModel

/**
 * The AQI day by day for the stored location (from yesterday on, as the backend gives it): date,
 * value and level in the level's colour.
 */
class AirHistoryActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_air_history

    override fun initView() {
        findViewById<ImageView>(R.id.iv_history_back).setOnClickListener { finish() }
        val location = LocationStore.getLocation()
        if (location == null) {
            showMessage("位置获取失败")
            return
        }
        // District wins over city, and city over province; if all three are null or empty, place
        // is null and the title is only the suffix.
        val place = listOf(location.district, location.city, location.province).firstOrNull { !it.isNullOrEmpty() }
        findViewById<TextView>(R.id.tv_history_title).text = "${place.orEmpty()}空气质量"
        val viewModel = getViewModel<WeatherViewModel>()
        viewModel.weatherData.observe(this) { reply ->
            val days = (reply as? WeatherData)?.mojiData?.aqiForecast
            // An Exception from the view model fails the cast, so errors and an empty forecast
            // both end in the message.
            if (days.isNullOrEmpty()) showMessage("服务异常，请稍后重试") else showDays(days)
        }
        viewModel.requestWeather(
            mapOf("Content-Type" to "application/x-www-form-urlencoded"),
            mapOf("province" to location.province.orEmpty(), "city" to location.city.orEmpty(), "area" to location.district.orEmpty())
        )
    }

    private fun showDays(days: List<ForecastItem>) {
        val list = findViewById<LinearLayout>(R.id.ll_air_history)
        // Cleared first, so a later reply from the observer replaces the rows instead of adding to
        // them.
        list.removeAllViews()
        for (day in days) {
            val row = LayoutInflater.from(this).inflate(R.layout.item_air_history, list, false)
            val date = DateUtils.strToDate(day.date, "yyyy-MM-dd")
            row.findViewById<TextView>(R.id.tv_history_date).text =
                "${DateUtils.dateToStr(date, "MM/dd")} ${DateUtils.getWeekDay(day.date)}"
            row.findViewById<TextView>(R.id.tv_history_value).text = day.value.toString()
            row.findViewById<TextView>(R.id.tv_history_level).apply {
                text = AqiLevels.levelName(day.value)
                setTextColor(AqiLevels.color(day.value))
            }
            list.addView(row)
        }
        // The rows are in, so the message view that showMessage uses is hidden again.
        findViewById<TextView>(R.id.tv_history_empty).visibility = View.GONE
    }

    private fun showMessage(text: String) {
        findViewById<TextView>(R.id.tv_history_empty).apply {
            this.text = text
            visibility = View.VISIBLE
        }
    }
}
