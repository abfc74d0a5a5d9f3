/*
 * Shows a list of daily forecasts under a title taken from the cached location. Callers pass the
 * list through the companion's shared forecastDays field. start stores it before it launches the
 * screen, and initView then reads it into the adapter. The field is never cleared here, so each
 * new screen shows whatever list was saved last.
 */
package com.cyronia.oefgvc.city

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.model.bean.DailyForecast
import com.model.bean.LocationInfo
import com.weather.ui.city.adapter.CityListAdapter
import com.weather.app.base.BaseActivity
import com.ys.weather.reflectmoon.R
import com.weather.base.module.location.LocationStore as LocationCache
import common.util.core.StatusBarUtils
import com.common.utils.PreferenceStore

class CityListActivity : BaseActivity() {

    companion object{

        var forecastDays: List<DailyForecast>?=null

        fun start(activity: FragmentActivity, days: List<DailyForecast>) {
            // Stored before startActivity so that the field is already set when the new activity's
            // initView reads it.
            saveForecastDays(days)
            activity.startActivity(Intent(activity,CityListActivity::class.java))
        }

        fun saveForecastDays(list: List<DailyForecast>?) {
            forecastDays = list
        }
    }

    private var location: LocationInfo? = null


    // layout resource of this screen
    override fun getLayoutId(): Int = 2131427532

    override fun initData() {

    }

    override fun initView(savedInstanceState: Bundle?) {

        val rootView = findViewById<RelativeLayout>(R.id.rl_top)

        StatusBarUtils.attach(this@CityListActivity, rootView)
        StatusBarUtils.setDarkMode(this@CityListActivity, false)

        PreferenceStore.put("isFirst", true)
        PreferenceStore.put("isFirst2", true)

        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        // The location is read once per initView, so later changes to the cache do not update the
        // title.
        location = LocationCache.getLocation()
        if (location != null) {
            findViewById<TextView>(R.id.tv_title).visibility = View.VISIBLE
            // Picks the first non-empty value of district, then city, then province. For example,
            // a null district and a city of "X" show "X". If all three are empty, the title stays
            // visible but blank.
            findViewById<TextView>(R.id.tv_title).text = location!!.district.orEmpty().ifEmpty { location!!.city.orEmpty().ifEmpty { location!!.province.orEmpty() } }
        } else {
            findViewById<TextView>(R.id.tv_title).visibility = View.GONE
        }
        val adapter = CityListAdapter()
        findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(this@CityListActivity, LinearLayoutManager.VERTICAL, false)
            this.adapter = adapter
        }
        // Fed from the shared forecastDays, which stays null if start or saveForecastDays never set it.
        adapter.setList(forecastDays)
    }
}
