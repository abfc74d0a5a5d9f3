package com.cyronia.oefgvc.city

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import androidx.lifecycle.Observer
import com.app.weather.base.BaseFragment2
import com.app.weather.city.adapter.DayAdapter
import com.app.weather.city.adapter.Header
import com.model.bean.AlertItemCard
import com.model.bean.DailyForecast
import com.model.bean.ForecastItem
import com.model.bean.HourlyWeather
import com.model.bean.PageItem
import com.model.bean.WeatherData
import com.dornenex.feedback.WeatherViewModel
import kotlinx.android.synthetic.main.fragment_weather.*
import lib.cache.util.WeatherCache
import lib.common.util.DateUtils
import lib.common.util.round
import lib.weather.util.lib.route.RouteBuilder
import lib.weather.util.lib.util.IconMapper
import java.util.ArrayList

/**
 * 用途：天气显示主界面
 */
class WeatherFragment : BaseFragment2<WeatherViewModel>() {
    companion object

    var area: String = ""

    var city: String = ""

    var province: String = ""

    var iconMapper: IconMapper? = null

    var hasLoaded = false

    var isInitialized = false

    var dayAdapter: DayAdapter? = null

    var selectedPosition = 0

    var headerView: Header? = null

    var forecastDays: List<DailyForecast>? = null

    var indexCards: List<AlertItemCard>? = null

    var recentDays: List<DailyForecast>? = null

    val pageItems = ArrayList<PageItem>()

    val indicatorViews = ArrayList<ImageView>()

    val indicatorIcons = intArrayOf(2131165329, 2131165330)

    override fun observeWeather() {
        val viewModel = viewModel

        // The observer is registered only once; a second call returns here, so one update is never
        // applied twice by two observers.
        if (isInitialized) return
        isInitialized = true

        // 只执行一次
        viewModel.liveData.observe(this, Observer { data->
            if(loadingDialog!=null){
                // The dialog is closed for every result, success or error.
                loadingDialog!!.dismiss()
            }
            // Only WeatherData and Exception are handled; any other value is ignored.
            when(data){
                is WeatherData -> {

                    // Shows the content and hides the error view, the reverse of the Exception
                    // branch.
                    refreshLayout.visibility = View.VISIBLE
                    ll_net_error.visibility = View.GONE


                    // The weather is saved only for the default location, under the most specific
                    // name present: district, else city, else province. For example, an empty
                    // district and a non-empty city use the city.
                    if(locationInfo()!=null){
                        if(locationInfo()!!.isDefault){
                            RouteBuilder.saveWeather(data,
                                if(!TextUtils.isEmpty(locationInfo()!!.district)){
                                    locationInfo()!!.district
                                }else if (!TextUtils.isEmpty(locationInfo()!!.city)){
                                    locationInfo()!!.city
                                }else{
                                    locationInfo()!!.province
                                },locationInfo()!!.isLocation)
                        }

                    }

                    // Only "moji" fills the screen; "hf" and any other provider go straight to
                    // setLoading.
                    when(data.weatherProvider){
                        "hf"->{
                        }

                        "moji"->{
                            if(data.mojiData==null){
                                // Leaving the lambda here also skips setLoading(true) below, so a
                                // "moji" update without mojiData leaves the loading state
                                // untouched.
                                return@Observer
                            }

                            // The cache mode is set before any view is filled.
                            WeatherCache.getInstance().mode = 1

                            setAirQuality(data.mojiData)

                            // setAirQuality must run first, because this call reads the value it
                            // just stored through getAirQuality().
                            setWeatherInfo(getAirQuality()?.aqi)

                            val weatherIconRes = RouteBuilder.weatherIconRes(data.mojiData?.condition?.icon!!.toInt())

                            iv_weather_icon.setImageResource(RouteBuilder.bigWeatherIconRes(data.mojiData?.condition?.icon!!.toInt()))
                            iv_weather_icon1.setImageResource(weatherIconRes)

                            tv_city_weather_tem.text = data.mojiData?.condition?.temp +"°"

                            tv_temp.text = data.mojiData?.condition?.temp +"°"

                            tv_city_weather_text.text = data.mojiData?.condition?.condition + " | "+ data.mojiData?.condition?.tips

                            tv_wind_level.text = data.mojiData?.condition?.windLevel + "级"

                            tv_wind_dir.text = data.mojiData?.condition?.windDir.toString()

                            tv_humidity.text = data.mojiData?.condition?.humidity + "%"

                            tv_pressure.text = data.mojiData?.condition?.pressure + "hPa"


                            if(data.mojiData?.forecast != null){

                               if(data.mojiData?.forecast!!.isNotEmpty()){

                                   // Entries 1 to 3 fill the three day slots; entry 0 is not used
                                   // here.
                                   setDay1Weather(data.mojiData?.forecast!![1].conditionDay)
                                   setDay2Weather(data.mojiData?.forecast!![2].conditionDay)
                                   setDay3Weather(data.mojiData?.forecast!![3].conditionDay)
                                   setDay1Icon(RouteBuilder.weatherIconRes(data.mojiData?.forecast!![1].conditionIdDay!!.toInt()))
                                   setDay2Icon(RouteBuilder.weatherIconRes(data.mojiData?.forecast!![2].conditionIdDay!!.toInt()))
                                   setDay3Icon(RouteBuilder.weatherIconRes(data.mojiData?.forecast!![3].conditionIdDay!!.toInt()))

                                   // minOf/maxOf put the lower value first whichever of day or
                                   // night is warmer, e.g. tempDay "12" and tempNight "18" give
                                   // "12°/18°".
                                   setDay1Temp("${minOf(data.mojiData?.forecast!![1].tempNight!!.toInt(),data.mojiData?.forecast!![1].tempDay!!.toInt())}°/${maxOf(data.mojiData?.forecast!![1].tempNight!!.toInt(),data.mojiData?.forecast!![1].tempDay!!.toInt())}°")
                                   setDay2Temp("${minOf(data.mojiData?.forecast!![2].tempNight!!.toInt(),data.mojiData?.forecast!![2].tempDay!!.toInt())}°/${maxOf(data.mojiData?.forecast!![2].tempNight!!.toInt(),data.mojiData?.forecast!![2].tempDay!!.toInt())}°")
                                   setDay3Temp("${minOf(data.mojiData?.forecast!![3].tempNight!!.toInt(),data.mojiData?.forecast!![3].tempDay!!.toInt())}°/${maxOf(data.mojiData?.forecast!![3].tempNight!!.toInt(),data.mojiData?.forecast!![3].tempDay!!.toInt())}°")

                                   if(data.mojiData?.aqiForecast!= null){
                                       // At least 5 entries are required, though only entries 1 to
                                       // 3 are read.
                                       if(data.mojiData?.aqiForecast!!.size >= 5){
                                           showDay1Aqi(data.mojiData?.aqiForecast!![1].value.toString(),
                                               RouteBuilder.formatValue(data.mojiData?.aqiForecast!![1].value,1),
                                               round(RouteBuilder.aqiLevel(data.mojiData?.aqiForecast!![1].value)))

                                           showDay2Aqi(data.mojiData?.aqiForecast!![2].value.toString(),
                                               RouteBuilder.formatValue(data.mojiData?.aqiForecast!![2].value,1),
                                               round(RouteBuilder.aqiLevel(data.mojiData?.aqiForecast!![2].value)))

                                           showDay3Aqi(data.mojiData?.aqiForecast!![3].value.toString(),
                                               RouteBuilder.formatValue(data.mojiData?.aqiForecast!![3].value,1),
                                               round(RouteBuilder.aqiLevel(data.mojiData?.aqiForecast!![3].value)))
                                       }
                                   }

                                   // The third slot's weekday label comes from entry 3's date.
                                   tv_three_week.text = DateUtils.getWeekDay(data.mojiData?.forecast!![3].predictDate)
                               }
                            }


                            if (data.mojiData?.forecast != null) {
                                if (data.mojiData?.forecast!!.isNotEmpty()) {

                                    // The range text uses "~/" between the two values, e.g.
                                    // "12~/18°".
                                    showForecastCard(2, data.mojiData?.condition?.icon!!.toInt(),
                                        "${minOf(data.mojiData?.forecast!![1].tempNight!!.toInt(),data.mojiData?.forecast!![1].tempDay!!.toInt())}~/${maxOf(data.mojiData?.forecast!![1].tempNight!!.toInt(),data.mojiData?.forecast!![1].tempDay!!.toInt())}°")

                                    if (data.mojiData?.aqiForecast != null) {
                                        data.mojiData?.aqiForecast!!.size
                                    }

                                    // The list is reset on each update so days from an earlier
                                    // update do not pile up; getAllDays()!! relies on this.
                                    setAllDays(ArrayList())
                                    tv_15day_title.text = "15日预报"

                                    for (item in data.mojiData?.forecast!!) {
                                        val day = DailyForecast()
                                        day.time = item.predictDate
                                        day.weekDay = DateUtils.getWeekDay(item.predictDate)
                                        day.weatherText1 = item.conditionDay
                                        day.weatherText2 = item.conditionNight
                                        // An empty temperature or condition id becomes 0 instead
                                        // of being parsed.
                                        day.tempDay = if (TextUtils.isEmpty(item.tempDay)) 0 else item.tempDay!!.toInt()
                                        day.tempNight = if (TextUtils.isEmpty(item.tempNight)) 0 else item.tempNight!!.toInt()
                                        day.windLevel = item.windLevelDay
                                        day.windDirection = item.windDirDay
                                        day.iconDay = if (TextUtils.isEmpty(item.conditionIdDay)) 0 else item.conditionIdDay!!.toInt()
                                        day.iconNight = if (TextUtils.isEmpty(item.conditionIdNight)) 0 else item.conditionIdNight!!.toInt()
                                        day.type = 2
                                        getAllDays()!!.add(day)
                                    }

                                    // 列表最多显示15天
                                    setFifteenDays(ArrayList())
                                    // Days keep their order and only the first 15 are kept, e.g.
                                    // 20 days give the first 15.
                                    for (day in getAllDays()!!) {
                                        if (getFifteenDays()!!.size < 15) {
                                            getFifteenDays()!!.add(day)
                                        }
                                    }

                                    val adapter = getForecastAdapter()!!
                                    // The adapter receives the list trimmed to 15 days, not the
                                    // full list.
                                    adapter.ㅞㅖㅎㅞㅎㆀㆀㅞ(getFifteenDays())
                                    showDailyForecast()
                                }
                            }


                            if (header != null) {
                                TextUtils.isEmpty(header?.value)
                            }

                            // The first alert's content is shown; with no alerts, the air quality
                            // tips are shown instead.
                            if(data.mojiData?.alert != null && data.mojiData?.alert!!.isNotEmpty()){

                                showAlertText(data.mojiData?.alert!![0].content)

                            }else{
                                showAlertText(getAirQuality()?.condition?.tips)
                            }



                            if (data.mojiData?.hourly != null && data.mojiData?.hourly!!.isNotEmpty()) {

                                // A fresh list per update, so hours from an earlier update are not
                                // kept.
                                setHourlyItems(ArrayList())

                                for (indexItem in data.mojiData?.hourly!!) {

                                    val weather = HourlyWeather()
                                    weather.time = (indexItem.hour)
                                    // An empty hourly temperature becomes 0.0.
                                    weather.tem = (if (TextUtils.isEmpty(indexItem.temp)) 0.0 else indexItem.temp!!.toDouble())
                                    weather.weather = indexItem.condition
                                    weather.windLevel = indexItem.windlevel
                                    weather.windDirection = RouteBuilder.windDirection(indexItem.windDir!!)
                                    // The hourly icon is the day icon when updatetime, parsed as
                                    // "yyyy-MM-dd HH:mm:ss", counts as daytime between sunRise and
                                    // sunSet; otherwise it is the night icon.
                                    weather.weatherIcon = if (RouteBuilder.isDaytime(data.mojiData?.condition!!.sunRise,data.mojiData?.condition!!.sunSet,indexItem.updatetime,"yyyy-MM-dd HH:mm:ss")) {
                                        if (TextUtils.isEmpty(indexItem.iconDay)) 0 else indexItem.iconDay!!.toInt()
                                    } else {
                                        if (TextUtils.isEmpty(indexItem.iconNight)) 0 else indexItem.iconNight!!.toInt()
                                    }
                                    weather.type = 2
                                    getHourlyItems()!!.add(weather)
                                }
                                showHourlyWeather()
                            }

                            if (data.mojiData?.liveIndex != null && data.mojiData?.liveIndex!!.isNotEmpty()) {

                                for ((type, value) in data.mojiData?.liveIndex!!) {

                                    if (value.isNotEmpty()) {

                                        // The list is replaced for every non-empty group, and
                                        // setIndexFlag runs after each group is filled, so each
                                        // group is flagged on its own list.
                                        setIndexItems(ArrayList())



                                        for (suggestion in value) {

                                            // Codes not listed here add no card.
                                            when (suggestion.code) {

                                                5 -> {

                                                    bindItem(suggestion,2131493019)
                                                }

                                                20 -> {

                                                    bindItem(suggestion,2131492987)
                                                }

                                                21 -> {
                                                    bindItem(suggestion,2131493021)
                                                }

                                                26->{
                                                    bindItem(suggestion,2131493003)
                                                }

                                                12->{
                                                    bindItem(suggestion,2131492983)
                                                }

                                                32->{
                                                    // Codes 32 and 18 get fixed titles and are added
                                                    // directly; if getIndexList() returns null nothing
                                                    // is added.
                                                    getIndexList()?.add(AlertItemCard("过敏指数", suggestion.status, 2131492971, suggestion.desc))

                                                }

                                                18->{
                                                    getIndexList()?.add(AlertItemCard("空气污染指数", suggestion.status, 2131492970, suggestion.desc))
                                                }

                                                14->{
                                                    bindItem(suggestion,2131493020)
                                                }

                                            }

                                        }

                                        setIndexFlag()
                                    }
                                }
                            }

                            showAirQuality(data.mojiData!!.aqi)

                            setAirQualityForecast(data.mojiData!!.aqiForecast)

                            setDailyItems(data.mojiData!!.forecast as MutableList<ForecastItem>)

                            setUpdateTime(data.mojiData!!.condition!!.updatetime)
                        }
                    }
                    // This runs for every WeatherData that reaches the end, including "hf", which
                    // does nothing else.
                    setLoading(true)

                }
                is Exception -> {

                    // On error the content is hidden and a fixed out-of-area message is shown.
                    refreshLayout.visibility = View.GONE
                    ll_net_error.visibility = View.VISIBLE
                    iv_error.setImageResource(2131493036)
                    tv_net_error.text = "抱歉，该地区不在服务范围内，请重新选择地区"
                    // The try-again button is hidden, so this screen offers no retry.
                    tv_try_again.visibility = View.GONE
                }
            }
        })
    }

}
