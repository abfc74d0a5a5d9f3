/*
 * Shows weather for the location held in LocationStore. On setup it reads that location, picks
 * which of the title, failure, network-failure and content panels are visible and, when online
 * with a location, asks the view model for weather by province, city and district. Tapping the
 * title either starts a one-shot location request or sends the user to GPS or app-permission
 * settings, whose returns arrive in onActivityResult under request codes 999 and 1000. A saved
 * location result leads back into the same refresh. Weather values reach loadWeatherData through
 * the view model's weatherData observer, which fills current conditions and hands the forecast
 * list to the list, temperature, rain and sun/moon views.
 */
package com.cyronia.oefgvc.city

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.common.utils.ClickHelper
import app.RouteBuilder.library.internal.log.Logger as Log
import aqi.common.util.levels.AqiLevels as NumberUtils
import com.common.utils.PreferenceStore
import com.common.utils.NetworkUtils
import common.util.core.StatusBarUtils
import com.common.utils.date.DateUtils
import com.common.utils.showToast
import app.ui.temperature.BaseDialog as LoadingDialog
import app.location.service.client.locationutil.LocationUtils as LocationHelper
import com.weather.base.module.location.LocationStore
import aqi.common.util.levels.AqiLevels.levelName as getAirLevel
import common.lib.core.module.service.WeatherIcons.getIconRes as getWeatherIcon
import com.model.bean.DailyForecast
import com.model.bean.LocationInfo
import com.model.bean.LocationResult
import com.model.bean.WeatherData
import com.dornenex.feedback.WeatherViewModel
import com.widget.chart.LineChartView
import com.widget.chart.MoonSunView
import com.widget.chart.RainChartView
import com.weather.app.base.BaseCityActivity
import com.weather.ui.home.adapter.ForecastAdapter
import com.weatherapp.ui.city.dialog.LocationSettingsDialog
import app.dialog.common.ConfirmDialog as PermissionDialog
import com.ys.weather.reflectmoon.R

import org.koin.androidx.viewmodel.ext.android.getViewModel

import java.util.ArrayList
import java.util.Date
import java.util.Observable
import java.util.Observer

class WeatherActivity : BaseCityActivity<WeatherViewModel>() {

    /**
     * Last location read from LocationStore; null means no location is known and selects the
     * failure layout. refreshLocationViews re-reads it every time, so the store, not this field,
     * decides what is shown.
     */
    private var currentLocation: LocationInfo? = null

    /**
     * Sorted copy of the latest forecast backing the forecast RecyclerView; it is cleared and
     * refilled on each weather result, so row selection flags live on these items.
     */
    private var dailyForecasts = mutableListOf<DailyForecast>()

    override fun getLayoutId(): Int = R.layout.activity_weather

    /**
     * Loading dialog for a pending location fix; a new instance is made on each startLocating, and
     * it is dismissed on failure, on pause, or when any weather emission is observed.
     */
    private var loadingDialog: LoadingDialog?= null

    /**
     * Lazily created id-to-view map for findCachedView; an id whose lookup gave null is stored as
     * null and looked up again on the next call.
     */
    private var viewCache: HashMap<Int, View?>? = null

    override fun setupViews(savedInstanceState: Bundle?) {
        // These four flags are only written in this class, never read here.
        PreferenceStore.put("isFirst2",true)
        PreferenceStore.put("isFirst",true)
        PreferenceStore.put("isFirst1",true)
        PreferenceStore.put("isWeather_Native",true)
        currentLocation = LocationStore.getLocation()
        StatusBarUtils.attach(this, findCachedView<RelativeLayout>(R.id.rl_title))
        // Sets the first panel state; when online with a stored location this also sends the first
        // weather request.
        refreshLocationViews()

        ClickHelper.bindClick(findCachedView<TextView>(R.id.tv_title), object : ClickHelper.OnClickListener {
            override fun onClick() {
                // canLocate needs network, GPS and permissions together. If it fails while online,
                // GPS being on leaves permissions as the missing piece, so the app-settings dialog
                // is shown; otherwise the location-settings dialog. Offline only a toast appears.
                if (canLocate()) {
                    startLocating()
                } else if (NetworkUtils.isNetworkAvailable()) {
                    if (isGpsEnabled()) {
                        showPermissionDialog()
                    } else {
                        showLocationSettingsDialog()
                    }
                } else {
                    showToast("请连接网络")
                }
            }
        })
        // Retry only re-reads the stored location and redraws; it never starts a new location fix.
        ClickHelper.bindClick(findCachedView<TextView>(R.id.tv_try_again), object : ClickHelper.OnClickListener {
            override fun onClick() {
                refreshLocationViews()
            }
        })

        ClickHelper.bindClick(findCachedView<ImageView>(R.id.iv_back), object : ClickHelper.OnClickListener {
            override fun onClick() {
                finish()
            }
        })
    }

    private fun startLocating(){
        // A dialog still showing from an earlier attempt is dismissed before its reference is
        // replaced, so it cannot be left on screen without a handle.
        loadingDialog?.let {
            if(it.isShowing){
                it.dismiss()
            }
        }

        loadingDialog = LoadingDialog(this)
        loadingDialog!!.show()

        // The observer is registered before the request starts, so a result delivered during
        // restartLocation is not missed.
        LocationHelper.instance.registerObserver(locationObserver)
        LocationHelper.instance.restartLocation()
    }
    /**
     * One observer instance, so the register in startLocating and the deletes in update and
     * onDestroy all refer to the same object.
     */
    private val locationObserver = object : Observer{
        override fun update(o: Observable?, arg: Any?) {
            // The cast expects the notifier to be the LocationHelper; a state of 1 is the only
            // value taken as success.
            val result: LocationResult = (o as LocationHelper).locationResult
            if (result.state != 1) {
                loadingDialog?.let {
                    if(it.isShowing){
                        it.dismiss()
                    }
                }
                showToast("定位失败，请稍后再试！")
            } else {
                Log.log("=============")
                // The result is saved first and read back, so currentLocation always has the shape
                // LocationStore returns.
                LocationStore.save(result)
                currentLocation = LocationStore.getLocation()
                refreshLocationViews()
            }
            // Removing itself after the first update makes each startLocating call one-shot; the
            // next tap registers it again.
            LocationHelper.instance.deleteObserver(this)
        }

    }

    /**
     * Three states: online with a location shows content and requests weather; offline with a
     * location keeps the title but shows the network-failure panel and a toast; no location,
     * online or not, shows the failure panel and enables the title for a new attempt.
     */
    private fun refreshLocationViews() {
        currentLocation = LocationStore.getLocation()
        if (NetworkUtils.isNetworkAvailable()) {
            if (currentLocation != null) {
                findCachedView<TextView>(R.id.tv_title).isEnabled = false
                // 标题优先显示区县，其次城市，最后省份
                findCachedView<TextView>(R.id.tv_title).text =
                    if (!currentLocation!!.district.isNullOrEmpty()) {
                        currentLocation!!.district
                    } else if (!currentLocation!!.city.isNullOrEmpty()) {
                        currentLocation!!.city
                    } else {
                        // Example: empty district, empty city and null province give an empty
                        // title.
                        currentLocation!!.province ?: ""
                    }
                findCachedView<ImageView>(R.id.iv_loca_icon).visibility = View.GONE
                findCachedView<RelativeLayout>(R.id.rl_fail).visibility = View.GONE
                findCachedView<ScrollView>(R.id.sl_suc).visibility = View.VISIBLE
                findCachedView<RelativeLayout>(R.id.rl_network_fail).visibility = View.GONE
                // Only this branch requests weather, so nothing is sent while offline.
                requestWeatherByArea()
            } else {
                findCachedView<TextView>(R.id.tv_title).isEnabled = true
                findCachedView<TextView>(R.id.tv_title).text = "位置获取失败"
                findCachedView<ImageView>(R.id.iv_loca_icon).visibility = View.VISIBLE
                findCachedView<RelativeLayout>(R.id.rl_fail).visibility = View.VISIBLE
                findCachedView<ScrollView>(R.id.sl_suc).visibility = View.GONE
                findCachedView<RelativeLayout>(R.id.rl_network_fail).visibility = View.GONE
            }
        } else if (currentLocation != null) {
            findCachedView<TextView>(R.id.tv_title).isEnabled = false
            findCachedView<TextView>(R.id.tv_title).text =
                if (!currentLocation!!.district.isNullOrEmpty()) {
                    currentLocation!!.district
                } else if (!currentLocation!!.city.isNullOrEmpty()) {
                    currentLocation!!.city
                } else {
                    currentLocation!!.province ?: ""
                }
            findCachedView<ImageView>(R.id.iv_loca_icon).visibility = View.GONE
            findCachedView<RelativeLayout>(R.id.rl_fail).visibility = View.GONE
            findCachedView<ScrollView>(R.id.sl_suc).visibility = View.GONE
            findCachedView<RelativeLayout>(R.id.rl_network_fail).visibility = View.VISIBLE
            showToast("网络不可用")
        } else {
            findCachedView<TextView>(R.id.tv_title).isEnabled = true
            findCachedView<TextView>(R.id.tv_title).text = "位置获取失败"
            findCachedView<ImageView>(R.id.iv_loca_icon).visibility = View.VISIBLE
            findCachedView<RelativeLayout>(R.id.rl_fail).visibility = View.VISIBLE
            findCachedView<ScrollView>(R.id.sl_suc).visibility = View.GONE
            findCachedView<RelativeLayout>(R.id.rl_network_fail).visibility = View.GONE
        }
    }

    /**
     * Checks only the GPS provider; a network-based provider being on does not count.
     */
    private fun isGpsEnabled(): Boolean {
        val lm = getSystemService(Context.LOCATION_SERVICE) as LocationManager
        if (!lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            return false
        }
        return true
    }

    /**
     * All three permissions must be granted; one denial makes this false.
     */
    private fun hasLocationPermissions() = hasPermissions(
        Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS
    )

    fun canLocate() = NetworkUtils.isNetworkAvailable() && isGpsEnabled() && hasLocationPermissions()

    /**
     * Returns true for an empty argument list, since any finds nothing denied.
     */
    fun hasPermissions(vararg permissions: String): Boolean {
        var allGranted = true
        if (permissions.any {
            isPermissionDenied(it)
        }) {
            allGranted = false
        }
        return allGranted
    }

    /**
     * Any result other than PackageManager.PERMISSION_DENIED counts as granted.
     */
    fun isPermissionDenied(permission: String) =
        PackageManager.PERMISSION_DENIED == ContextCompat.checkSelfPermission(
            this,
            permission
        )

    /**
     * Confirming opens this app's details page in system settings; the return arrives as request
     * code 1000.
     */
    private fun showPermissionDialog() {
        val dialog = PermissionDialog(this, 3)
        dialog.setOnConfirmListener(object : PermissionDialog.OnConfirmListener {
            override fun onConfirm() {
                openAppSettings()
            }
        })
        dialog.show()
    }

    private fun showLocationSettingsDialog() {
        // Cancel does nothing; confirm opens the system location-source settings and returns under
        // request code 999.
        val fragment = LocationSettingsDialog()
        fragment.setListener(object : LocationSettingsDialog.Listener {
            override fun onCancel() {
            }

            override fun onConfirm() {
                val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                startActivityForResult(intent, 999)
            }

        })
        fragment.show(supportFragmentManager, "")
    }

    fun openAppSettings() {
        val intent = Intent()
        intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
        intent.data = Uri.fromParts("package", packageName, null)
        startActivityForResult(intent, 1000)
    }

    /**
     * The state is checked again rather than using resultCode. After 999, GPS on leads to
     * locating, or to the permission dialog if permissions are still missing; GPS still off does
     * nothing. After 1000, locating starts only if permissions are now granted.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == 999) {
            if (isGpsEnabled()) {
                if(hasLocationPermissions()){
                    startLocating()
                }else{
                    showPermissionDialog()
                }
            }
        }  else if (requestCode == 1000) {
            if(hasLocationPermissions()){
                startLocating()
            }
        }
    }

    /**
     * Works on a copy sorted by DailyForecast's natural order, so the caller's list keeps its
     * order.
     */
    private fun showRainDays(list:List<DailyForecast>) {
        var num = 0
        val sortedDays = ArrayList<DailyForecast>()
        val rainyDays = ArrayList<DailyForecast>()
        sortedDays.addAll(list)
        sortedDays.sort()
        for (day in sortedDays){
            // Every day must have a non-null conditionDay or the !! throws; that exception ends in
            // the catch inside loadWeatherData.
            val conditionDay = day.conditionDay!!

            // A day counts as rainy when its daytime condition text contains 雨. num always equals
            // rainyDays.size.
            if(conditionDay.contains("雨")){
                rainyDays.add(day)
                num++
            }
        }
        // Example: 3 rainy days in the list writes 3 into both text views.
        findCachedView<TextView>(R.id.tv_sumday_rain).text  = "$num"+"天有雨"
        findCachedView<TextView>(R.id.tv_sumday_rain_2).text  = "$num"
        // The click handler is rebound on every data load so it captures the latest rainyDays. With
        // zero rainy days a tap does nothing.
        ClickHelper.bindClick(findCachedView<TextView>(R.id.tv_sumday_rain), object : ClickHelper.OnClickListener {
            override fun onClick() {
                if(num!=0) {
                    CityListActivity.start(this@WeatherActivity, rainyDays)
                }
            }
        })
        // The chart is hidden for fewer than 8 days and otherwise gets the whole sorted list,
        // rainy days or not.
        if(sortedDays.size<8){
            findCachedView<RainChartView>(R.id.linechartrainview).visibility = View.GONE
        }else{
            findCachedView<RainChartView>(R.id.linechartrainview).visibility = View.VISIBLE

            findCachedView<RainChartView>(R.id.linechartrainview).setData(sortedDays)
        }
    }

    /**
     * 获取天气数据
     */
    private fun  requestWeatherByArea() {
        // Called only while currentLocation is non-null, which the !! below needs. Fields go out
        // form-encoded, and null names become empty strings, so a request is still sent when only
        // the province is known.
        val headers = mutableMapOf<String, Any>()
        headers["Content-Type"] = "application/x-www-form-urlencoded"

        val parameters = mutableMapOf<String, Any>()
        parameters["province"] = currentLocation!!.province?:""
        parameters["city"] = currentLocation!!.city?:""
        parameters["area"] = currentLocation!!.district?:""
        viewModel.requestWeather(headers, parameters)
    }

    /**
     * LiveData observer bound to this activity's lifecycle; each value is handled as an Exception,
     * a WeatherData, or ignored when null.
     */
    override fun loadWeatherData() {
        viewModel.weatherData.observe(this) { weatherInfo ->
            try {
                // The loading dialog is dismissed on every emission, including null and error
                // values.
                loadingDialog?.dismiss()
                if(weatherInfo==null) return@observe

                if(weatherInfo is Exception){
                    showToast("服务异常，请稍后重试")
                }else if(weatherInfo is WeatherData){
                    // Only the moji provider fills the screen; hf and any other provider leave the
                    // views unchanged.
                    when (weatherInfo.weatherProvider) {
                        "moji" -> {
                            if (weatherInfo.mojiData == null) return@observe

                            // 更新天气图标和状况
                            findCachedView<ImageView>(R.id.iv_weather_icon).setImageResource(
                                getWeatherIcon(weatherInfo.mojiData?.condition?.icon!!.toInt())
                            )

                            findCachedView<TextView>(R.id.tv_condition).text =
                                "${weatherInfo.mojiData!!.condition!!.condition} | ${weatherInfo.mojiData!!.condition!!.tips}"

                            findCachedView<TextView>(R.id.tv_temp).text =
                                "${weatherInfo.mojiData?.condition?.temp}°"

                            // 更新其他天气信息
                            showAirQuality(
                                weatherInfo.mojiData!!.aqi?.value!!,
                                NumberUtils.color(weatherInfo.mojiData!!.aqi?.value!!),
                                getAirLevel(
                                    weatherInfo.mojiData!!.aqi?.value!!.toInt(),
                                    1
                                )
                            )

                            findCachedView<TextView>(R.id.tv_wind_level).text =
                                "${weatherInfo.mojiData!!.condition!!.windLevel}级"

                            findCachedView<TextView>(R.id.tv_wind_dir).text =
                                "${weatherInfo.mojiData!!.condition!!.windDir}"

                            findCachedView<TextView>(R.id.tv_humidity).text =
                                "${weatherInfo.mojiData!!.condition!!.humidity}%"

                            // Sunrise and sunset come as yyyy-MM-dd HH:mm:ss timestamps and are
                            // shown as HH:mm, so a value ending 05:42:00 shows 05:42.
                            findCachedView<TextView>(R.id.tv_sunrise_time).text =
                                DateUtils.dateToStr(
                                    DateUtils.strToDate(
                                        weatherInfo.mojiData?.condition?.sunRise,
                                        "yyyy-MM-dd HH:mm:ss"
                                    ), "HH:mm"
                                )
                            findCachedView<TextView>(R.id.tv_sunset_time).text =
                                DateUtils.dateToStr(
                                    DateUtils.strToDate(
                                        weatherInfo.mojiData?.condition?.sunSet,
                                        "yyyy-MM-dd HH:mm:ss"
                                    ), "HH:mm"
                                )

                            findCachedView<TextView>(R.id.tv_pressure).text =
                                "${weatherInfo.mojiData?.condition?.pressure}hPa"

                            // The UV text takes the status of any live-index entry with code 21,
                            // and the last such entry visited wins; with none, the numeric uvi
                            // plus a level suffix is used.
                            var uviTxt: String = ""

                            // 正确判断条件是否为空或空列表
                            if (weatherInfo.mojiData?.liveIndex != null && weatherInfo.mojiData?.liveIndex!!.isNotEmpty()) {
                                weatherInfo.mojiData?.liveIndex!!.forEach { (key, list) ->
                                    if (list.isNotEmpty()) {
                                        list.forEach { indexInfo ->
                                            when (indexInfo.code) {
                                                21 -> uviTxt = indexInfo.status!!
                                            }
                                        }
                                    }
                                }
                            }

                            if(uviTxt.isEmpty()){
                                uviTxt = "${weatherInfo.mojiData?.condition!!.uvi}级"
                            }
                            // 设置到UI
                            findCachedView<TextView>(R.id.tv_uvi).text = uviTxt

                            // The same forecast feeds four views: the list and both summaries sort
                            // their own copies, while the sun/moon view takes index 1 of the list
                            // as received, so fewer than two days throws into the catch.
                            showForecastList(weatherInfo.mojiData?.forecast!! as MutableList<DailyForecast>)
                            showTemperatureSummary(weatherInfo.mojiData?.forecast!! as MutableList<DailyForecast>)
                            showRainDays(weatherInfo.mojiData?.forecast!!)
                            showTodayMoonSun(
                                weatherInfo.mojiData!!.forecast!![1]
                            )

                        }

                        "hf" -> {

                        }
                    }
                }
            }catch (_:Exception){
                // Any exception while filling views, such as a failed !! or cast, ends here; views
                // already updated before it keep their new values.
                loadingDialog?.dismiss()
                showToast("服务异常，请稍后重试")
            }
        }
    }

    public override fun onResume() {
        super.onResume()
    }

    public override fun onPause() {
        super.onPause()
        // Dismissed on pause so the dialog does not stay up once the screen is left.
        loadingDialog?.let {
            if(it.isShowing){
                it.dismiss()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The observer is removed when the screen goes, so a result still on its way does not
        // reach a finished screen.
        LocationHelper.instance.deleteObserver(locationObserver)
    }

    /**
     * Copies and sorts the forecast, sets DateUtils' base date from the first sorted day's update
     * time, and marks that first day selected.
     */
    private fun showForecastList(forecast: MutableList<DailyForecast>) {
        dailyForecasts.clear()
        dailyForecasts.addAll(forecast)
        dailyForecasts.sort()
        // 保存最新更新时间
        val updateTime: Date = DateUtils.strToDate(dailyForecasts[0].updatetime,"yyyy-MM-dd HH:mm:ss")
        DateUtils.setBaseDate(updateTime)
        dailyForecasts[0].isSelected  = true
            // A new adapter is made for each weather result and replaces the previous one on the
            // RecyclerView.
            val adapter: BaseQuickAdapter<DailyForecast, BaseViewHolder> = ForecastAdapter().also {
                findCachedView<RecyclerView>(R.id.recyclerView).adapter = it
            }
            adapter.setList(dailyForecasts)
            adapter.setOnItemClickListener { baseAdapter, _, position ->
                // 单选：只保留被点击的一项为选中状态
                baseAdapter.data.forEachIndexed { index, item ->
                    (item as DailyForecast).isSelected = index == position
                }
                // The whole list is redrawn because the previously selected row may be at any
                // position.
                baseAdapter.notifyDataSetChanged()
            }
    }

    private fun showTodayMoonSun(day:DailyForecast) {
        findCachedView<MoonSunView>(id = R.id.todayMoonSunView).setMoonSun(day)
    }

    /**
     * The sorted copy only feeds the chart; the cooling and minimum scan below walks forecast in
     * the order received.
     */
    private fun showTemperatureSummary(forecast: MutableList<DailyForecast>) {
        val sortedDays = ArrayList<DailyForecast>()
        sortedDays.addAll(forecast)
        sortedDays.sort()
        var num = 0
        val coolingDays = ArrayList<DailyForecast>()
        var last:DailyForecast? = null
        var min = 0
        var date = ""
        for (day in forecast){

            if(last==null){
                last = day
                // The first day seeds the running minimum with the lower of its day and night
                // temperatures and sets its date.
                min = minOf(last.tempDay!!.toInt(), last.tempNight!!.toInt())
                date = DateUtils.dateToStr(DateUtils.strToDate(last.predictDate, "yyyy-MM-dd"),"MM月dd日")
                continue
            }

            /*
            * 最高气温相差大于3度的天数
            * */
            if(last.tempDay!!.toInt()-day.tempDay!!.toInt() >=3){
                coolingDays.add(day)
                num++
            }
            /*
            * 最低气温
            * */
            if(min-minOf(day.tempDay!!.toInt(), day.tempNight!!.toInt())>0){
                min = minOf(day.tempDay!!.toInt(), day.tempNight!!.toInt())
                date = DateUtils.dateToStr(DateUtils.strToDate(day.predictDate, "yyyy-MM-dd"),"MM月dd日")
            }

            last = day
        }
        findCachedView<TextView>(R.id.tv_sumday).text  = "$num"+"天降温"
        findCachedView<TextView>(R.id.tv_sumday_2).text  = "$num"
        // With an empty forecast, date stays empty and num stays 0.
        findCachedView<TextView>(R.id.tv_min_time).text  = "最低温将于$date"+"前后出现"


        // Rebound on each result so the handler captures the latest coolingDays; with zero cooling
        // days a tap does nothing.
        ClickHelper.bindClick(findCachedView<TextView>(R.id.tv_sumday), object : ClickHelper.OnClickListener {
            override fun onClick() {
                if(num!=0){
                    CityListActivity.start(this@WeatherActivity,coolingDays)
                }
            }
        })

        // Same 8-day threshold as the rain chart; the chart gets every sorted day.
        if(sortedDays.size<8){
            findCachedView<LineChartView>(R.id.linechartview).visibility = View.GONE
        }else{
            findCachedView<LineChartView>(R.id.linechartview).visibility = View.VISIBLE
            findCachedView<LineChartView>(R.id.linechartview).setData(sortedDays)
        }
    }

    override fun setListeners() {

    }

    override fun createViewModel(): WeatherViewModel {
        return getViewModel(WeatherViewModel::class, null, null)
    }

    /**
     * The cast is unchecked, so the caller's type must match the view's real class or a
     * ClassCastException appears where the result is used.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T : View> findCachedView(id: Int): T {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![id]
        if (view == null) {
            view = findViewById(id)
            viewCache!![id] = view
        }
        return view as T
    }

    private fun showAirQuality(aqi: String, color: Int, level: String) {
    }
}
