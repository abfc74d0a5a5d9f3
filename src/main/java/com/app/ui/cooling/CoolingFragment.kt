/*
 * Switches the cooling screen between an in-progress state and a finished state, based on when
 * cooling last completed. Each resume reads the stored completion time and either shows the
 * finished panel or starts a 6-second countdown. When that countdown ends it shows the finished
 * panel and stores the current time, which the next resume compares against. The timer is the only
 * shared state and is cancelled when the view is destroyed. startCpuScan separately animates a
 * random temperature reading.
 */
package com.app.ui.cooling

import android.os.CountDownTimer
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.weather.app.base.BaseFragment
import com.widget.number.NumberAnimTextView
import com.ys.weather.reflectmoon.R
import common.util.core.StatusBarUtils
import com.common.utils.PreferenceStore
import kotlin.random.Random

class CoolingFragment : BaseFragment() {
    private var coolingTimer: CountDownTimer?=null
    override fun getLayoutId(): Int {
        return 2131427401
    }

    override fun onResume() {
        super.onResume()
        // Show the finished state if cooling already ran within the last 30 minutes.
        val sinceLastCooling = System.currentTimeMillis() - PreferenceStore.getLong("start_cooling_time")
        // 30*60*1000 is 1,800,000 ms, so a completion stored 10 minutes ago (600,000 ms) shows the
        // finished panel, while one from 40 minutes ago restarts cooling.
        if (sinceLastCooling < 30*60*1000){
            requireView().findViewById<LinearLayout>(R.id.ll_phone_cool).visibility = View.GONE
            requireView().findViewById<RelativeLayout>(R.id.rl_cool_top).setBackgroundResource(2131165285)
            requireView().findViewById<LinearLayout>(R.id.ll_phone_cool_finish).visibility = View.VISIBLE
        }else{
            requireView().findViewById<LinearLayout>(R.id.ll_phone_cool).visibility = View.VISIBLE
            requireView().findViewById<RelativeLayout>(R.id.rl_cool_top).setBackgroundResource(2131165284)
            requireView().findViewById<LinearLayout>(R.id.ll_phone_cool_finish).visibility = View.GONE
            startCoolingCountdown()
        }
    }

    override fun initStatusBar() {
        StatusBarUtils.attach(requireActivity(), requireView().findViewById<RelativeLayout>(R.id.rl_cool_top))
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Without this, onFinish could run after the view is gone, and requireView() would throw
        // IllegalStateException.
        coolingTimer?.cancel()
    }

    override fun startCpuScan() {
        // nextInt(12) yields 0 to 11, so the target reading is 33 to 44 inclusive.
        val randomCpu = Random.nextInt(12) + 33
        requireView().findViewById<TextView>(R.id.tv_tip).text = "正在扫描CPU…"
        requireView().findViewById<NumberAnimTextView>(R.id.natv_tem).setDuration(3000)
        requireView().findViewById<NumberAnimTextView>(R.id.natv_tem).setNumber("0", randomCpu.toString())
        requireView().findViewById<NumberAnimTextView>(R.id.natv_tem).setPostfixString("C°")
        // The tip text changes only after the 3000 ms count-up animation ends.
        requireView().findViewById<NumberAnimTextView>(R.id.natv_tem).setOnEndListener {
            requireView().findViewById<TextView>(R.id.tv_tip).text = "正在冷却下来…"
        }
    }

    fun startCoolingCountdown() {
        // Runs 6 s with 1 s ticks; only onFinish does any work. A countdown left by an earlier
        // resume is cancelled before it is replaced, so no lost timer reaches a destroyed view.
        coolingTimer?.cancel()
        coolingTimer=object : CountDownTimer(1000*6, 1000) {
            override fun onTick(millisUntilFinished: Long) {

            }

            override fun onFinish() {
                requireView().findViewById<LottieAnimationView>(R.id.lav_scan).cancelAnimation()
                requireView().findViewById<LinearLayout>(R.id.ll_phone_cool).visibility = View.GONE
                requireView().findViewById<RelativeLayout>(R.id.rl_cool_top).setBackgroundResource(2131165285)
                requireView().findViewById<LinearLayout>(R.id.ll_phone_cool_finish).visibility = View.VISIBLE
                // The time is written only here, so a countdown cancelled before it finishes
                // leaves the previous timestamp and cooling runs again on the next resume.
                PreferenceStore.put("start_cooling_time",System.currentTimeMillis())

            }
        }
        coolingTimer?.start()
    }

}
