/*
 * Hosts the tab bar. onCreate adds one label per entry in tabs and shows tab 0. showTab swaps
 * fragments in the shared container by hiding the previous one and adding or showing the chosen
 * one, then recolours the labels.
 */
package com.weather.app

import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.app.ui.cooling.CoolingFragment
import com.cyronia.oefgvc.city.WeatherHomeFragment
import com.cyronia.oefgvc.wirdc.air.AirQualityFragment
import com.weather.app.city.HomeFragment
import com.weather.app.style.WeatherFragment
import com.ys.weather.reflectmoon.R

/**
 * The start screen: a bottom tab bar over the app's tab fragments, the home tab first.
 */
class MainActivity : AppCompatActivity() {

    /**
     * Factories, so a tab's fragment is created only the first time it is shown; the list order
     * gives both the order of the bar's labels and the tab indexes.
     */
    private val tabs = listOf<Pair<String, () -> Fragment>>(
        "首页" to { HomeFragment() },
        "天气" to { WeatherHomeFragment() },
        "空气" to { AirQualityFragment() },
        "穿搭" to { WeatherFragment() },
        "降温" to { CoolingFragment() }
    )
    /**
     * -1 matches no tab, so the first showTab(0) is not skipped and its hide lookup finds nothing.
     */
    private var current = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        val bar = findViewById<LinearLayout>(R.id.ll_tabs)!!
        tabs.forEachIndexed { index, (title, _) ->
            val tab = layoutInflater.inflate(R.layout.item_main_tab, bar, false) as TextView
            tab.text = title
            tab.setOnClickListener { showTab(index) }
            bar.addView(tab)
        }
        showTab(0)
    }

    /** Shows tab [index], creating its fragment once, and hides the one shown before. */
    fun showTab(index: Int) {
        if (index == current) return
        val transaction = supportFragmentManager.beginTransaction()
        // Fragments are found again by the tag "tab" plus the index rather than kept in fields.
        supportFragmentManager.findFragmentByTag("tab$current")?.let { transaction.hide(it) }
        val fragment = supportFragmentManager.findFragmentByTag("tab$index")
        if (fragment == null) {
            transaction.add(R.id.fl_main_container, tabs[index].second(), "tab$index")
        } else {
            transaction.show(fragment)
        }
        // Runs synchronously, so the fragment is in place before current changes and before the
        // next lookup by tag.
        transaction.commitNow()
        current = index
        val bar = findViewById<LinearLayout>(R.id.ll_tabs)!!
        // Relies on the bar's children being in tabs order, as onCreate added them.
        for (i in 0 until bar.childCount) {
            (bar.getChildAt(i) as TextView).setTextColor(
                ContextCompat.getColor(this, if (i == index) R.color.tab_text_selected else R.color.tab_text)
            )
        }
    }
}
