package com.cyronia.oefgvc.city

import android.widget.ImageView
import com.data.model.AirQuality
import com.data.model.AirQualityData
import com.data.model.AirQualityItem
import com.data.model.AlarmItem
import com.data.model.Alert
import com.data.model.CityEvent
import com.data.model.Forecast
import com.data.model.HourlyWeather
import com.data.model.LocationInfo
import com.dornenex.feedback.WeatherViewModel
import com.widget.scroll.ScrollView2
import com.weather.app.city.adapter.DayAdapter
import com.weather.app.city.adapter.Header
import com.weather.app.base.BaseFragment2
import com.ys.weather.reflectmoon.R
import core.common.ui.widget.dialog.RouteBuilder
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class WeatherFragment : BaseFragment2<WeatherViewModel>() {
    private var hasLoaded: Boolean = false
    private var isInitialized: Boolean = false
    private var dayAdapter: DayAdapter? = null
    private var currentWeather: AirQualityData? = null
    private var cityInfo: LocationInfo? = null
    private var forecast: Forecast? = null
    private var currentIndex: Int = 0
    private var header: Header? = null
    private var forecastItems: MutableList<AlarmItem>? = null
    private var alerts: List<Alert>? = null
    private var hourlyList: MutableList<HourlyWeather>? = null
    private var dailyItems: MutableList<AlarmItem>? = null
    private var airQuality: AirQuality? = null
    private var cityName: String = ""
    private var city: String = ""
    private var area: String = ""
    private val items: ArrayList<AirQualityItem> = ArrayList()
    private var loadingDialog: RouteBuilder? = null

    private var cache: HashMap<*, *>? = null

    private val iconViews = ArrayList<ImageView>()
    // Icon resource ids
    private val iconResIds = intArrayOf(2131165329, 2131165330)


    companion object {
    }

    override fun onDestroy() {
        super.onDestroy()
        loadingDialog?.dismiss()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Subscription is tied to the view, so it is dropped here, and only if it is currently
        // registered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        onDestroyView2()
    }

    /**
     * Delivered on the main thread because the handler touches views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: CityEvent) {
        when (event.login) {

            "up" -> {
                // Throws if this fragment is not hosted by a CityPagerFragment. Only the page
                // whose cityId matches the event code refreshes, and cityInfo must already be set
                // or this throws.
                val pagerFragment = parentFragment as CityPagerFragment
                if (event.code == cityInfo!!.cityId) {
                    pagerFragment.refreshCurrentCity()
                    // Posting delays the scroll-to-top until after the work already queued on the
                    // main thread, including any layout changes from the refresh.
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
        if (loadingDialog?.isShowing == true) {
            loadingDialog?.dismiss()
        }
    }

    override fun onResume() {
        super.onResume()
    }


    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // hasLoaded holds the latest visibility hint, not whether data finished loading.
        hasLoaded = isVisibleToUser
    }

}
