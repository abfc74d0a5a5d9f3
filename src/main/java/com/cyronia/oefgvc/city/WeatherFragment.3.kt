package com.cyronia.oefgvc.city

import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import app.base.common.NetworkUtils
import app.base.common.showToast
import app.widget.common.app.common.RouteBuilder
import com.cwerryf.ythgs.DailyForecast
import com.cwerryf.ythgs.LocationInfo
import com.dornenex.feedback.WeatherViewModel
import com.cyronia.oefgvc.pmngft.BaseFragment2
import com.cyronia.oefgvc.wirdc.fjhds.DayAdapter
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.ys.weather.reflectmoon.R

class WeatherFragment : BaseFragment2<WeatherViewModel>() {

    var cityInfo: LocationInfo? = null
    var cityName = ""
    var city = ""
    var area = ""
    var currentIndex = 0
    var dayAdapter: DayAdapter? = null
    var hasLoaded = false
    var loadingDialog: RouteBuilder? = null

    fun requestWeather(isRefresh: Boolean?) {
        // isRefresh must not be null. The loading dialog shows only on a refresh after the first
        // load, so the initial fetch shows none.
        if (isRefresh!! && hasLoaded) {
            loadingDialog = RouteBuilder(requireActivity())
            loadingDialog!!.show()
        }
        val headers = mutableMapOf<String, Any>(
            "Content-Type" to "application/x-www-form-urlencoded"
        )
        val queries = mutableMapOf<String, Any>(
            "province" to cityName, "city" to city, "area" to area
        )
        viewModel.fetchWeather(headers, queries)
    }


    /**
     * Network is checked before the city. With no network, the no-city state never shows, and only
     * the last branch sends a request.
     */
    fun updateContentState(isRefresh: Boolean?) {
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

    fun getWeatherData(): DayAdapter? {


        return dayAdapter
    }

    fun setTodayAir(quality: String, num: String, color: Int) {
        (findCachedViewById(R.id.tv_today_air) as TextView).text = "$num $quality"
        (findCachedViewById(R.id.ll_today_air) as LinearLayout).background.let {
            (it as GradientDrawable).setColor(
                color
            )
        }
    }

    fun setThreeDayTemp(data: String) {

        val tvThreeTem = findCachedViewById(R.id.tv_three_tem) as TextView

        tvThreeTem.text = data
    }

    fun setThreeDayAir(quality: String, num: String, color: Int) {
        (findCachedViewById(R.id.tv_three_air) as TextView).text = "$num $quality"
        (findCachedViewById(R.id.ll_three_air) as LinearLayout).background.let {
            (it as GradientDrawable).setColor(
                color
            )
        }
    }

    fun showForecast(response: List<DailyForecast>) {
        val mReverse = ArrayList<DailyForecast>()
        mReverse.addAll(response)
        mReverse.reverse()
        //比前一天降温 3 度及以上的天数
        var usedDay = 0
        //白天天气含“雨”的天数
        var rainyDay = 0
        // Walks response in its given order, so "previous day" means the preceding list element,
        // and the first day is never counted as a drop.
        val it = response.iterator()
        var last: DailyForecast? = null
        while (it.hasNext()) {
            val next = it.next()
            // Counts drops of 3 or more in daytime temperature, e.g. 20 then 17 counts and 20 then
            // 18 does not. A null or non-numeric tempDay throws.
            if (last != null && last.tempDay!!.toInt() - next.tempDay!!.toInt() >= 3) {
                usedDay++
            }
            // A null conditionDay throws.
            if (next.conditionDay!!.contains("雨")) {
                rainyDay++
            }
            last = next
        }
        (findCachedViewById(R.id.tv_temp_jiang) as TextView).text = "${usedDay}天降温"
        (findCachedViewById(R.id.tv_rain_jiang) as TextView).text = "${rainyDay}天有雨"
    }

}
