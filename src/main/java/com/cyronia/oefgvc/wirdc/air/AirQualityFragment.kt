/*
 * Shows air quality for the stored location and lets the user look up another city's air index.
 * initView wires the clicks and calls updateLocationUi. That method reads the cached location,
 * picks one of four panel states and, when online with a location, sends a request through the
 * view model. observeData takes the reply, stores the current reading and forecast, and
 * refreshAirUi draws the index, level images, six pollutant rows and a bar chart. When no location
 * is known, tapping the title runs network, GPS and permission checks before startLocating asks
 * the tracker for a fix; locationObserver saves that fix and reruns the same path.
 */
package com.cyronia.oefgvc.wirdc.air

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.location.LocationManager
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import chart.LineChartView
import com.common.utils.ClickHelper as ClickUtil
import com.common.utils.date.DateUtils as DateUtil
import com.weather.base.module.location.LocationStore as LocationCache
import aqi.common.util.levels.AqiLevels.color as aqiColor
import aqi.common.util.levels.AqiLevels.colorOf
import com.common.utils.NetworkUtils.isNetworkAvailable as isConnected
import app.RouteBuilder.library.internal.log.Logger.log
import com.common.utils.PreferenceStore.put
import com.common.utils.showToast
import com.model.bean.AirQualityData
import com.model.bean.AirQualityItem
import com.model.bean.ForecastItem
import com.model.bean.LocationInfo
import com.model.bean.WeatherData
import com.dornenex.feedback.WeatherViewModel
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.formatter.ValueFormatter
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet
import com.gyf.immersionbar.ImmersionBar
import com.weather.app.base.BaseFragment2
import com.app.module.settings.SettingsActivity as ProfileActivity
import app.ui.temperature.BaseDialog
import com.cyronia.oefgvc.wirdc.fjhds.QualityAdapter
import common.util.helper.ConfirmHelper
import com.weatherapp.ui.city.dialog.LocationSettingsDialog
import aqi.common.util.levels.AqiLevels as AirLevel
import app.location.service.client.locationutil.LocationUtils as LocationTracker
import com.network.api.RetrofitClient
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.tbruyelle.rxpermissions2.Permission
import com.tbruyelle.rxpermissions2.RxPermissions
import app.dialog.common.ConfirmDialog as PermissionDialog
import com.ys.weather.reflectmoon.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.jetbrains.anko.support.v4.startActivity
import org.jetbrains.anko.textColor
import org.koin.androidx.viewmodel.ext.android.getViewModel
import java.util.ArrayList
import java.util.Observable
import java.util.Observer

class AirQualityFragment : BaseFragment2<WeatherViewModel>() {
    /**
     * Pollutant rows shown in the list. refreshAirUi clears and refills this list, so it only
     * changes when a reply carries a reading.
     */
    private val qualityItems = ArrayList<AirQualityItem>()
    /**
     * Current reading and forecast. Both are set only from a "moji" reply in observeData and read
     * by refreshAirUi.
     */
    private var airData: AirQualityData? = null
    private var forecastList: List<ForecastItem>? = null
    /**
     * Loading dialog shared by startLocating, locationObserver and observeData. Whichever of them
     * runs next dismisses it.
     */
    private var loadingDialog: BaseDialog? = null
    /**
     * Copy of the cached location. updateLocationUi and locationObserver reload it, and
     * queryAirByLocation reads it.
     */
    private var location: LocationInfo? = null

    /**
     * Gets one location result from the tracker. It unregisters itself after either outcome, so
     * every startLocating call registers it again for exactly one result.
     */
    private val locationObserver = object : Observer {
        override fun update(o: Observable?, arg: Any?) {
            val locationResult = (o as LocationTracker).locationResult
            // On success the fix is cached, the delayed task is posted, and updateLocationUi sends
            // the air request. The dialog is left open here because the view-model reply closes
            // it.
            if (locationResult.state == 1) {
                log("=============")
                LocationCache.save(locationResult)
                Handler(Looper.getMainLooper()).postDelayed({ LocationPostTask.run()
                }, 100)
                location = LocationCache.getLocation()
                updateLocationUi()
            } else {
                loadingDialog?.let {
                    if (it.isShowing) {
                        it.dismiss()
                    }
                }
                // On failure nothing else will close the dialog, so it is dismissed here before
                // the toast.
                showToast("定位失败，请稍后再试！")
            }
            LocationTracker.instance.deleteObserver(this)
        }
    }

    override fun getLayoutId(): Int = 2131427357

    override fun onPostCreate() = Unit

    /**
     * Returns the backing list itself, so callers see the later clears and refills made by
     * refreshAirUi.
     */
    fun getQualityItems(): List<AirQualityItem> = qualityItems

    @SuppressLint("SetTextI18n")
    override fun initView() {
        // Writes this flag to preferences each time the view is built.
        put("isFirstAir",true)
        ImmersionBar.with(this).titleBar(R.id.ll_title).init()

        // Tapping the index number sets a preference flag and then opens the history screen.
        requireView().findViewById<TextView>(R.id.tv_count).setOnClickListener {
            put("isFirst",true)
            startActivity(Intent(requireActivity(),AirHistoryActivity::class.java))
        }
        ClickUtil.bindClick(requireView().findViewById<TextView>(R.id.tv_title), object : ClickUtil.OnClickListener {
            override fun onClick() {
                // The title is only enabled while no location is known, so this is the retry path.
                // If all checks pass, it locates at once. Online with GPS on, it means permission
                // is missing, so the permission dialog is shown. Online with GPS off, the location
                // settings dialog is shown. Offline, only a toast is shown.
                if (isLocationReady()) {
                    startLocating()
                } else {
                    if (isConnected()) {
                        if (isGpsEnabled()) {
                            showPermissionDialog()
                        } else {
                            showLocationSettingsDialog()
                        }

                    } else {
                        showToast("请连接网络")
                    }

                }
            }
        })
        // Draws the first panel state from the cached location. If a location is cached and the
        // device is online, this also sends the first air request.
        updateLocationUi()

        ClickUtil.bindClick(requireView().findViewById<TextView>(R.id.tv_query), object : ClickUtil.OnClickListener {
            override fun onClick() {
                queryAirByLocation()
            }
        })
        ConfirmHelper.bind(requireView().findViewById<TextView>(R.id.et_query_content), SearchClickListener(this))
        ClickUtil.bindClick(requireView().findViewById<ImageView>(R.id.iv_setting), object : ClickUtil.OnClickListener {
            override fun onClick() {
                startActivity<ProfileActivity>()
            }
        })

        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
            .setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
                override fun onRefresh(refreshLayout: RefreshLayout) {
                    // A pull-to-refresh re-reads the cache and queries again. The spinner is
                    // closed after a fixed two seconds, whether or not the reply has arrived.
                    updateLocationUi()
                    Handler(Looper.getMainLooper()).postDelayed({ refreshLayout.finishRefresh() }, 2000)
                }

                override fun onLoadMore(refreshLayout: RefreshLayout) {
                }

            })
    }
    /**
     * Request 1000 comes back from the app details screen opened after a permission denial, and
     * 999 from the system location settings. Readiness is checked again because the user may have
     * changed nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1000 || requestCode == 999) {
            if (isLocationReady()) {
                startLocating()
            }
        }
    }

    /**
     * Requires location to be set. Missing province, city or district are sent as empty strings.
     * The reply arrives through viewModel.weatherData and is handled in observeData.
     */
    fun queryAirByLocation() {
        var headerParams = java.util.LinkedHashMap<String, Any>()
        headerParams.put("Content-Type", "application/x-www-form-urlencoded")
        var params = java.util.LinkedHashMap<String, Any>()
        params.put("province", location!!.province.orEmpty())
        params.put("city", location!!.city.orEmpty())
        params.put("area", location!!.district.orEmpty())
        viewModel.requestWeather(headerParams,params)
    }

    override fun observeData() {
        // Every non-null reply closes the loading dialog first, including errors and providers
        // that are not handled.
        viewModel.weatherData.observe(this, androidx.lifecycle.Observer<Any?> { reply ->
             try {
                 loadingDialog?.dismiss()
                when (reply) {
                    null -> return@Observer
                    is Exception -> {
                        showToast("服务异常，请稍后重试")
                    }
                    is WeatherData -> {
                        // Only the "moji" provider fills the screen. An "hf" reply or any other
                        // provider leaves the current data and UI unchanged.
                        when (reply.weatherProvider) {
                            "moji" -> {
                                if (reply.mojiData == null) return@Observer
                                forecastList = reply.mojiData?.aqiForecast
                                airData = reply.mojiData?.aqi
                                refreshAirUi()
                            }
                            "hf" -> {
                            }
                        }
                    }
                }

            } catch (e: Exception) {
                loadingDialog?.dismiss()
                showToast("服务异常，请稍后重试")

            }
        })

    }

    /**
     * Draws the stored reading and forecast. Each part is skipped when its field is null. The list
     * adapter is rebuilt at the end in every case, so after a reply with no reading it shows the
     * previous rows again.
     */
    fun refreshAirUi() {
        if (airData != null) {
            requireView().findViewById<TextView>(R.id.tv_count).text = airData!!.value
            // An empty AQI string counts as 0 for both the level name and the image. A non-numeric
            // string throws here, and observeData catches it.
            requireView().findViewById<TextView>(R.id.tv_type).text = "空气" + AirLevel.levelName(
               if (TextUtils.isEmpty(airData?.value)) 0 else {
                    airData!!.value!!.toInt()
                }
            )

            setAirLevelImage(if (TextUtils.isEmpty(airData?.value)) 0 else {
                airData!!.value!!.toInt()
            })
            // Pollutant strings are parsed as doubles and truncated, so "35.8" becomes 35, and an
            // empty value becomes 0. The six rows are always added in the same order: PM2.5, PM10,
            // SO2, NO2, O3, CO.
            qualityItems.clear()
             qualityItems.add(
                 AirQualityItem(
                     "PM2.5",
                     "细颗粒物",
                     if (TextUtils.isEmpty(airData?.pm25C)) 0 else {
                         (airData!!.pm25C!!.toDouble()).toInt()
                     },
                     AirLevel.pm25Level(if (TextUtils.isEmpty(airData?.pm25C)) 0 else {
                         (airData!!.pm25C!!.toDouble()).toInt()
                     })
                 )
             )
            qualityItems.add(
                AirQualityItem(
                    "PM10",
                    "粗颗粒物",
                    if (TextUtils.isEmpty(airData?.pm10C)) 0 else {
                        (airData!!.pm10C!!.toDouble()).toInt()
                    },
                    AirLevel.pm10Level(if (TextUtils.isEmpty(airData?.pm10C)) 0 else {
                        (airData!!.pm10C!!.toDouble()).toInt()
                    })
                )
            )
            qualityItems.add(
                AirQualityItem(
                    "SO2",
                    "二氧化硫",
                    if (TextUtils.isEmpty(airData?.so2C)) 0 else {
                        (airData!!.so2C!!.toDouble()).toInt()
                    },
                    AirLevel.so2Level(if (TextUtils.isEmpty(airData?.so2C)) 0 else {
                        (airData!!.so2C!!.toDouble()).toInt()
                    })
                )
            )
            qualityItems.add(
                AirQualityItem(
                    "NO2",
                    "二氧化氮",
                    if (TextUtils.isEmpty(airData?.no2C)) 0 else {
                        (airData!!.no2C!!.toDouble()).toInt()
                    },
                    AirLevel.no2Level(if (TextUtils.isEmpty(airData?.no2C)) 0 else {
                        (airData!!.no2C!!.toDouble()).toInt()
                    })
                )
            )
            qualityItems.add(
                AirQualityItem(
                    "O3",
                    "臭氧",
                    if (TextUtils.isEmpty(airData?.o3C)) 0 else {
                        (airData!!.o3C!!.toDouble()).toInt()
                    },
                    AirLevel.o3Level(if (TextUtils.isEmpty(airData?.o3C)) 0 else {
                        (airData!!.o3C!!.toDouble()).toInt()
                    })
                )
            )
            qualityItems.add(
                AirQualityItem(
                    "CO",
                    "一氧化碳",
                    if (TextUtils.isEmpty(airData?.coC)) 0 else {
                        (airData!!.coC!!.toDouble()).toInt()
                     },
                    AirLevel.coLevel(if (TextUtils.isEmpty(airData?.coC)) 0 else {
                        (airData!!.coC!!.toDouble()).toInt()
                    })
                )
            )
        }

        // An empty forecast list leaves the chart as it was, the same as a null list.
        if (forecastList != null) {
            if (!forecastList!!.isEmpty()) {
                var lineChart = requireView().findViewById<LineChartView>(R.id.linechartview)

                lineChart.setNoDataText("没有数据哦")

                lineChart.setScaleEnabled(false)

                lineChart.setDoubleTapToZoomEnabled(false)

                lineChart.setExtraOffsets(0f, 0f, 0f, 20f)
                lineChart.xAxis.setDrawGridLines(false)

                lineChart.description.setEnabled(false)
                lineChart.legend.setEnabled(false)
                lineChart.animateXY(2500, 2500)
                val xAxis = lineChart.xAxis
                xAxis.position = XAxis.XAxisPosition.BOTTOM
                xAxis.setAxisMinimum(0f)
                // These bounds come from the forecast size, and the calls below set them again to
                // fixed values.
                xAxis.setAxisMaximum(forecastList!!.size.toFloat())
                lineChart.setVisibleXRange(0f, forecastList!!.size.toFloat())
                xAxis.setLabelCount(forecastList!!.size)
                xAxis.setAxisMinimum(0.5f)
                xAxis.setAxisMaximum(5.5f)
                xAxis.setGranularity(1f)
                xAxis.setTextSize(12f)
                xAxis.setTextColor(Color.parseColor("#999999"))

                // Turns the bar index into a label by reformatting that day's "yyyy-MM-dd" date as
                // "MM/dd". For example, index 2 with date "2020-03-05" shows "03/05". Any index at
                // or past the end of the list gets an empty label.
                xAxis.valueFormatter = object : ValueFormatter() {
                    @SuppressLint("SimpleDateFormat")
                    override fun getFormattedValue(value: Float): String {
                        val index = value.toInt()
                        if (index < forecastList!!.size) {
                            val forecastItem = forecastList!![index]
                            val date = DateUtil.strToDate(forecastItem.date, "yyyy-MM-dd")
                            return DateUtil.dateToStr(date, "MM/dd")
                        }
                        return ""
                    }
                }
                xAxis.setYOffset(5f)
                val yAxisRight = lineChart.getAxisRight()

                yAxisRight.setEnabled(false)

                val yAxis = lineChart.getAxisLeft()

                yAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART)

                yAxis.setDrawGridLines(false)

                // The Y axis is fixed at 0 to 500 no matter what the forecast values are, so bars
                // are comparable between refreshes.
                yAxis.setAxisMaximum(500f)

                yAxis.setAxisMinimum(0f)

                yAxis.setTextSize(11f)
                val entries: MutableList<BarEntry> =
                    ArrayList()
                val colors = ArrayList<Int>()
                // Bar i has x = i and y = that day's AQI. Colours are added in the same loop so
                // colors stays aligned with entries by index.
                for (i in forecastList!!.indices) {
                    val value = forecastList!![i].value
                    val barEntry = BarEntry(
                        i.toFloat(),
                        value.toFloat()
                    )
                    // Each entry also keeps its AQI as a string in its data field.
                    barEntry.data = forecastList!![i].value.toString()
                    entries.add(barEntry)
                    colors.add(aqiColor(forecastList!![i].value))
                }

                val barDataSet = BarDataSet(entries, "")

                barDataSet.setValueTextColor(Color.parseColor("#333333"))

                barDataSet.setValueTextSize(12f)
                barDataSet.setColors(colors)
                barDataSet.setDrawValues(true)
                barDataSet.setValueFormatter(AirLevel.intFormatter(0f))
                    barDataSet.setHighLightColor(Color.parseColor("#FFFFFF"))

                val dataSets = ArrayList<IBarDataSet?>()

                dataSets.add(barDataSet)


                val barData = BarData(*dataSets.toTypedArray<IBarDataSet?>())
                // A width of 0.5 makes each bar half of its one-unit slot.
                barData.setBarWidth(0.5f)
                lineChart.data = barData
                lineChart.invalidate()
            }
        }
        val airQualityAdapter = QualityAdapter()
        requireView().findViewById<RecyclerView>(R.id.rcv_quality_parameter).adapter =
            airQualityAdapter
        airQualityAdapter.setList(qualityItems)
        airQualityAdapter.setOnItemClickListener(AirItemClickListener(this))
    }

    /**
     * Replaces any open loading dialog with a new one, then subscribes locationObserver before
     * restarting the tracker so the coming result is not missed. The result reaches
     * locationObserver, not this method.
     */
    fun startLocating() {
        loadingDialog?.let {
            if (it.isShowing) {
                it.dismiss()
            }
        }
        loadingDialog = BaseDialog(requireActivity())
        loadingDialog!!.show()
        LocationTracker.instance.registerObserver(locationObserver)
        LocationTracker.instance.restartLocation()
    }

    override fun createViewModel(): WeatherViewModel {
       return getViewModel(WeatherViewModel::class)
    }

    @SuppressLint("CheckResult")
    fun requestLocationPermission() {
        // requestEachCombined emits one combined Permission, which is granted only if all three
        // are granted. A denial sends the user to this app's system details screen, and
        // onActivityResult checks again with request 1000.
        RxPermissions(this)
            .requestEachCombined(
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS
            )
            .subscribe(object : io.reactivex.functions.Consumer<Permission> {
                override fun accept(permission: Permission) {
                    if (permission.granted) {
                        startLocating()
                    } else {
                        val intent = Intent()
                        intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                        intent.data = Uri.fromParts("package", requireActivity().packageName, null)
                        startActivityForResult(intent, 1000)
                    }
                }
            })
    }

    /**
     * Stops at the first denied permission. With no arguments, it returns true.
     */
    fun hasPermissions(vararg perms: String): Boolean {
        for (p in perms) {
            if (isPermissionDenied(p)) return false
        }
        return true
    }

    fun showPermissionDialog() {
        // The confirm button starts the runtime permission request. Closing the dialog any other
        // way does nothing.
        val dialog = PermissionDialog(requireActivity(), 3)
        dialog.setOnConfirmListener(object : PermissionDialog.OnConfirmListener {
            override fun onConfirm() {
                requestLocationPermission()
            }
        })
        dialog.show()

    }

    fun hasLocationPermission(): Boolean {
        return (hasPermissions(
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS
        ))
    }

    @SuppressLint("SetTextI18n")
    fun updateLocationUi() {
        location = LocationCache.getLocation()
        if (isConnected()) {
            if (location != null) {
                requireView().findViewById<TextView>(R.id.tv_title).isEnabled = false
                  // The title shows the most specific non-empty name: district, else city, else
                  // province. For example, an empty district and the city "Xian" show "Xian".
                  requireView().findViewById<TextView>(R.id.tv_title).text =if(!location!!.district.isNullOrEmpty()) {
                      location!!.district.orEmpty() } else { if (!location!!.city.isNullOrEmpty()) { location!!.city.orEmpty() } else {location!!.province.orEmpty()} }

                requireView().findViewById<TextView>(R.id.tv_title)
                    .setTextColor(Color.parseColor("#ffffff"))

                requireView().findViewById<ImageView>(R.id.iv_loca_icon).visibility = View.GONE

                requireView().findViewById<RelativeLayout>(R.id.rl_fail).visibility = View.GONE
                requireView().findViewById<NestedScrollView>(R.id.sv_content).visibility =
                    View.VISIBLE
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).visibility =
                    View.VISIBLE
                requireView().findViewById<ImageView>(R.id.iv_bg_air_top).visibility = View.VISIBLE
                requireView().findViewById<ImageView>(R.id.iv_setting)
                    .setImageResource(2131493054)
                requireView().findViewById<RelativeLayout>(R.id.rl_network_fail).visibility =
                    View.GONE
                // Each refresh or successful fix sends a new request through this path.
                queryAirByLocation()

            } else {
                // Enabling the title lets its click handler in initView start the location checks.
                requireView().findViewById<TextView>(R.id.tv_title).isEnabled = true
                 requireView().findViewById<TextView>(R.id.tv_title).text ="位置获取失败"
                requireView().findViewById<TextView>(R.id.tv_title)
                    .setTextColor(Color.parseColor("#333333"))

                requireView().findViewById<ImageView>(R.id.iv_loca_icon).visibility = View.VISIBLE

                requireView().findViewById<RelativeLayout>(R.id.rl_fail).visibility = View.VISIBLE
                requireView().findViewById<NestedScrollView>(R.id.sv_content).visibility =
                    View.GONE
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).visibility =
                    View.GONE
                requireView().findViewById<ImageView>(R.id.iv_bg_air_top).visibility = View.GONE
                requireView().findViewById<ImageView>(R.id.iv_setting)
                    .setImageResource(2131493053)

                requireView().findViewById<RelativeLayout>(R.id.rl_network_fail).visibility =
                    View.GONE
            }
        } else {
            if (location != null) {
                requireView().findViewById<TextView>(R.id.tv_title).isEnabled = false
                requireView().findViewById<TextView>(R.id.tv_title).text =if(!location!!.district.isNullOrEmpty()) {
                    location!!.district.orEmpty() } else { if (!location!!.city.isNullOrEmpty()) { location!!.city.orEmpty() } else {location!!.province.orEmpty()} }
                requireView().findViewById<TextView>(R.id.tv_title)
                    .setTextColor(Color.parseColor("#ffffff"))
                requireView().findViewById<ImageView>(R.id.iv_loca_icon).visibility = View.GONE
                requireView().findViewById<RelativeLayout>(R.id.rl_fail).visibility = View.GONE
                requireView().findViewById<NestedScrollView>(R.id.sv_content).visibility =
                    View.GONE
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).visibility =
                    View.GONE
                requireView().findViewById<ImageView>(R.id.iv_bg_air_top).visibility = View.GONE
                requireView().findViewById<ImageView>(R.id.iv_setting)
                    .setImageResource(2131493053)
                requireView().findViewById<RelativeLayout>(R.id.rl_network_fail).visibility = View.VISIBLE
                showToast("网络不可用")
            }else{
                requireView().findViewById<TextView>(R.id.tv_title).isEnabled = true
                requireView().findViewById<TextView>(R.id.tv_title).text ="位置获取失败"
                requireView().findViewById<TextView>(R.id.tv_title)
                    .setTextColor(Color.parseColor("#333333"))
                requireView().findViewById<ImageView>(R.id.iv_loca_icon).visibility = View.VISIBLE
                requireView().findViewById<RelativeLayout>(R.id.rl_fail).visibility = View.VISIBLE
                requireView().findViewById<ImageView>(R.id.iv_bg_air_top).visibility = View.GONE
                requireView().findViewById<ImageView>(R.id.iv_setting)
                    .setImageResource(2131493053)
                requireView().findViewById<NestedScrollView>(R.id.sv_content).visibility =
                    View.GONE
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).visibility =
                    View.GONE
                requireView().findViewById<RelativeLayout>(R.id.rl_network_fail).visibility =
                    View.GONE

            }

        }


    }

    /**
     * Counts only PERMISSION_DENIED as denied, so a permission is treated as held when the check
     * returns anything else.
     */
    fun isPermissionDenied(permission: String): Boolean {
        return ContextCompat.checkSelfPermission(requireContext(), permission) == PackageManager.PERMISSION_DENIED
    }

    @SuppressLint("CheckResult")
    fun queryAir(city: String) {
        var headerParams = java.util.LinkedHashMap<String, Any>()
        headerParams.put("Content-Type", "application/x-www-form-urlencoded")
        var params = java.util.LinkedHashMap<String, Any>()
        params.put("province", "")
        // The last character decides the suffix. A name already ending in "市" is sent unchanged,
        // and any other name has it appended.
        var lastChar = city.substring(city.length-1, city.length)

        params.put("city", if (lastChar != "市") city + "市" else city)
        params.put("area", "")
        // Runs on the main dispatcher so views are updated directly. Any exception, including a
        // network failure or a missing or non-numeric AQI, shows the service-error toast; a
        // non-200 code or null data shows the "not found" toast.
        CoroutineScope(Dispatchers.Main).launch {
            try {
                val response = RetrofitClient(2)
                    .createService()
                    .queryAirQuality(headerParams, params)
                if (response.code == 200 && response.data != null) {
                  val  data=response.data
                    when (data) {
                        is WeatherData -> {
                            // The city block stays hidden until the first successful lookup, and
                            // then stays visible.
                            requireView().findViewById<LinearLayout>(R.id.ly_city_aq).visibility=View.VISIBLE
                            requireView().findViewById<TextView>(R.id.tv_city).text=city
                            // The same AQI is parsed twice: one levelName call supplies the text,
                            // the other goes through colorOf() to give the text colour.
                            setTodayAir(  AirLevel.levelName(Integer.parseInt(data.mojiData?.aqi?.value!!), 1),
                                 colorOf(AirLevel.levelName(Integer.parseInt(data.mojiData?.aqi?.value!!)))
                            )
                            requireView().findViewById<TextView>(R.id.tv_sort_number).text=data.mojiData?.aqi?.rank
                            requireView().findViewById<TextView>(R.id.tv_today_air_value).text=data.mojiData?.aqi?.value!!
                        }
                    }
                } else {
                    showToast("未查询到该城市空气质量数据")
                }
            } catch (throwable: Exception) {
                showToast("服务异常，请稍后重试")
            }
        }
    }
    /**
     * Sets the level text and its colour together on the same view.
     */
    fun setTodayAir(value:String,color:Int){
         requireView().findViewById<TextView>(R.id.tv_today_air).text=value
        requireView().findViewById<TextView>(R.id.tv_today_air).textColor = color
    }

    /**
     * Confirm opens the system location settings with request 999, and onActivityResult then tries
     * to locate. Cancel leaves everything unchanged.
     */
    fun showLocationSettingsDialog() {
        val dialog = LocationSettingsDialog().apply {
            setListener(object : LocationSettingsDialog.Listener {
                override fun onConfirm() {
                    val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                    this@AirQualityFragment.startActivityForResult(intent, 999)
                }

                override fun onCancel() {
                }
            })
        }
        dialog.show(requireActivity().supportFragmentManager, "")
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * Only the GPS provider is checked, so a device with network location but GPS off counts as
     * not enabled.
     */
    fun isGpsEnabled(): Boolean {
        val locationManager = requireActivity()
            .getSystemService(Context.LOCATION_SERVICE) as LocationManager
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
    }

    /**
     * All three must hold: network, GPS and every location permission. Network is checked first.
     */
    fun isLocationReady(): Boolean {
        return isConnected() && isGpsEnabled() && hasLocationPermission()
    }

    /**
     * Chooses the background and rank images by AQI band: up to 50, 51–100, 101–150, 151–200,
     * 201–300, and above 300. For example, 120 falls in the third band. A value of 0 or below uses
     * the first band, and each band sets both images.
     */
    fun setAirLevelImage(value: Int) {
        if (50 >= value) {
            requireView().findViewById<ImageView>(R.id.iv_bg_air_top)
                .setImageResource(2131493024)
            requireView().findViewById<ImageView>(R.id.iv_air_rank)
                .setImageResource(2131492964)
        } else if (51 <= value && 100 >= value) {
            requireView().findViewById<ImageView>(R.id.iv_bg_air_top)
                .setImageResource(2131493025)
            requireView().findViewById<ImageView>(R.id.iv_air_rank)
                .setImageResource(2131492965)

        } else if (101 <= value && 150 >= value) {
            requireView().findViewById<ImageView>(R.id.iv_bg_air_top)
                .setImageResource(2131493026)
            requireView().findViewById<ImageView>(R.id.iv_air_rank)
                .setImageResource(2131492966)

        } else if (151 <= value && 200 >= value) {
            requireView().findViewById<ImageView>(R.id.iv_bg_air_top)
                .setImageResource(2131493027)
            requireView().findViewById<ImageView>(R.id.iv_air_rank)
                .setImageResource(2131492967)

        } else if (201 <= value && 300 >= value) {
            requireView().findViewById<ImageView>(R.id.iv_bg_air_top)
                .setImageResource(2131493028)
            requireView().findViewById<ImageView>(R.id.iv_air_rank)
                .setImageResource(2131492968)

        } else if (300 < value) {
            requireView().findViewById<ImageView>(R.id.iv_bg_air_top)
                .setImageResource(2131493029)
            requireView().findViewById<ImageView>(R.id.iv_air_rank)
                .setImageResource(2131492969)

        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // A result still on its way must not reach the destroyed view.
        LocationTracker.instance.deleteObserver(locationObserver)
    }
}
