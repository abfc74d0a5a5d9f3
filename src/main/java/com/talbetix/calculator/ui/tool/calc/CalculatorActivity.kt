/*
 * Hosts a calculator screen with two tabs, a basic one and a science one, each backed by a
 * fragment placed in the same container. On setup it reuses fragments the fragment manager already
 * holds, then opens the tab chosen by the stored science-mode setting. Every switch runs in one
 * transaction: it hides both known fragments and resets both tab headers. It then adds the chosen
 * fragment the first time or shows it afterwards, restyles that tab's header as selected and
 * commits. The isSelected flag on each tab label marks the active tab and blocks repeat switches.
 */
package com.talbetix.calculator.ui.tool.calc

import android.graphics.Typeface
import android.os.Bundle
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.fragment.app.FragmentTransaction
import com.weather.app.base.BaseActivity
import com.ys.weather.reflectmoon.R

import common.permission.check.PermissionUtil
import common.util.core.StatusBarUtils

class CalculatorActivity : BaseActivity() {
    /**
     * Null until the basic tab is first shown or a restored instance is found; hideFragments skips
     * it while null.
     */
    private var basicFragment: BasicCalcFragment? = null
    private var scienceFragment: ScienceCalcFragmentZs? = null
    override fun getLayoutId(): Int {
        return 2131427397
    }

    override fun initData() {

    }

    override fun initView(savedInstanceState: Bundle?) {
        StatusBarUtils.attach(
            this,
            titleBar = findViewById<LinearLayout>(R.id.ll_basic_top)
        )
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        // After a recreation the fragment manager has restored the fragments: they are reused.
        basicFragment = supportFragmentManager.fragments.filterIsInstance<BasicCalcFragment>().firstOrNull()
        scienceFragment = supportFragmentManager.fragments.filterIsInstance<ScienceCalcFragmentZs>().firstOrNull()
        // Must run after the two lookups above, or a restored fragment would be seen as null and a
        // second copy would be added to the container.
        restoreSelectedTab()
        findViewById<android.widget.TextView>(R.id.tv_basic)
            .setOnClickListener {
                Log.e("home", "tv_basic")
                // A tap on the tab that is already selected returns here, so the same fragment is
                // not shown again and its header is not restyled.
                if (findViewById<android.widget.TextView>(R.id.tv_basic).isSelected) return@setOnClickListener
                Log.e("home", "tv_basic111")
                // The switch below runs right after this call, outside its callback, so it does
                // not wait for the callback's outcome.
                PermissionUtil.checkPermission(this@CalculatorActivity) {
                }
                showBasicFragment()
            }

        findViewById<android.widget.TextView>(R.id.tv_science)
            .setOnClickListener {
                Log.e("home", "tv_science")
                if (findViewById<android.widget.TextView>(R.id.tv_science).isSelected) return@setOnClickListener
                Log.e("home", "tv_science111")
                PermissionUtil.checkPermission(this@CalculatorActivity) {
                }
                showScienceFragment()
            }

    }

    /**
     * Only queues hide operations on the given transaction; the caller commits it, so the hides
     * and the following add or show apply together.
     */
    private fun hideFragments(transaction: FragmentTransaction) {
        basicFragment?.let { transaction.hide(it) }
        scienceFragment?.let { transaction.hide(it) }
    }

    /**
     * Marks the calculator as opened, then picks the tab from the stored mode: isScienceMode true
     * shows the science tab, false shows the basic one.
     */
    private fun restoreSelectedTab() {
        common.settings.core.CalcSettings.getInstance().setCalculatorOpened(true)
        if (common.settings.core.CalcSettings.getInstance().isScienceMode()) {
            showScienceFragment()
        } else {
            showBasicFragment()
        }
    }

    private fun showBasicFragment() {
        // On a first launch in basic mode, basicFragment is null, so the fragment is created and
        // added. A later tap on the basic tab after visiting science finds it set and only shows
        // it again, keeping its state.
        val transaction = supportFragmentManager.beginTransaction()
        hideFragments(transaction)
        resetTabStyles() // 切换前先重置所有样式

        // 核心逻辑：如果 Fragment 未创建，就创建并添加；如果已创建，就直接显示
        if (basicFragment == null) {
            basicFragment = BasicCalcFragment()
            transaction.add(R.id.f_container, basicFragment!!)
        } else {
            transaction.show(basicFragment!!)
        }

        findViewById<android.widget.TextView>(R.id.tv_basic).setTextColor(resources.getColor(2131034160))
        findViewById<android.widget.TextView>(R.id.tv_basic).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
        findViewById<android.widget.TextView>(R.id.tv_basic).setTypeface(Typeface.defaultFromStyle(Typeface.BOLD))
        findViewById<android.widget.ImageView>(R.id.iv_basic).visibility = View.VISIBLE
        // Setting this after the reset is what the click guards read to ignore taps on the active
        // tab.
        findViewById<android.widget.TextView>(R.id.tv_basic).isSelected = true

        transaction.commit()
    }

    /**
     * Mirrors showBasicFragment step for step, using the science tab's views and fragment field.
     */
    private fun showScienceFragment() {
        val transaction = supportFragmentManager.beginTransaction()
        hideFragments(transaction)
        resetTabStyles()

        if (scienceFragment == null) {
            scienceFragment = ScienceCalcFragmentZs()
            transaction.add(R.id.f_container, scienceFragment!!)
        } else {
            transaction.show(scienceFragment!!)
        }

        findViewById<android.widget.TextView>(R.id.tv_science).setTextColor(resources.getColor(2131034160))
        findViewById<android.widget.TextView>(R.id.tv_science).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
        findViewById<android.widget.TextView>(R.id.tv_science).setTypeface(Typeface.defaultFromStyle(Typeface.BOLD))
        findViewById<android.widget.ImageView>(R.id.iv_science).visibility = View.VISIBLE
        findViewById<android.widget.TextView>(R.id.tv_science).isSelected = true

        transaction.commit()
    }

    /**
     * Puts both tab headers in the unselected look and clears both isSelected flags; the show
     * methods then restyle only the chosen tab, so exactly one stays selected.
     */
    private fun resetTabStyles() {
        findViewById<android.widget.TextView>(R.id.tv_basic).isSelected = false
        findViewById<android.widget.TextView>(R.id.tv_science).isSelected = false
        findViewById<android.widget.TextView>(R.id.tv_basic).setTextColor(resources.getColor(2131034169))
        findViewById<android.widget.TextView>(R.id.tv_basic).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
        findViewById<android.widget.TextView>(R.id.tv_basic).setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL))
        findViewById<android.widget.ImageView>(R.id.iv_basic).visibility = View.INVISIBLE

        findViewById<android.widget.TextView>(R.id.tv_science).setTextColor(resources.getColor(2131034169))
        findViewById<android.widget.TextView>(R.id.tv_science).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
        findViewById<android.widget.TextView>(R.id.tv_science).setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL))
        findViewById<android.widget.ImageView>(R.id.iv_science).visibility = View.INVISIBLE
    }


}
