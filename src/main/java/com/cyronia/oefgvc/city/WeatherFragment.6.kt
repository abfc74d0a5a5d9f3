package com.cyronia.oefgvc.city

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.data.bean.AirQuality
import com.data.bean.AirQualityData
import com.data.bean.AlarmItem
import com.data.bean.Alert
import com.data.bean.Forecast
import com.data.bean.ForecastItem
import com.data.bean.HourlyItem
import com.data.bean.HourlyWeather
import com.data.bean.LocationInfo
import com.dornenex.feedback.WeatherViewModel
import com.widget.hourly.HourlyListView
import com.widget.hourly.HourlyScrollView
import com.weather.app.city.adapter.Header
import com.weather.app.city.adapter.LiveIndexAdapter
import com.weather.app.base.BaseFragment2
import common.adapter.base.list.item.listener.ItemClickListener
import common.ui.main.weather.WeatherIconMapper
import inject.core.android.viewmodel.ext.owner.ViewModelUtils
import common.ui.main.weather.dialog.WeatherDetailDialog
import com.ys.weather.reflectmoon.R

/**
 * 天气内容Fragment
 */
class WeatherFragment : BaseFragment2<WeatherViewModel>() {
    
    companion object {

        fun newInstance(index: Int, cityInfo: LocationInfo?): WeatherFragment {
            val fragment = WeatherFragment()
            fragment.currentIndex = index
            fragment.cityInfo = cityInfo
            // A null cityInfo leaves all three strings empty rather than null.
            fragment.locationName = cityInfo?.province ?: ""
            fragment.timeZone = cityInfo?.city ?: ""
            fragment.updateTime = cityInfo?.district ?: ""
            return fragment
        }
    }
    
    private var forecast: Forecast? = null
    private var currentWeather: AirQualityData? = null
    private var cityInfo: LocationInfo? = null
    private var locationName: String = ""
    private var timeZone: String = ""
    private var updateTime: String = ""
    private var forecastText: String = ""
    private var currentIndex: Int = 0
    private var airQuality: AirQuality? = null
    private var header: Header? = null
    private var alerts: List<Alert>? = null
    private var hourlyList: List<HourlyWeather>? = null
    private var dailyItems: List<AlarmItem>? = null

    fun updateLiveIndex(alerts: List<ForecastItem>) {

    }

    /**
     * requireView() throws IllegalStateException if called before the view exists or after it is
     * destroyed; the same holds for the other setters.
     */
    fun setTodayWeatherText(s: String) {
        //今日天气
        val tv = requireView().findViewById<TextView>(R.id.tv_today_weather)
        tv.setText(s)
    }

    fun setThreeWeatherIcon(iconRes: Int) {
        requireView().findViewById<ImageView>(R.id.iv_three_weather).setImageResource(iconRes)
    }

    fun setTodayWeatherIcon(toIconRes: Int) {
        requireView().findViewById<ImageView>(R.id.iv_today_weather).setImageResource(toIconRes)
    }

    fun initHourlyView() {
        val hourlyList1 = ArrayList<HourlyItem>()
        // Needs hourlyList to be set first; a null list, or a null windLevel on any item, throws
        // NullPointerException.
        for (item in hourlyList!!) {
            val h = HourlyItem()
            h.weather = item.weather
            h.icon=WeatherIconMapper.getIconRes(item.weatherIcon)
            h.temperature = item.tem.toInt()
            h.tempStamp = item.time
            h.windLevel = item.windLevel!!.toInt()
            hourlyList1.add(h)
        }
        // The scroll view is linked to the hourly list view before that list is filled.
        requireView().findViewById<HourlyScrollView>(R.id.indexHorizontalScrollView).setToday24HourView(
            requireView().findViewById(R.id.today24Hour)
        )
        requireView().findViewById<HourlyListView>(R.id.today24Hour).setHourItems(hourlyList1)
    }

    fun initLiveIndexList() {
        // Live index items are laid out four per row, scrolling vertically.
        val layoutManager  = GridLayoutManager(this.context, 4, RecyclerView.VERTICAL, false);
        requireView().findViewById<RecyclerView>(R.id.rcv_live_index).layoutManager = layoutManager
        val indexAdapter = LiveIndexAdapter();
        requireView().findViewById<RecyclerView>(R.id.rcv_live_index).adapter = indexAdapter
        indexAdapter.ㅞㅖㅎㅞㅎㆀㆀㅞ(alerts)
        indexAdapter?.ㅞㅖㅖㅞㆀㅖ(object :
            ItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                val activity = requireActivity()
                //加载弹窗;
                val dateText = if (!TextUtils.isEmpty(forecastText)) {
                    forecastText
                } else if (!TextUtils.isEmpty(timeZone)) {
                    timeZone
                } else {
                    locationName
                }

                // position indexes alerts, the same list handed to the adapter; with no alerts the
                // dialog gets a null item.
                val item = alerts?.get(position)
                val dailyForecasts1 = forecast?.forecastsDaily?.dailyForecasts

                // Either forecast source may be null when its data has not arrived; the dialog
                // still opens.
                val forecastsDaily1 = airQuality?.forecast
                WeatherDetailDialog(activity, dateText, item, dailyForecasts1, forecastsDaily1).show()

            }
        })
    }

    override fun createViewModel(): WeatherViewModel = ViewModelUtils.createViewModel(this, WeatherViewModel::class, null, null)

    override fun getLayoutId(): Int = 2131427393

    fun setLoading(loading: Boolean) {

    }

    fun refreshData() {

    }

    fun setSubtitle(s: String) {

    }

}
