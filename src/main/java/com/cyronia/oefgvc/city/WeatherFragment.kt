/*
 * Shows one city's weather page, fetching the weather and filling every section of the page from
 * the reply. newInstance stores the city and the province, city and area query strings. loadData,
 * pull-to-refresh, the retry button and CityEvent broadcasts all go through updateContentState.
 * That method checks the network and the city, then either shows an error panel or calls
 * requestWeather, which hands headers and queries to the view model. The observer attached once in
 * observeWeather receives either a WeatherData or an Exception. For a WeatherData it fills current
 * conditions, three day cards, the 15-day list with its page dots, the hourly strip, the live
 * index grid, the pollutant rows and the lunar date. initViews must run before a reply arrives,
 * because the observer relies on the day adapter and the snap helper that it sets up.
 */
package com.cyronia.oefgvc.city

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Handler
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.temperature.BaseDialog
import aqi.common.util.levels.AqiLevels
import aqi.common.util.levels.AqiLevels.colorOf
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.listener.OnItemClickListener as ItemClickListener
import com.common.util.LunarCalendar
import com.common.utils.NetworkUtils
import com.common.utils.PreferenceStore
import com.common.utils.date.DateUtils
import com.common.utils.showToast
import com.dornenex.feedback.WeatherViewModel
import com.model.bean.AirQuality
import com.model.bean.AirQualityData
import com.model.bean.AirQualityItem
import com.model.bean.AlertItemCard
import com.model.bean.AlertItemCard as Alert
import com.model.bean.CityEvent
import com.model.bean.DailyForecast
import com.model.bean.DayWeather
import com.model.bean.Forecast
import com.model.bean.ForecastItem
import com.model.bean.HourlyItem
import com.model.bean.HourlyWeather
import com.model.bean.ListItem
import com.model.bean.LocationInfo
import com.model.bean.PageItem
import com.model.bean.WeatherData
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.weather.app.base.BaseFragment2
import com.weather.app.city.HomeFragment as CityPagerFragment
import com.weather.app.city.adapter.DayAdapter
import com.weather.app.city.adapter.Header
import com.weather.app.city.adapter.LiveIndexAdapter
import com.weather.data.city.location.CityRepository as CityInfoHelper
import com.widget.hourly.HourlyListView
import com.widget.hourly.HourlyScrollView
import com.widget.scroll.ScrollView2
import com.ys.weather.reflectmoon.R
import common.lib.core.module.service.WeatherIcons
import common.ui.main.weather.dialog.WeatherDetailDialog
import common.util.core.StatusBarUtils
import kotlinx.android.synthetic.main.fragment_weather.*
import lib.cache.util.WeatherCache
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.internals.AnkoInternals
import java.util.ArrayList

/**
 * 用途：天气显示主界面
 */
/**
 * 天气内容Fragment
 */
class WeatherFragment : BaseFragment2<WeatherViewModel>() {
    /**
     * Written only by setUserVisibleHint. The loading dialog is shown only while this is true,
     * unless refreshData is called for a retry.
     */
    private var isPageVisible: Boolean = false
    /**
     * Guards observeWeather so that repeated calls never attach a second observer to the same
     * LiveData.
     */
    private var isInitialized: Boolean = false
    /**
     * Created in initViews. It stays null until then, and the observer's getDayAdapter()!! depends
     * on initViews having run first.
     */
    private var dayAdapter: DayAdapter? = null
    /**
     * Holds the last value passed to setCurrentAqi.
     */
    private var currentAqi: AirQualityData? = null
    /**
     * Set by newInstance. When it is null, updateContentState shows the add-city prompt instead of
     * requesting data. The "up" event handler dereferences it with !! and so needs it non-null.
     */
    var cityInfo: LocationInfo? = null
    /**
     * Read only when a live index card is tapped, to pass its daily forecasts to the detail
     * dialog. A null value passes null to the dialog.
     */
    private var forecast: Forecast? = null
    private var currentIndex: Int = 0
    /**
     * Created with Header(5,1) in initViews and attached to rv15Day. releaseDayList detaches it
     * when the view goes away.
     */
    private var header: Header? = null
    /**
     * Holds at most the first 15 of dailyItems. initIndicator sizes the page dots from this list,
     * so the list must be set before that call.
     */
    private var forecastItems: MutableList<DayWeather>? = null
    /**
     * Holds the live index cards of the group being built. The card click handler reads the card
     * at the tapped position from whatever list is current.
     */
    var alerts: MutableList<Alert>? = null
    /**
     * Rebuilt from the reply's hourly entries, then read by initHourlyView.
     */
    private var hourlyList: MutableList<HourlyWeather>? = null
    /**
     * Holds every forecast day of the latest reply converted to DayWeather, before the list is cut
     * to 15 days.
     */
    private var dailyItems: MutableList<DayWeather>? = null
    /**
     * Holds the mojiData of the latest reply. It also supplies the fallback subtitle tips and the
     * air forecast passed to the detail dialog.
     */
    private var airQuality: AirQuality? = null
    private var cityName: String = ""
    private var city: String = ""
    private var area: String = ""
    @JvmField
    val items = ArrayList<AirQualityItem>()
    /**
     * A new dialog is created on each visible refresh in requestWeather. It is dismissed when any
     * reply arrives, in onPause and in onDestroy.
     */
    private var loadingDialog: BaseDialog? = null

    private var cache: HashMap<*, *>? = null

    /**
     * Holds one dot per five forecast days, in the same order as the views in
     * ly_indicator_container.
     */
    private val iconViews = ArrayList<ImageView>()

    // Icon resource ids
    private val iconResIds =
        intArrayOf(2131165329, 2131165330)


    var province: String = ""

    var iconMapper: WeatherIcons? = null

    var selectedPosition = 0

    var headerView: Header? = null

    var forecastDays: List<DailyForecast>? = null

    var indexCards: List<AlertItemCard>? = null

    var recentDays: List<DailyForecast>? = null

    val pageItems = ArrayList<PageItem>()

    val indicatorViews = ArrayList<ImageView>()

    val indicatorIcons = intArrayOf(2131165329, 2131165330)

    @JvmField
    var position: Int = 0

    /**
     * These three strings are copied from cityInfo in newInstance, with an empty string when
     * cityInfo or a part of it is null. They are sent as the request queries and also pick the
     * place name for the detail dialog.
     */
    private var queryProvince: String = ""
    private var queryCity: String = ""
    private var queryArea: String = ""
    private var forecastText: String = ""

    companion object {

        /**
         * Runs before the fragment is attached and only stores values. For example, a null
         * cityInfo leaves all three queries empty, and updateContentState then shows the add-city
         * prompt.
         */
        fun newInstance(index: Int, cityInfo: LocationInfo?): WeatherFragment {
            val fragment = WeatherFragment()
            fragment.currentIndex = index
            fragment.cityInfo = cityInfo
            fragment.queryProvince = cityInfo?.province ?: ""
            fragment.queryCity = cityInfo?.city ?: ""
            fragment.queryArea = cityInfo?.district ?: ""
            return fragment
        }
    }
    

    override fun onDestroy() {
        super.onDestroy()
        // The dialog was built on the activity in requestWeather, so this closes any that is still
        // open when the fragment itself is destroyed.
        loadingDialog?.dismiss()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // This pairs with the guarded register call in initViews. The check avoids unregistering a
        // subscriber that was never registered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        // Clears the page dots and detaches the snap helper, so nothing keeps pointing at the
        // destroyed views.
        releaseDayList()
    }

    /**
     * ThreadMode.MAIN delivers the event on the main thread, so the views can be touched directly.
     * Actions not listed below are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: CityEvent) {
        when (event.action) {

            "up" -> {
                // The cast requires this fragment to be hosted by the city pager fragment, and it
                // throws otherwise. It runs for every "up" event, even one for another city.
                val pagerFragment = parentFragment as CityPagerFragment
                // Only the page whose cityId matches the event's code reacts. Pages for other
                // cities ignore the event.
                if (event.code == cityInfo!!.cityId) {
                    pagerFragment.refreshCurrentCity()
                    // The scroll is posted so that it runs after the pending layout pass that
                    // follows the refresh.
                    requireView().findViewById<ScrollView2>(R.id.nestedScrollView).post {
                        requireView().findViewById<ScrollView2>(R.id.nestedScrollView).smoothScrollTo(0, 0)
                    }
                }
            }

            "top" -> {
            }
            "visibility_gone" -> refreshData()
            "visibility_visible" -> refreshData()
        }
    }

    override fun onPause() {
        super.onPause()
        // Closing the dialog on pause means it does not stay on screen over another page or
        // activity.
        if (loadingDialog?.isShowing == true) {
            loadingDialog?.dismiss()
        }
    }

    override fun onResume() {
        super.onResume()
    }


    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // A pager that uses user-visible hints calls this method; the stored flag decides whether
        // a refresh shows the loading dialog.
        isPageVisible = isVisibleToUser
    }


    override fun observeWeather() {
        if (isInitialized) return
        isInitialized = true

        // 只执行一次
        viewModel.weatherData.observe(this, Observer { data->
            if(loadingDialog!=null){
                loadingDialog!!.dismiss()
            }
            when(data){
                is WeatherData -> {

                    refreshLayout.visibility = View.VISIBLE
                    ll_net_error.visibility = View.GONE


                    // Only the default city is cached. It is stored under its most specific
                    // non-empty name: the district, then the city, then the province. For example,
                    // an empty district and a city of "X" cache under "X".
                    if(locationInfo()!=null){
                        if(locationInfo()!!.isDefault){
                            WeatherCache.getInstance().save(data,
                                if(!TextUtils.isEmpty(locationInfo()!!.district)){
                                    locationInfo()!!.district
                                }else if (!TextUtils.isEmpty(locationInfo()!!.city)){
                                    locationInfo()!!.city
                                }else{
                                    locationInfo()!!.province
                                },locationInfo()!!.isLocation)
                        }

                    }

                    // Only the mojiData branch fills the page. For other providers the observer
                    // only switches the panels and closes the refresh indicator.
                    when(data.weatherProvider){
                        "hf"->{
                        }

                        "moji"->{
                            if(data.mojiData==null){
                                // This returns from the whole observer, so setLoading(true) is
                                // skipped as well. A pull-to-refresh then closes only through the
                                // 2000 ms FinishRefreshRunnable.
                                return@Observer
                            }

                            WeatherCache.getInstance().mode = 1

                            airQuality = data.mojiData

                            // The assignment above must come first, because this call reads airQuality.
                            setCurrentAqi(airQuality?.aqi)

                            // The condition icon must be a non-null numeric string. A null throws
                            // at the !!, and a non-number throws NumberFormatException.
                            val weatherIconRes = WeatherIcons.getIconRes(data.mojiData?.condition?.icon!!.toInt())

                            iv_weather_icon.setImageResource(WeatherIcons.bigWeatherIconRes(data.mojiData?.condition?.icon!!.toInt()))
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

                                   // The three day cards read forecast entries 1, 2 and 3 as
                                   // today, tomorrow and the third day. Entry 0 is not shown on
                                   // any card.
                                   setTodayWeatherText(data.mojiData?.forecast!![1].conditionDay.orEmpty())
                                   setTomorrowWeather(data.mojiData?.forecast!![2].conditionDay.orEmpty())
                                   setThreeDayWeather(data.mojiData?.forecast!![3].conditionDay.orEmpty())
                                   setTodayWeatherIcon(WeatherIcons.getIconRes(data.mojiData?.forecast!![1].conditionIdDay!!.toInt()))
                                   setTomorrowIcon(WeatherIcons.getIconRes(data.mojiData?.forecast!![2].conditionIdDay!!.toInt()))
                                   setThreeWeatherIcon(WeatherIcons.getIconRes(data.mojiData?.forecast!![3].conditionIdDay!!.toInt()))

                                   // The low and high are taken with minOf and maxOf, so the order
                                   // of the night and day values does not matter. For example,
                                   // night "18" and day "25" give "18°/25°", and so would day "18"
                                   // and night "25".
                                   setTodayTemperature("${minOf(data.mojiData?.forecast!![1].tempNight!!.toInt(),data.mojiData?.forecast!![1].tempDay!!.toInt())}°/${maxOf(data.mojiData?.forecast!![1].tempNight!!.toInt(),data.mojiData?.forecast!![1].tempDay!!.toInt())}°")
                                   setTomorrowTemperature("${minOf(data.mojiData?.forecast!![2].tempNight!!.toInt(),data.mojiData?.forecast!![2].tempDay!!.toInt())}°/${maxOf(data.mojiData?.forecast!![2].tempNight!!.toInt(),data.mojiData?.forecast!![2].tempDay!!.toInt())}°")
                                   setThreeDayTemp("${minOf(data.mojiData?.forecast!![3].tempNight!!.toInt(),data.mojiData?.forecast!![3].tempDay!!.toInt())}°/${maxOf(data.mojiData?.forecast!![3].tempNight!!.toInt(),data.mojiData?.forecast!![3].tempDay!!.toInt())}°")

                                   if(data.mojiData?.aqiForecast!= null){
                                       if(data.mojiData?.aqiForecast!!.size >= 5){
                                           // Each chip makes two levelName calls on the same
                                           // value. The call with the extra argument 1 gives the
                                           // shown label, and the call without it is mapped to the
                                           // chip colour by colorOf.
                                           setTodayAir(data.mojiData?.aqiForecast!![1].value.toString(),
                                               AqiLevels.levelName(data.mojiData?.aqiForecast!![1].value,1),
                                               colorOf(AqiLevels.levelName(data.mojiData?.aqiForecast!![1].value)))

                                           setTomorrowAir(data.mojiData?.aqiForecast!![2].value.toString(),
                                               AqiLevels.levelName(data.mojiData?.aqiForecast!![2].value,1),
                                               colorOf(AqiLevels.levelName(data.mojiData?.aqiForecast!![2].value)))

                                           setThreeDayAir(data.mojiData?.aqiForecast!![3].value.toString(),
                                               AqiLevels.levelName(data.mojiData?.aqiForecast!![3].value,1),
                                               colorOf(AqiLevels.levelName(data.mojiData?.aqiForecast!![3].value)))
                                       }
                                   }

                                   // Only the third card gets a computed weekday label, taken from
                                   // entry 3's predictDate.
                                   tv_three_week.text = DateUtils.getWeekDay(data.mojiData?.forecast!![3].predictDate)
                               }
                            }


                            if (data.mojiData?.forecast != null) {
                                if (data.mojiData?.forecast!!.isNotEmpty()) {

                                    // Saves the current icon and today's range on the stored city
                                    // through updateTodayWeather. This range uses "~/" between the
                                    // values, so 18 and 25 become "18~/25°", unlike the "18°/25°"
                                    // on the card.
                                    updateTodayWeather(2, data.mojiData?.condition?.icon!!.toInt(),
                                        "${minOf(data.mojiData?.forecast!![1].tempNight!!.toInt(),data.mojiData?.forecast!![1].tempDay!!.toInt())}~/${maxOf(data.mojiData?.forecast!![1].tempNight!!.toInt(),data.mojiData?.forecast!![1].tempDay!!.toInt())}°")

                                    // The list is reset on each update so days from an earlier
                                    // update do not pile up; dailyItems!! below relies on this.
                                    dailyItems = ArrayList()
                                    tv_15day_title.text = "15日预报"

                                    // Each forecast entry becomes a DayWeather. An empty
                                    // temperature or icon id becomes 0 instead of being parsed, so
                                    // tempDay "" gives 0 and "25" gives 25.
                                    for (item in data.mojiData?.forecast!!) {
                                        val day = DayWeather()
                                        day.time = item.predictDate
                                        day.weekDay = DateUtils.getWeekDay(item.predictDate)
                                        day.weatherText1 = item.conditionDay
                                        day.weatherText2 = item.conditionNight
                                        day.tempDay = if (TextUtils.isEmpty(item.tempDay)) 0 else item.tempDay!!.toInt()
                                        day.tempNight = if (TextUtils.isEmpty(item.tempNight)) 0 else item.tempNight!!.toInt()
                                        day.windLevel = item.windLevelDay
                                        day.windDirection = item.windDirDay
                                        day.iconDay = if (TextUtils.isEmpty(item.conditionIdDay)) 0 else item.conditionIdDay!!.toInt()
                                        day.iconNight = if (TextUtils.isEmpty(item.conditionIdNight)) 0 else item.conditionIdNight!!.toInt()
                                        day.type = 2
                                        dailyItems!!.add(day)
                                    }

                                    // 列表最多显示15天
                                    forecastItems = ArrayList()
                                    // The cap keeps the first entries in order. A 20-day reply
                                    // keeps entries 0 to 14, and a 10-day reply keeps all 10.
                                    for (day in dailyItems!!) {
                                        if (forecastItems!!.size < 15) {
                                            forecastItems!!.add(day)
                                        }
                                    }

                                    val adapter = getDayAdapter()!!
                                    adapter.setList(forecastItems)
                                    // This must follow the assignment of forecastItems, because
                                    // initIndicator computes the dot count from it.
                                    initIndicator()
                                }
                            }


                            // The first alert's content wins. Without alerts the subtitle falls
                            // back to the tips of airQuality's condition, which may be null.
                            if(data.mojiData?.alert != null && data.mojiData?.alert!!.isNotEmpty()){

                                setSubtitle(data.mojiData?.alert!![0].content)

                            }else{
                                setSubtitle(airQuality?.condition?.tips)
                            }



                            // The hourly list is rebuilt only when the reply has hourly entries.
                            // Otherwise the strip keeps what an earlier reply put there.
                            if (data.mojiData?.hourly != null && data.mojiData?.hourly!!.isNotEmpty()) {

                                hourlyList = ArrayList()

                                for (hourForecast in data.mojiData?.hourly!!) {

                                    val weather = HourlyWeather()
                                    weather.time = hourForecast.hour
                                    // An empty temperature becomes 0.0, and anything else is
                                    // parsed as a Double.
                                    weather.tem = if (TextUtils.isEmpty(hourForecast.temp)) 0.0 else hourForecast.temp!!.toDouble()
                                    weather.weather = hourForecast.condition
                                    weather.windLevel = hourForecast.windlevel
                                    // windDir must be non-null here, because the !! throws
                                    // otherwise.
                                    weather.windDirection = WeatherIcons.windDirection(hourForecast.windDir!!)
                                    // isDaytime compares the hour's updatetime with today's
                                    // sunrise and sunset, all parsed with the same pattern. Inside
                                    // that span the day icon id is used, outside it the night icon
                                    // id, and either one is 0 when empty.
                                    weather.weatherIcon = if (WeatherIcons.isDaytime(data.mojiData?.condition!!.sunRise,data.mojiData?.condition!!.sunSet,hourForecast.updatetime,"yyyy-MM-dd HH:mm:ss")) {
                                        if (TextUtils.isEmpty(hourForecast.iconDay)) 0 else hourForecast.iconDay!!.toInt()
                                    } else {
                                        if (TextUtils.isEmpty(hourForecast.iconNight)) 0 else hourForecast.iconNight!!.toInt()
                                    }
                                    weather.type = 2
                                    hourlyList!!.add(weather)
                                }
                                initHourlyView()
                            }

                            // Iterates the map's entries as group key and card list. Only
                            // non-empty groups reach the card building below.
                            if (data.mojiData?.liveIndex != null && data.mojiData?.liveIndex!!.isNotEmpty()) {

                                for ((type, value) in data.mojiData?.liveIndex!!) {

                                    if (value.isNotEmpty()) {

                                        // The list is replaced for every non-empty group, and
                                        // initLiveIndexList runs after each group is filled, so each
                                        // group is shown on its own list.
                                        alerts = ArrayList()



                                        for (suggestion in value) {

                                            // Each known code gets a fixed icon resource.
                                            // Suggestions with any code not listed here produce no
                                            // card.
                                            when (suggestion.code) {

                                                5 -> {

                                                    addWarning(suggestion,2131493019)
                                                }

                                                20 -> {

                                                    addWarning(suggestion,2131492987)
                                                }

                                                21 -> {
                                                    addWarning(suggestion,2131493021)
                                                }

                                                26->{
                                                    addWarning(suggestion,2131493003)
                                                }

                                                12->{
                                                    addWarning(suggestion,2131492983)
                                                }

                                                32->{
                                                    // Codes 32 and 18 get fixed titles and are added
                                                    // directly; if alerts is null nothing
                                                    // is added.
                                                    alerts?.add(AlertItemCard("过敏指数", suggestion.status, 2131492971, suggestion.desc))

                                                }

                                                18->{
                                                    alerts?.add(AlertItemCard("空气污染指数", suggestion.status, 2131492970, suggestion.desc))
                                                }

                                                14->{
                                                    addWarning(suggestion,2131493020)
                                                }

                                            }

                                        }

                                        // Each call gives rcv_live_index a new adapter holding the
                                        // current alerts. After the loop, the grid therefore shows
                                        // the last non-empty group in the map's iteration order.
                                        initLiveIndexList()
                                    }
                                }
                            }

                            updateAirQuality(data.mojiData!!.aqi)

                            updateAirChips(data.mojiData!!.aqiForecast.orEmpty())

                            // This dereferences forecast with !!, so it throws if the reply has no
                            // forecast list.
                            showForecast(data.mojiData!!.forecast!!)

                            // The lunar row and the update time come from the current condition's
                            // updatetime. A null or empty value hides the lunar row.
                            updateLunarDate(data.mojiData!!.condition!!.updatetime)
                        }
                    }
                    // Closes the pull-to-refresh indicator once a data reply has been handled.
                    setLoading(true)

                }
                is Exception -> {

                    // Every exception shows the same out-of-service message with the retry button
                    // hidden. Network errors therefore are not told apart here.
                    refreshLayout.visibility = View.GONE
                    ll_net_error.visibility = View.VISIBLE
                    iv_error.setImageResource(2131493036)
                    tv_net_error.text = "抱歉，该地区不在服务范围内，请重新选择地区"
                    tv_try_again.visibility = View.GONE
                }
            }
        })
    }


    fun requestWeather(isRefresh: Boolean?) {
        // isRefresh must not be null. The loading dialog shows only on a refresh while this page
        // is visible to the user.
        if (isRefresh!! && isPageVisible) {
            // A new dialog replaces the stored reference, and the old one is not dismissed here.
            loadingDialog = BaseDialog(requireActivity())
            loadingDialog!!.show()
        }
        // The reply does not come back from this call. It arrives through viewModel.weatherData,
        // which observeWeather observes.
        val headers = mutableMapOf<String, Any>(
            "Content-Type" to "application/x-www-form-urlencoded"
        )
        val queries = mutableMapOf<String, Any>(
            "province" to queryProvince, "city" to queryCity, "area" to queryArea
        )
        viewModel.requestWeather(headers, queries)
    }


    /**
     * The network check comes first. An offline page with no city therefore shows the network
     * message and not the add-city prompt. isRefresh defaults to false, so the pull-to-refresh
     * call never opens the loading dialog.
     */
    fun updateContentState(isRefresh: Boolean? = false) {
        if (!NetworkUtils.isNetworkAvailable()) {
            //本地没网
            (findCachedViewById(R.id.refreshLayout) as SmartRefreshLayout).visibility =
                View.GONE
            (findCachedViewById(R.id.ll_net_error) as RelativeLayout).visibility =
                View.VISIBLE
            (findCachedViewById(R.id.iv_error) as ImageView).setImageResource(2131493038)
            (findCachedViewById(R.id.tv_try_again) as TextView).visibility = View.VISIBLE
            (findCachedViewById(R.id.tv_net_error) as TextView).text = "当前网络不可用 试试看刷新页面"
            "网络不可用".showToast()
        } else if (cityInfo == null) {
            //未添加城市
            (findCachedViewById(R.id.refreshLayout) as SmartRefreshLayout).visibility =
                View.GONE
            (findCachedViewById(R.id.ll_net_error) as RelativeLayout).visibility =
                View.VISIBLE
            (findCachedViewById(R.id.iv_error) as ImageView).setImageResource(2131493036)
            (findCachedViewById(R.id.tv_net_error) as TextView).text = "点击左上角添加城市吧～"
            (findCachedViewById(R.id.tv_try_again) as TextView).visibility = View.GONE
        } else {
            //有网 并且 添加了城市
            (findCachedViewById(R.id.refreshLayout) as SmartRefreshLayout).visibility =
                View.VISIBLE
            (findCachedViewById(R.id.ll_net_error) as RelativeLayout).visibility =
                View.GONE
            (findCachedViewById(R.id.tv_try_again) as TextView).visibility = View.VISIBLE
            requestWeather(isRefresh)
        }
    }

    /**
     * Returns null until initViews has created the adapter.
     */
    fun getDayAdapter(): DayAdapter? {


        return dayAdapter
    }

    /**
     * The label reads as description then value. For example, ("56", label, colour) shows "label
     * 56". The cast needs the chip's background to be a GradientDrawable, and initViews mutates it
     * first so that the colour stays on this page.
     */
    fun setTodayAir(aqiValue: String, aqiDesc: String, color: Int) {
        (findCachedViewById(R.id.tv_today_air) as TextView).text = "$aqiDesc $aqiValue"
        (findCachedViewById(R.id.ll_today_air) as LinearLayout).background.let {
            (it as GradientDrawable).setColor(
                color
            )
        }
    }

    fun setThreeDayTemp(data: String) {
        (findCachedViewById(R.id.tv_three_tem) as TextView).text = data
    }

    /**
     * Works like setTodayAir, but on the third day's chip.
     */
    fun setThreeDayAir(aqiValue: String, aqiDesc: String, color: Int) {
        (findCachedViewById(R.id.tv_three_air) as TextView).text = "$aqiDesc $aqiValue"
        (findCachedViewById(R.id.ll_three_air) as LinearLayout).background.let {
            (it as GradientDrawable).setColor(
                color
            )
        }
    }

    /**
     * Walks the days in order and compares each day's tempDay with the day before. Both tempDay
     * and conditionDay must be non-null. For example, 25, 21 and 22 count one cooling day, since
     * 25−21=4 is 3 or more and 21−22=−1 is not.
     */
    fun showForecast(response: List<DailyForecast>) {
        //比前一天降温 3 度及以上的天数
        var coolingDays = 0
        //白天天气含“雨”的天数
        var rainyDay = 0
        val iterator = response.iterator()
        var last: DailyForecast? = null
        while (iterator.hasNext()) {
            val next = iterator.next()
            // The first day has no previous day, so it can add only to the rain count.
            if (last != null && last.tempDay!!.toInt() - next.tempDay!!.toInt() >= 3) {
                coolingDays++
            }
            if (next.conditionDay!!.contains("雨")) {
                rainyDay++
            }
            last = next
        }
        (findCachedViewById(R.id.tv_temp_jiang) as TextView).text = "${coolingDays}天降温"
        (findCachedViewById(R.id.tv_rain_jiang) as TextView).text = "${rainyDay}天有雨"
    }



    override fun initViews() {
        // Writes true under "isFirst1" every time the views are set up.
        PreferenceStore.put("isFirst1",true)

        // Attaches the status bar handling to the top bar rl_top.
        StatusBarUtils.attach(
            requireActivity(), requireView().findViewById<RelativeLayout>(
                R.id.rl_top
            )
        )

        // The guard keeps a second initViews on the same instance from registering twice.
        // onDestroyView unregisters.
        if (!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this)
        }
        header = Header(5,1)


        // The helper is attached before the adapter is set, and releaseDayList detaches it again.
        header!!.attachToRecyclerView(requireView().findViewById<RecyclerView>(R.id.rv15Day))

        dayAdapter = DayAdapter()
        requireView().findViewById<RecyclerView>(R.id.rv15Day).adapter = dayAdapter
        dayAdapter!!.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                // Every day row opens WeatherActivity with no extras. The tapped position is not
                // used.
                AnkoInternals.internalStartActivity(requireActivity(), WeatherActivity::class.java, arrayOf<Pair<String, Any?>>())
            }
        })
       requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: com.scwang.smartrefresh.layout.api.RefreshLayout) {

                // Called with no argument, so isRefresh is false and no loading dialog appears
                // during a pull.
                updateContentState()
                // Closes the indicator after 2000 ms even if no reply arrives, for example when
                // the network is down and no request is made.
                Handler().postDelayed(FinishRefreshRunnable(refreshLayout), 2000)

            }

            override fun onLoadMore(refreshLayout: com.scwang.smartrefresh.layout.api.RefreshLayout) {

            }
        })

        requireView().findViewById<TextView>(R.id.tv_try_again).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View) {
                // Passing isException true makes the retry show the loading dialog even when the
                // page is not marked visible.
                refreshData(isException = true)
            }
        })

        initData()
        // Each page colours its own air chips, so their shared background state is copied first.
        for (id in intArrayOf(R.id.ll_today_air, R.id.ll_tomorrow_air, R.id.ll_three_air)) {
            // Mutating gives each chip its own drawable state. The setColor calls in the day cards
            // then change only this page's chips.
            findView(id)!!.background.mutate()
        }
    }

    override fun loadData() {
        // The first load counts as a refresh, so the loading dialog appears when the page is
        // visible.
        updateContentState(true)

    }


    /**
     * Holds the layout given to onRefresh. As an inner class it also holds a reference to the
     * fragment until it runs.
     */
    inner class FinishRefreshRunnable(private val refreshLayout: com.scwang.smartrefresh.layout.api.RefreshLayout):
        Runnable {
        override fun run() {
            refreshLayout.finishRefresh()
        }
    }




    private fun addWarning(info: ListItem, iconRes: Int) {
        // The card takes the suggestion's own name. If alerts is null, nothing is added.
        alerts?.add(Alert(info.name, info.status, iconRes, info.desc))
    }

    /**
     * 更新城市天气信息
     */
    private fun updateTodayWeather(
        type: Int,
        iconId: Int,
        weatherRange: String
    ) {
        // The fields are set through safe calls, and the city is saved only when cityInfo exists.
        // With a null cityInfo, nothing is stored.
        cityInfo?.type = type
        cityInfo?.iconId = iconId
        cityInfo?.weatherRange = weatherRange
        if (cityInfo != null) {
            CityInfoHelper.updateCity(cityInfo!!)
        }
    }

    private fun initIndicator() {
        // Clears the old dots and views before rebuilding. The scroll listener added below is
        // added again on each call.
        requireView().findViewById<LinearLayout>(R.id.ly_indicator_container).removeAllViews()
        iconViews.clear()
        requireView().findViewById<RecyclerView>(R.id.rv15Day).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                val itemCount = layoutManager.itemCount
                val lastVisibleItem = layoutManager.findLastVisibleItemPosition()
                StatusBarUtils.init(requireActivity()) { }
                for (i in 0..iconViews.size - 1) {

                    // The range i*5..(i+1)*5 includes both ends. Last visible position 7 lights
                    // dot 1 (5..10), and position 5 falls in both dot 0's and dot 1's ranges, so
                    // both light.
                    if (lastVisibleItem in i * 5..(i + 1) * 5) {
                        iconViews[i].setImageResource(iconResIds[1])
                    } else {
                        iconViews[i].setImageResource(iconResIds[0])
                    }
                }
            }
        })
        // 每5项对应一个指示点
        val size = forecastItems!!.size / 5 + if (forecastItems!!.size % 5 == 0) 0 else 1
        for (i in 0 until size) {
            val iv = ImageView(requireContext())
            iv.setPadding(6, 0, 6, 0)
            // Only the first dot starts as the active one, matching a list that starts scrolled to
            // its first item.
            if (i == 0) {
                iv.setImageResource(iconResIds[1])
            } else {
                iv.setImageResource(iconResIds[0])
            }
            iconViews.add(iv)
            requireView().findViewById<LinearLayout>(R.id.ly_indicator_container).addView(iv)
        }

    }
    /*农历*/

    protected fun updateLunarDate(lastTime: String?) {
        // A missing or empty time hides the whole lunar row.
        if (lastTime == null || lastTime.isEmpty()) {
            requireView().findViewById<RelativeLayout>(R.id.ll_lunarDay).visibility = View.GONE
        } else {
            // toDateParts yields the year, month and day at indexes 0, 1 and 2. The same values
            // feed the lunar lookup and the "月…日" label.
            val times = DateUtils.toDateParts(DateUtils.strToDate(lastTime, "yyyy-MM-dd HH:mm:ss"))
            val lunarData = LunarCalendar.getLunarDate(times[0], times[1], times[2])
            // The lunar date is already computed when this check runs. If tv_lunarDay is absent,
            // the method returns and neither label is set.
            if (view?.findViewById<TextView>(R.id.tv_lunarDay) == null)
                return
            requireView().findViewById<TextView>(R.id.tv_lunarDay).text =
                lunarData[0] + lunarData[1]

            // Shows month and day followed by the formatted time. For example, May 3 shows as
            // "5月3日 " plus formatTime's output.
            requireView().findViewById<TextView>(R.id.tv_update_time).text = "${times[1]}月${times[2]}日 ${DateUtils.formatTime(lastTime)}"
        }
    }

    /**
     * 设置明日天气预报
     */
    fun setTomorrowIcon(resId: Int) {
        requireView().findViewById<ImageView>(R.id.iv_tomorrow_weather).setImageResource(resId)
    }



    fun setTodayTemperature(tem: String) {
        (findView(R.id.tv_today_tem) as TextView).text = tem
    }

    fun setThreeDayWeather(weatherDay: String) {
        (findView(R.id.tv_three_weather) as TextView).text = weatherDay
    }

    fun setTomorrowWeather(weatherDay: String) {
        (findView(R.id.tv_tomorrow_weather) as TextView).text = weatherDay
    }

    fun setTomorrowAir(aqiValue: String, aqiDesc: String, color: Int) {
        (findView(R.id.tv_tomorrow_air) as TextView).text = "$aqiDesc $aqiValue"
        // The cast requires a GradientDrawable background. initViews has already mutated it, so
        // the colour stays on this page.
        val drawable = (findView(R.id.ll_tomorrow_air) as LinearLayout).background as GradientDrawable
        drawable.setColor(color)
    }

    fun setTomorrowTemperature(tem: String) {
        (findView(R.id.tv_tomorrow_tem) as TextView).text = tem
    }

    fun updateAirQuality(aqi: AirQualityData?) {
        // Clears the list first, so each reply shows exactly six rows: PM2.5, PM10, SO2, NO2, O3
        // and CO.
        items.clear()
        // Each reading is parsed as a Double and then truncated to Int. An empty or missing
        // reading becomes 0, so "35.8" gives 35 and a null aqi gives 0 for every pollutant.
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
        // The rows are drawn only after all six entries are in place.
        showAirItems()
    }


    fun updateAirChips(aqiForecast: List<ForecastItem>) {
        // The day cards read AQI entries 1 to 3 only from a forecast of 5 or more days; with fewer
        // their air chips are hidden.
        val visibility = if (aqiForecast.size >= 5) View.VISIBLE else View.GONE
        for (id in intArrayOf(R.id.ll_today_air, R.id.ll_tomorrow_air, R.id.ll_three_air)) {
            // findView must return each chip, because the !! throws if one is missing from the
            // layout.
            findView(id)!!.visibility = visibility
        }
    }

    fun setTodayWeatherText(s: String) {
        //今日天气
        requireView().findViewById<TextView>(R.id.tv_today_weather).setText(s)
    }

    fun setThreeWeatherIcon(iconRes: Int) {
        requireView().findViewById<ImageView>(R.id.iv_three_weather).setImageResource(iconRes)
    }

    fun setTodayWeatherIcon(iconRes: Int) {
        requireView().findViewById<ImageView>(R.id.iv_today_weather).setImageResource(iconRes)
    }

    fun initHourlyView() {
        val hourItems = ArrayList<HourlyItem>()
        // Needs hourlyList to be built first. The observer calls this method only right after
        // filling it.
        for (item in hourlyList!!) {
            val h = HourlyItem()
            h.weather = item.weather
            h.icon=WeatherIcons.getIconRes(item.weatherIcon)
            // The Double temperature is truncated, so 23.7 shows as 23.
            h.temperature = item.tem.toInt()
            h.tempStamp = item.time
            // windLevel must be a non-null integer string. A null throws at the !!, and a
            // non-integer throws NumberFormatException.
            h.windLevel = item.windLevel!!.toInt()
            hourItems.add(h)
        }
        // Links the scroll container to the 24-hour view before the items are set.
        requireView().findViewById<HourlyScrollView>(R.id.indexHorizontalScrollView).setToday24HourView(
            requireView().findViewById(R.id.today24Hour)
        )
        requireView().findViewById<HourlyListView>(R.id.today24Hour).setHourItems(hourItems)
    }

    fun initLiveIndexList() {
        // Shows the cards in four columns. A fresh layout manager and adapter are installed on
        // every call.
        val layoutManager  = GridLayoutManager(this.context, 4, RecyclerView.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.rcv_live_index).layoutManager = layoutManager
        val indexAdapter = LiveIndexAdapter()
        requireView().findViewById<RecyclerView>(R.id.rcv_live_index).adapter = indexAdapter
        indexAdapter.setList(alerts)
        indexAdapter.setOnItemClickListener(object :
            ItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                val activity = requireActivity()
                //加载弹窗;
                val place = if (!TextUtils.isEmpty(queryArea)) {
                    queryArea
                } else if (!TextUtils.isEmpty(queryCity)) {
                    queryCity
                } else {
                    queryProvince
                }

                // Reads the alerts list current at tap time. After the live index loop, that is
                // the last group built.
                val item = alerts?.get(position)
                val dailyForecasts = forecast?.forecastsDaily?.dailyForecasts

                // The dialog gets the air forecast of the latest reply, or null if no reply has
                // set airQuality.
                val forecasts = airQuality?.forecast
                WeatherDetailDialog(activity, place, item, dailyForecasts, forecasts).show()

            }
        })
    }

    override fun createViewModel(): WeatherViewModel = getViewModel()

    override fun getLayoutId(): Int = 2131427393

    fun setLoading(loading: Boolean) {
        // true once a reply has filled the page: the pull-to-refresh indicator closes.
        if (loading) refreshLayout.finishRefresh()
    }

    fun refreshData(isException: Boolean = false) {
        // A retry after an error (isException) shows the loading dialog as a refresh of the visible
        // page does; without a view there is nothing to refresh.
        if (view != null) updateContentState(isException || isPageVisible)
    }

    fun setSubtitle(s: String?) {
        (findView(R.id.tv_alarm) as TextView).text = s
    }

    /**
     * Reads cityInfo afresh on every call, so the caching step sees the current value each time.
     */
    private fun locationInfo() = cityInfo

    /**
     * 当前空气质量：AQI 数值与等级
     */
    private fun setCurrentAqi(aqi: AirQualityData?) {
        currentAqi = aqi
        // The AQI is parsed with toIntOrNull. A null or non-numeric value leaves the label empty,
        // and "56" shows "空气" followed by its level name and then 56.
        val value = aqi?.value?.toIntOrNull()
        (findView(R.id.tv_aqi) as TextView).text = if (value == null) "" else "空气${AqiLevels.levelName(value)} $value"
    }

    /**
     * 空气质量：六项污染物各一行
     */
    private fun showAirItems() {
        val container = findView(R.id.ll_air_items) as LinearLayout
        // Old rows are removed first, so the container always matches the current items list.
        container.removeAllViews()
        for (item in items) {
            val row = TextView(requireContext())
            row.setTextColor(Color.WHITE)
            // Each row joins name, description, value and level. For example, a PM2.5 reading of
            // 35 shows "PM2.5 细颗粒物  35" followed by its level.
            row.text = "${item.name} ${item.desc}  ${item.value}  ${item.level}"
            container.addView(row)
        }
    }

    private fun releaseDayList() {
        // The dots and the snap helper belong to the view that is gone.
        iconViews.clear()
        header?.attachToRecyclerView(null)
    }
}
