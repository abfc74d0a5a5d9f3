/*
 * Drives a weather home screen. It reads the saved location, chooses which panel to show from
 * network availability and whether a location exists, and asks the view model for weather data. It
 * then renders current conditions, a forecast list, and temperature and rain summaries with
 * charts. A manual location refresh runs through the title click: startLocating shows a loading
 * dialog, registers locationObserver and restarts location, and the observer saves the result,
 * re-renders and unregisters itself. Returns from the system location settings (request code 999)
 * and the app details page (1000) resume that flow in onActivityResult. View lookups go through a
 * per-fragment cache that must be cleared when the view is destroyed.
 */
package com.cyronia.oefgvc.city

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import android.net.Uri
import android.provider.Settings
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.model.bean.DailyForecast
import com.model.bean.LocationInfo
import com.model.bean.WeatherData
import com.dornenex.feedback.WeatherViewModel
import com.widget.chart.LineChartView
import com.widget.chart.MoonSunView
import com.widget.chart.RainChartView
import com.cyronia.oefgvc.city.CityListActivity as ForecastListActivity
import com.weather.app.base.BaseFragment2
import com.weather.ui.home.adapter.ForecastAdapter
import com.weatherapp.ui.city.dialog.LocationSettingsDialog as LocationServiceDialog
import com.ys.weather.reflectmoon.R
import app.dialog.common.ConfirmDialog as LocationPermissionDialog
import app.location.service.client.locationutil.LocationUtils as LocationObservable
import com.weather.base.module.location.LocationStore
import common.lib.core.module.service.WeatherIcons
import app.ui.temperature.BaseDialog as LoadingDialog
import aqi.common.util.levels.AqiLevels
import com.common.utils.ClickHelper as ClickUtils
import com.common.utils.date.DateUtils
import app.RouteBuilder.library.internal.log.Logger as LogUtils
import com.common.utils.NetworkUtils
import com.common.utils.PreferenceStore as SpUtils
import common.util.core.StatusBarUtils
import com.common.utils.ToastUtils
import java.util.Observable
import java.util.Observer
import kotlin.math.min
import org.koin.androidx.viewmodel.ext.android.getViewModel

/**
 * The base class is parameterized with WeatherViewModel; getViewModel supplies the instance that
 * observeWeather and requestWeather reach through mViewModel.
 */
class WeatherHomeFragment : BaseFragment2<WeatherViewModel>() {

    /**
     * A new dialog is created on each startLocating call. It is dismissed on pause, on a failed
     * location result, and whenever the weather LiveData emits.
     */
    var loadingDialog: LoadingDialog? = null
    /**
     * Local copy of LocationStore's location. It is reread in initView, in refreshLocationUi and
     * after a successful fix; null means no location has been stored.
     */
    var location: LocationInfo? = null

    /**
     * Handles one location result per startLocating call: state 1 is success and any other value
     * is failure. Either way it unregisters itself at the end, so a later fix only reaches it
     * after startLocating registers it again.
     */
    val locationObserver = object : Observer {
        override fun update(observable: Observable?, arg: Any?) {
            // The cast assumes every notification comes from the LocationObservable instance; any
            // other Observable would throw ClassCastException here.
            val locationResult = (observable as LocationObservable).locationResult
            val state = locationResult.state
            if (state != 1) {
                // Only the failure branch closes the dialog. On success it stays up until
                // observeWeather receives a response or onPause dismisses it.
                loadingDialog?.let {
                    if (it.isShowing) {
                        it.dismiss()
                    }
                }
                ToastUtils.show("定位失败，请稍后再试！")
            } else {
                LogUtils.log("=============")
                // Saving first and reading back through LocationStore keeps the field in the
                // stored form, which refreshLocationUi also rereads before it decides the panel
                // and requests weather.
                LocationStore.save(locationResult)
                location = LocationStore.getLocation()
                refreshLocationUi()
            }
            LocationObservable.instance.deleteObserver(this)
        }
    }
    /**
     * Maps a view id to its looked-up view. It is created lazily on first lookup and emptied in
     * onDestroyView.
     */
    var viewCache: HashMap<Int, View?>? = null
    
    /**
     * Returns null while the fragment has no view, and that null is not cached. A cached null
     * counts as a miss, so an id absent from the layout is searched again on every call.
     */
    fun findCachedView(id: Int): View? {
        val cache = viewCache ?: HashMap<Int, View?>().also { viewCache = it }
        var view = cache[id]
        if (view == null) {
            val root = this.view ?: return null
            view = root.findViewById<View>(id)
            cache[id] = view
        }
        return view
    }
    
    /**
     * Must run when the view is destroyed; otherwise cached entries would still point into the old
     * hierarchy after the view is recreated.
     */
    fun clearViewCache() {
        viewCache?.clear()
    }

    /**
     * Resumes the location flow after a settings screen. Code 999 comes from
     * showLocationServiceDialog and 1000 from openAppSettings.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Back from location settings: nothing happens if GPS is still off. If GPS is on but a
        // permission is missing, the app-settings prompt comes next.
        if (requestCode == 999) {
            if (isGpsEnabled()) {
                // 检查权限是否已经获取
                if (hasLocationPermission()) {
                    // 开始定位
                    startLocating()
                } else {
                    // 显示权限请求弹框
                    showLocationSettingsDialog()
                }
            }
        } else if (requestCode == 1000) {
            // Back from app details: locating starts only if all three permissions are now
            // granted; otherwise nothing further is shown.
            if (hasLocationPermission()) {
                // 开始定位
                startLocating()
            }
        }
    }

    /**
     * Re-rendering on show picks up a location saved while hidden, and requests weather again when
     * the network is up.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            refreshLocationUi()
        }
    }

    /**
     * A location or weather result that arrives after pause still runs its handler, but finds the
     * dialog already closed.
     */
    override fun onPause() {
        super.onPause()
        loadingDialog?.let {
            if (it.isShowing) {
                it.dismiss()
            }
        }
    }

    override fun getLayoutId(): Int {
        return 2131427395
    }

    /**
     * Resolves the view model through Koin's fragment-scoped getViewModel extension.
     */
    override fun getViewModel(): WeatherViewModel {
        return getViewModel(WeatherViewModel::class)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
        // A result still on its way must not reach the destroyed view.
        LocationObservable.instance.deleteObserver(locationObserver)
    }

    override fun initData() {}

    /**
     * Initial render: it sets the preference flag, loads the stored location and hands the title
     * bar to StatusBarUtils. refreshLocationUi then picks the visible panel and may fire the first
     * weather request.
     */
    override fun initView() {
        SpUtils.put("isFirst2", true)
        location = LocationStore.getLocation()
        StatusBarUtils.attach(requireActivity(), findCachedView(R.id.rl_title) as RelativeLayout)
        refreshLocationUi()

        // The title is enabled only when no location is stored. If everything is ready it locates.
        // With network and GPS on, the only missing piece is permission, so it offers app
        // settings. With network but GPS off, it offers location settings. Without network it
        // shows a toast.
        ClickUtils.bindClick(findCachedView(R.id.tv_title) as TextView, object : ClickUtils.OnClickListener {
            override fun onClick() {
                if (isLocationReady()) {
                    startLocating()
                } else if (NetworkUtils.isNetworkAvailable()) {
                    if (isGpsEnabled()) {
                        showLocationSettingsDialog()
                    } else {
                        showLocationServiceDialog()
                    }
                } else {
                    ToastUtils.show("请连接网络")
                }
            }
        })

        // Retry only re-renders from the stored location; it does not start a new fix.
        ClickUtils.bindClick(findCachedView(R.id.tv_try_again) as TextView, object : ClickUtils.OnClickListener {
            override fun onClick() {
                refreshLocationUi()
            }
        })
    }

    override fun onResume() {
        super.onResume()
    }

    @SuppressLint("SetTextI18n")
    fun updateSunMoonView(dailyForecast: DailyForecast) {
        (findCachedView(R.id.todayMoonSunView) as MoonSunView).setMoonSun(dailyForecast)
    }
    /**
     * Counts days whose daytime condition text contains the rain character, shows the count in two
     * labels, and binds the first label to open those days. The rain chart appears only with 8 or
     * more days. Example: 15 days with 4 rainy gives "4" in both labels, and a click opens 4
     * entries; 7 days hides the chart.
     */
    @SuppressLint("SetTextI18n")
    fun updateRainStats(forecastList: List<DailyForecast>) {
        val sortedForecastList = ArrayList<DailyForecast>()
        val rainyDays: MutableList<DailyForecast> = ArrayList()
        sortedForecastList.addAll(forecastList)
        // Sorting a copy leaves the caller's list in place, since the same list also feeds
        // updateTempStats and showForecastList. The order is DailyForecast's own compareTo.
        sortedForecastList.sort()

        var rainDayCount = 0

        for (dailyForecast in sortedForecastList) {
            // A null conditionDay throws here; the exception reaches observeWeather's catch, which
            // shows the service error toast.
            if (dailyForecast.conditionDay!!.contains("雨")) {
                rainyDays.add(dailyForecast)
                rainDayCount++
            }

        }

        (findCachedView(R.id.tv_sumday_rain) as TextView).text = "${rainDayCount}天有雨"

        (findCachedView(R.id.tv_sumday_rain_2) as TextView).text = "${rainDayCount}"

        // The listener captures this call's count and list; with zero rainy days a click does
        // nothing.
        ClickUtils.bindClick(findCachedView(R.id.tv_sumday_rain) as TextView, object : ClickUtils.OnClickListener {
            override fun onClick() {
                if (rainDayCount != 0) {
                    ForecastListActivity.start(requireActivity(), rainyDays)
                }
            }
        })
        // Fewer than 8 days hides the chart rather than drawing a partial one.
        if (sortedForecastList.size < 8){
            findCachedView(R.id.linechartrainview)!!.visibility = View.GONE
        }else{
            findCachedView(R.id.linechartrainview)!!.visibility = View.VISIBLE
            (findCachedView(R.id.linechartrainview) as RainChartView).setData(sortedForecastList)
        }
    }

    /**
     * Counts days whose daytime temperature is at least 3 below the previous day's, and finds the
     * lowest of each day's day and night temperatures with its date. Example: day temperatures 20,
     * 16, 15, 11 drop by 4, 1, 4, so the count is 2 (second and fourth days).
     */
    @SuppressLint("SetTextI18n")
    fun updateTempStats(forecastList: List<DailyForecast>) {
        val sortedForecastList = ArrayList<DailyForecast>()
        sortedForecastList.addAll(forecastList)
        sortedForecastList.sort()
        val tempDropDays: MutableList<DailyForecast> = ArrayList()

        var countTempDropOver3 = 0
        var minTemp = 0
        var minTempPredictDate = ""
        var previousDay: DailyForecast? = null

        for (dailyForecast in forecastList) {
            if (previousDay == null) {
                // The first day seeds the minimum and its date; the date is reformatted from
                // yyyy-MM-dd to a month-day pattern.
                minTemp = min(dailyForecast.tempDay!!.toInt(), dailyForecast.tempNight!!.toInt())
                minTempPredictDate = DateUtils.dateToStr(
                    DateUtils.strToDate(dailyForecast.predictDate, "yyyy-MM-dd"), "MM月dd日"
                )
            } else {
                // A positive value means today's daytime temperature is cooler than yesterday's; a
                // rise gives a negative value and never counts.
                val tempDropToday = previousDay.tempDay!!.toInt() - dailyForecast.tempDay!!.toInt()
                if (tempDropToday >= 3) {
                    tempDropDays.add(dailyForecast)
                    countTempDropOver3++
                }
                val currentMinTemp = min(dailyForecast.tempDay!!.toInt(), dailyForecast.tempNight!!.toInt())
                // The comparison is strict, so a tie keeps the earlier date. Example: a minimum of
                // 5 on day one and 5 again later still reports day one.
                if (minTemp - currentMinTemp > 0) {
                    minTemp = currentMinTemp
                    minTempPredictDate = DateUtils.dateToStr(
                        DateUtils.strToDate(dailyForecast.predictDate, "yyyy-MM-dd"), "MM月dd日"
                    )
                }
            }
            previousDay = dailyForecast

        }

        (findCachedView(R.id.tv_sumday) as TextView).text = "${countTempDropOver3}天降温"
        (findCachedView(R.id.tv_sumday_2) as TextView).text = "${countTempDropOver3}"
        (findCachedView(R.id.tv_min_time) as TextView).text = "最低温将于$minTempPredictDate"+"前后出现"
        // Same pattern as the rain label: this call's drop list and count are captured, and zero
        // makes the click inert.
        ClickUtils.bindClick(findCachedView(R.id.tv_sumday) as TextView, object : ClickUtils.OnClickListener {
            override fun onClick() {
                if (countTempDropOver3 != 0) {
                    ForecastListActivity.start(requireActivity(), tempDropDays)
                }
            }
        })
        // The threshold is checked on the sorted copy, which has the same size as the input.
        if (sortedForecastList.size < 8){
            findCachedView(R.id.linechartview)!!.visibility = View.GONE
        }else{
            findCachedView(R.id.linechartview)!!.visibility = View.VISIBLE
            (findCachedView(R.id.linechartview) as LineChartView).setData(sortedForecastList)
        }
    }



    /**
     * Each emission first dismisses the loading dialog. Null is ignored, an Exception value shows
     * a toast, and only WeatherData from the one handled provider is rendered; any other provider
     * leaves the screen unchanged.
     */
    override fun observeWeather() {
        mViewModel.weatherData.observe(this, androidx.lifecycle.Observer { response ->
            try {
                loadingDialog?.dismiss()
                if (response == null) {
                    return@Observer
                }

                if (response is Exception) {
                    ToastUtils.show("服务异常，请稍后重试")
                } else if (response is WeatherData) {
                    val weatherData = response
                    when (weatherData.weatherProvider) {
                        "moji" -> {
                            // Missing provider data ends the handler quietly, with the previous
                            // values still shown.
                            val moji = weatherData.mojiData ?: return@Observer
                            (findCachedView(R.id.iv_weather_icon) as ImageView).setImageResource(
                                WeatherIcons.getIconRes(Integer.parseInt(moji.condition?.icon!!))
                            )
                            (findCachedView(R.id.tv_condition) as TextView).text = moji.condition!!.condition + " | " + moji.condition!!.tips
                            (findCachedView(R.id.tv_temp) as TextView).text = moji.condition?.temp + "°"
                            // The AQI value string is passed as is, mapped to a color, and parsed
                            // to an int for the level name; a non-numeric value throws into the
                            // catch.
                            showAirQuality(
                                moji.aqi?.value!!,
                                AqiLevels.color(moji.aqi?.value!!),
                                AqiLevels.levelName(
                                    Integer.parseInt(moji.aqi?.value!!), 1
                                )
                            )

                            (findCachedView(R.id.tv_wind_level) as TextView).text = "${moji.condition!!.windLevel}级"
                            (findCachedView(R.id.tv_wind_dir) as TextView).text = moji.condition!!.windDir.toString()
                            (findCachedView(R.id.tv_humidity) as TextView).text = "${moji.condition!!.humidity}%"
                            (findCachedView(R.id.tv_sunrise_time) as TextView).text = DateUtils.dateToStr(
                                DateUtils.strToDate(
                                    moji.condition?.sunRise, "yyyy-MM-dd HH:mm:ss"
                                ), "HH:mm"
                            )
                            (findCachedView(R.id.tv_sunset_time) as TextView).text = DateUtils.dateToStr(
                                DateUtils.strToDate(
                                    moji.condition?.sunSet, "yyyy-MM-dd HH:mm:ss"
                                ), "HH:mm"
                            )
                            (findCachedView(R.id.tv_pressure) as TextView).text = moji.condition?.pressure + "hPa"
                            // Prefers the status of any live-index item with code 21 across all
                            // groups, and the last match wins. If none is found, it falls back to
                            // the condition's uvi with the level suffix.
                            var uvLevelStr = ""
                            val liveIndex = moji.liveIndex
                            if (liveIndex != null && liveIndex.isNotEmpty()) {
                                for ((_, value) in liveIndex) {
                                    if (value.isNotEmpty()) {
                                        for (listItem in value) {
                                            if (listItem.code == 21) {
                                                uvLevelStr = listItem.status!!
                                            }
                                        }
                                    }
                                }
                            }
                            if (uvLevelStr.length == 0) {
                                uvLevelStr = moji.condition!!.uvi.toString() + '级'
                            }
                            (findCachedView(R.id.tv_uvi) as TextView).text = uvLevelStr
                            // Each consumer copies or reads without reordering, so the same list
                            // can go to all three. updateSunMoonView needs at least two entries;
                            // with fewer the index throws into the catch.
                            val list = moji.forecast!! as MutableList<DailyForecast>
                            showForecastList(list)
                            updateTempStats(list)
                            updateRainStats(list)
                            updateSunMoonView(moji.forecast!![1])
                        }
                        else -> {}
                    }
                }
            } catch (exception: Exception) {
                // Any parse failure, null assertion, bad cast or index error lands here. Views
                // already updated before the failure keep their new values.
                loadingDialog?.dismiss()
                ToastUtils.show("服务异常，请稍后重试")
            }
        })
    }

    /**
     * 开始定位
     */
    fun startLocating() {
        // An already showing dialog is closed before being replaced, so only the newest one stays
        // referenced.
        loadingDialog?.let {
            if (it.isShowing) {
                it.dismiss()
            }
        }
        loadingDialog = LoadingDialog(
            requireActivity()
        )
        loadingDialog?.show()
        // The observer is registered before the restart so a result delivered by the restart has a
        // listener to reach.
        LocationObservable.instance.registerObserver(locationObserver)
        LocationObservable.instance.restartLocation()
    }

    /**
     * 检查是否有定位权限
     */
    fun hasLocationPermission(): Boolean {
        // True only when all three location permissions are granted; one denial makes it false.
        return hasAllPermissions(
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS
        )
    }

    /**
     * 检查是否有多项权限
     */
    fun hasAllPermissions(vararg permissions: String): Boolean {
        // Returns false at the first denied permission without checking the rest; with no
        // arguments it returns true.
        for (permission in permissions) {
            if (isPermissionDenied(permission)) {
                return false
            }
        }
        return true
    }

    /**
     * 判断权限是否已经被拒绝
     */
    fun isPermissionDenied(permission: String): Boolean {
        // Equality with PERMISSION_DENIED is the test, the only other result of
        // checkSelfPermission being PERMISSION_GRANTED.
        return ContextCompat.checkSelfPermission(
            requireContext(),
            permission
        ) == PackageManager.PERMISSION_DENIED
    }

    /**
     * 打开应用权限设置
     */
    fun openAppSettings() {
        // Opens this app's system details page through a package URI; the return arrives in
        // onActivityResult as code 1000.
        val request = Intent()
        request.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
        request.data = Uri.fromParts("package", requireActivity().packageName, null)
        startActivityForResult(request, 1000)
    }

    /**
     * 获取Gps服务开关状态
     */
    fun isGpsEnabled(): Boolean {
        // Only the GPS provider is checked; network-based location being on does not count.
        val locationManager = requireActivity().getSystemService(Context.LOCATION_SERVICE) as LocationManager
        return locationManager.isProviderEnabled(
            LocationManager.GPS_PROVIDER
        )
    }

    /**
     * 判断是否可以开始定位
     */
    fun isLocationReady(): Boolean {
        // All three must hold: network, GPS and permissions. The title click relies on this order
        // to tell which one is missing.
        return NetworkUtils.isNetworkAvailable() && isGpsEnabled() && hasLocationPermission()
    }

    /**
     * Confirming leads to app settings; the dialog is built with argument 3 and has no cancel
     * handling here.
     */
    fun showLocationSettingsDialog() {
        val dialog = LocationPermissionDialog(requireActivity(), 3)
        dialog.setOnConfirmListener(object : LocationPermissionDialog.OnConfirmListener {
            override fun onConfirm() {
                // 设置
                openAppSettings()
            }
        })
        dialog.show()
    }

    /**
     * Confirming opens the system location source settings with code 999; cancelling does nothing.
     */
    fun showLocationServiceDialog() {
        val locationServiceDialog = LocationServiceDialog()
        locationServiceDialog.setListener(object : LocationServiceDialog.Listener {
            override fun onConfirm() {
                val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                startActivityForResult(intent, 999)
            }

            override fun onCancel() {}
        })
        locationServiceDialog.show(requireActivity().supportFragmentManager, "")
    }

    fun showAirQuality(aqiValue: String, aqiColor: Int, aqiText: String){

    }

    /**
     * Sends a form-encoded request with province, city and area in insertion order; null fields
     * become empty strings. It relies on location being non-null, which refreshLocationUi checks
     * before calling.
     */
    fun requestWeather() {
        val headers: MutableMap<String, Any> = LinkedHashMap()
        headers["Content-Type"] = "application/x-www-form-urlencoded"
        val params: MutableMap<String, Any> = LinkedHashMap()
        params["province"] = location!!.province ?: ""
        params["city"] = location!!.city ?: ""
        params["area"] = location!!.district ?: ""
        mViewModel.requestWeather(headers, params)
    }

    @SuppressLint("SetTextI18n")
    fun refreshLocationUi() {
        location =
            LocationStore.getLocation()
        if (NetworkUtils.isNetworkAvailable()) {
            if (location != null) {
                // Disabling the title once a location exists stops the click handler from starting
                // a new fix.
                findCachedView(R.id.tv_title)!!.isEnabled =  false
                (findCachedView(
                    R.id.tv_title
                ) as TextView).text = if (!location!!.district.isNullOrEmpty()) {
                    // The name falls back from district to city to province, and to an empty
                    // string if all are missing.
                    location!!.district
                } else if (!location!!.city.isNullOrEmpty()) {
                    location!!.city
                } else {
                    location!!.province ?: ""
                }
                findCachedView(R.id.iv_loca_icon)!!.visibility = View.GONE
                findCachedView(R.id.rl_fail)!!.visibility = View.GONE
                findCachedView(R.id.sl_suc)!!.visibility = View.VISIBLE
                findCachedView(R.id.rl_network_fail)!!.visibility =
                    View.GONE
                requestWeather()
            } else {
                findCachedView(R.id.tv_title)!!.isEnabled = true
                (findCachedView(R.id.tv_title) as TextView).text = "位置获取失败"
                findCachedView(R.id.iv_loca_icon)!!.visibility = View.VISIBLE
                findCachedView(R.id.rl_fail)!!.visibility = View.VISIBLE
                findCachedView(R.id.sl_suc)!!.visibility = View.GONE
                findCachedView(R.id.rl_network_fail)!!.visibility =
                    View.GONE
            }
        } else if (location != null) {
            findCachedView(R.id.tv_title)!!.isEnabled = false
            (findCachedView(
                R.id.tv_title
            ) as TextView).text = if (!location!!.district.isNullOrEmpty()) {
                location!!.district
            } else if (!location!!.city.isNullOrEmpty()) {
                location!!.city
            } else {
                location!!.province ?: ""
            }
            findCachedView(R.id.iv_loca_icon)!!.visibility = View.GONE
            findCachedView(R.id.rl_fail)!!.visibility = View.GONE
            findCachedView(R.id.sl_suc)!!.visibility = View.GONE
            findCachedView(R.id.rl_network_fail)!!.visibility =
                View.VISIBLE
            ToastUtils.show("网络不可用")
        } else {
            findCachedView(R.id.tv_title)!!.isEnabled = true
            (findCachedView(R.id.tv_title) as TextView).text = "位置获取失败"
            findCachedView(R.id.iv_loca_icon)!!.visibility = View.VISIBLE
            findCachedView(R.id.rl_fail)!!.visibility = View.VISIBLE
            findCachedView(R.id.sl_suc)!!.visibility = View.GONE
            findCachedView(R.id.rl_network_fail)!!.visibility =
                View.GONE
        }
    }

    /**
     * Refills the field list, sorts it, sets DateUtils' base date from the first entry's update
     * time and marks that entry selected, then builds a fresh adapter. An empty list throws at
     * index 0, which observeWeather catches.
     */
    @SuppressLint("SetTextI18n")
    fun showForecastList(forecast: List<DailyForecast>) {
        this.forecastList.clear()
        this.forecastList.addAll(forecast)
        forecastList.sort()
        DateUtils.setBaseDate(DateUtils.strToDate(forecastList[0].updatetime, "yyyy-MM-dd HH:mm:ss"))
        // This marks the shared DailyForecast object, which is the same instance held in the
        // response's forecast list.
        forecastList[0].isSelected = true
        val weatherAdapter: BaseQuickAdapter<DailyForecast, BaseViewHolder> = ForecastAdapter()
        (findCachedView(R.id.recyclerView) as RecyclerView).adapter = weatherAdapter
        weatherAdapter.setList(forecastList)
        weatherAdapter.setOnItemClickListener(SingleSelectClickListener)
    }

    /**
     * Adapter backing list, refilled in place by showForecastList with the response's own
     * DailyForecast objects.
     */
    val forecastList = ArrayList<DailyForecast>()
}
