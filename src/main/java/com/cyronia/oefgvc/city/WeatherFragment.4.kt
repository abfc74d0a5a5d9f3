package com.cyronia.oefgvc.city

import android.os.Handler
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.data.bean.AlarmItem
import com.data.bean.ListItem
import com.data.bean.LocationInfo
import com.data.bean.Alert
import com.dornenex.feedback.WeatherViewModel
import com.weather.ui.base.BaseFragment2
import com.weather.ui.home.adapter.DayAdapter
import com.weather.ui.home.adapter.Header
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.ys.weather.reflectmoon.R
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.internals.AnkoInternals
import com.common.util.PreferenceStore
import com.common.util.CityLocationManager
import com.common.util.DateUtils
import com.common.util.LunarCalendar
import com.city.data.local.helper.CityInfoHelper
import com.statusbar.util.StatusBarUtils

class WeatherFragment:BaseFragment2<WeatherViewModel>() {
    var forecastItems: List<AlarmItem>? = null
    var header: Header? = null
    var dayAdapter: DayAdapter? = null
    val iconViews: ArrayList<ImageView> = ArrayList()

    /**
     * Index 1 marks the dot for the visible page and index 0 every other dot.
     */
    private val iconResIds =
        intArrayOf(2131165329, 2131165330)
    var alerts: MutableList<Alert>? = null

    var area: String = ""
    var cityInfo: LocationInfo? = null
    var currentIndex = 0


    override fun initViews() {
        PreferenceStore.put("isFirst1",true)

            val cityLocationManager = CityLocationManager
        cityLocationManager.startLocation(
            requireActivity(), requireView().findViewById<RelativeLayout>(
                R.id.rl_top
            )
        )

        // EventBus throws if the same subscriber registers twice, so registration is skipped when
        // already done.
        if (!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this)
        }
        header = Header(5,1)


        header!!.attachToRecyclerView(requireView().findViewById<RecyclerView>(R.id.rv15Day))

        dayAdapter = DayAdapter()
        requireView().findViewById<RecyclerView>(R.id.rv15Day).adapter = dayAdapter
        dayAdapter!!.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                AnkoInternals.internalStartActivity(requireActivity(), WeatherActivity::class.java, arrayOf<Pair<String, Any?>>())
            }
        })
       requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: com.scwang.smartrefresh.layout.api.RefreshLayout) {

                updateContentState()
                // The refresh indicator closes 2000 ms later whether or not the update has
                // finished.
                Handler().postDelayed(FinishRefreshRunnable(refreshLayout), 2000)

            }

            override fun onLoadMore(refreshLayout: com.scwang.smartrefresh.layout.api.RefreshLayout) {

            }
        })

        requireView().findViewById<TextView>(R.id.tv_try_again).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View) {
                refreshData(isException = true)
            }
        })

        initData()

    }

    override fun loadData() {
        updateContentState(true)

    }


    inner class FinishRefreshRunnable(private val refreshLayout: com.scwang.smartrefresh.layout.api.RefreshLayout):
        Runnable {
        override fun run() {
            refreshLayout.finishRefresh()
        }
    }




    private fun addWarning(info: ListItem, warningTime: Int) {
        // When alerts is null, the warning is dropped.
        alerts?.add(Alert(info.name, info.status, warningTime, info.desc))
    }

    /**
     * 更新城市天气信息
     */
    private fun updateTodayWeather(
        typeC: Int,
        fontSizeC: Int,
        weatherRangeC: String
    ) {
        cityInfo?.type = typeC
        cityInfo?.iconId = fontSizeC
        cityInfo?.weatherRange = weatherRangeC
        // The safe calls above do nothing on null, and only a present cityInfo is saved.
        if (cityInfo != null) {
            CityInfoHelper.updateCityInfo(cityInfo!!, false)
        }
    }

    private fun initIndicator() {
        // Existing dots are removed first so that a repeat call does not append a second set.
        requireView().findViewById<LinearLayout>(R.id.ly_indicator_container).removeAllViews()
        iconViews.clear()
        requireView().findViewById<RecyclerView>(R.id.rv15Day).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // The cast fails with ClassCastException unless rv15Day uses a
                // LinearLayoutManager.
                val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                val itemCount = layoutManager.itemCount
                val lastVisibleItem = layoutManager.findLastVisibleItemPosition()
                StatusBarUtils.setStatusBarColor(requireActivity()) { }
                // With no dots, 0..-1 is empty and nothing is updated.
                for (i in 0..iconViews.size - 1) {

                    // Both range ends are inclusive, so a last visible position that is a multiple
                    // of 5 (such as 5) highlights dots i and i + 1 together.
                    if (lastVisibleItem in i * 5..(i + 1) * 5) {
                        iconViews[i].setImageResource(iconResIds[1])
                    } else {
                        iconViews[i].setImageResource(iconResIds[0])
                    }
                }
            }
        })
        // 每5项对应一个指示点
        var size = forecastItems!!.size / 5 + if (forecastItems!!.size % 5 == 0) 0 else 1
        // The dot count rounds up so a partial last page still gets a dot: 12 items give 12 / 5 =
        // 2 with remainder 2, so 3 dots.
        for (i in 0 until size) {
            val iv = ImageView(requireContext())
            iv.setPadding(6, 0, 6, 0)
            // The list starts at position 0, so the first dot starts highlighted.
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
        // A null or empty timestamp hides the whole lunar row.
        if (lastTime == null || lastTime.isEmpty()) {
            requireView().findViewById<RelativeLayout>(R.id.ll_lunarDay).visibility = View.GONE
        } else {
            // lastTime must match "yyyy-MM-dd HH:mm:ss". times[1] and times[2] are shown as month
            // and day below.
            val times = DateUtils.toDateParts(DateUtils.parseDate(lastTime, "yyyy-MM-dd HH:mm:ss"))
            val lunarData = LunarCalendar.getLunarDate(times[0], times[1], times[2])
            if (view?.findViewById<TextView>(R.id.tv_lunarDay) == null)
                return
            requireView().findViewById<TextView>(R.id.tv_lunarDay).text =
                lunarData[0] + lunarData[1]

            requireView().findViewById<TextView>(R.id.tv_update_time).text = "${times[1]}月${times[2]}日 ${DateUtils.formatTime(lastTime)}"
        }
    }

    /**
     * 设置明日天气预报
     */
    fun setTomorrowIcon(resId: Int) {
        requireView().findViewById<ImageView>(R.id.iv_tomorrow_weather).setImageResource(resId)
    }

}
