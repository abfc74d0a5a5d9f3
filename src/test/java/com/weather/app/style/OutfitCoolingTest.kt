/*
 * Hosts the outfit tab's WeatherFragment and CoolingFragment through AirQualityTest.host, which
 * may also take a condition to wait for. idle(seconds) moves the main looper clock to drive timed
 * work. The outfit tests cover the forecast for a stored location and the temperature picker with
 * the images it selects. They also cover the locate prompt: permissions, the stored fix and when
 * the EventBus event arrives. The cooling tests cover the timed scan, the finished state saved as
 * "start_cooling_time" in PreferenceStore, and a countdown stopped when the fragment leaves.
 */
package com.weather.app.style

import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import app.ui.temperature.BaseDialog
import app.ui.temperature.TemperaturePickerDialog
import com.app.ui.cooling.CoolingFragment
import com.common.utils.PreferenceStore
import com.cyronia.oefgvc.wirdc.air.AirQualityTest
import com.cyronia.oefgvc.wirdc.air.AirQualityTest.Companion.host
import com.ys.weather.reflectmoon.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration
import android.location.LocationManager
import com.amap.api.location.TestFix
import com.model.bean.CityEvent
import com.weather.base.module.location.LocationStore
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.robolectric.RuntimeEnvironment

/** The outfit tab (style.WeatherFragment) and the phone-cooling tab. */
@RunWith(RobolectricTestRunner::class)
class OutfitCoolingTest {

    /**
     * A wrong id returns null here, and the first use of the view then throws.
     */
    private fun <T : View> Fragment.view(id: Int): T = requireView().findViewById(id)

    /**
     * The seconds are turned into whole milliseconds, so 0.05 becomes 50 ms.
     */
    private fun idle(seconds: Double) =
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((seconds * 1000).toLong()))

    /** Taps "今日穿搭" and returns the picker it opens. */
    private fun openPicker(f: WeatherFragment): TemperaturePickerDialog {
        idle(1.0)
        f.view<TextView>(R.id.tv_style_temperature).performClick()
        idle(0.1)
        // The latest dialog is cast to the picker, so the tap must open it within the 100 ms idle.
        return ShadowDialog.getLatestDialog() as TemperaturePickerDialog
    }

    private fun WeatherFragment.shows(one: Int, two: Int): Boolean {
        // Drawables loaded from the same resource share their constantState, so equal states mean
        // that resource is on screen.
        fun same(id: Int, res: Int) = view<ImageView>(id).drawable.constantState == requireContext().getDrawable(res)!!.constantState
        return same(R.id.iv_style_picture_one, one) && same(R.id.iv_style_picture_two, two)
    }

    @Test
    fun showsTomorrowAndPicksOutfit() {
        AirQualityTest.startBackend()
        AirQualityTest.storeLocation("朝阳区")
        // The fragment counts as loaded once the weather block is visible. With a stored location,
        // the locate prompt stays GONE.
        val f = host(WeatherFragment()) { it.view<View>(R.id.iv_style_weather_all).visibility == View.VISIBLE }
        assertEquals(View.GONE, f.view<View>(R.id.tv_style_location).visibility)
        // The forecast shows two signed numbers separated by "/", followed by a single "°".
        assertTrue(f.view<TextView>(R.id.iv_style_weather_temp).text.matches(Regex("-?\\d+/-?\\d+°")))

        // Preselected by the current temperature (35°): confirming at once keeps it.
        var picker = openPicker(f)
        picker.findViewById<TextView>(R.id.tv_select_temperature_sure)!!.performClick()
        assertEquals("今日穿搭 35°", f.view<TextView>(R.id.tv_style_temperature).text.toString())
        assertTrue(f.shows(2131493015, 2131493016))

        picker = openPicker(f)
        // Index 0 of the picker is -5°, as the label after confirming shows.
        picker.setSelectedIndex(0)
        picker.findViewById<TextView>(R.id.tv_select_temperature_sure)!!.performClick()
        // Confirming closes the picker and applies the choice, changing both the label and the two
        // images.
        assertFalse(picker.isShowing)
        assertEquals("今日穿搭 -5°", f.view<TextView>(R.id.tv_style_temperature).text.toString())
        assertTrue(f.shows(2131493009, 2131493010))

        // Cancel closes without a change.
        picker = openPicker(f)
        picker.setSelectedIndex(3)
        // Cancelling drops the selection of index 3, so the label keeps -5°.
        picker.findViewById<TextView>(R.id.tv_select_temperature_cancel)!!.performClick()
        assertFalse(picker.isShowing)
        assertEquals("今日穿搭 -5°", f.view<TextView>(R.id.tv_style_temperature).text.toString())
    }

    @Test
    fun withoutLocationThePromptLocates() {
        val f = host(WeatherFragment())
        assertEquals(View.VISIBLE, f.view<View>(R.id.tv_style_location).visibility)
        // Without a stored location the weather block is INVISIBLE, not GONE, and the prompt shows
        // instead.
        assertEquals(View.INVISIBLE, f.view<View>(R.id.iv_style_weather_all).visibility)

        // Network, GPS on, permissions granted: a tap locates, and "city_location" follows 100 ms later.
        val app = RuntimeEnvironment.getApplication()
        // The fragment exposes its locationPermissions array, which is spread into the grant.
        shadowOf(app).grantPermissions(*f.locationPermissions)
        shadowOf(app.getSystemService(LocationManager::class.java)).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        TestFix.set("北京市", "北京市", "朝阳区")
        val events = mutableListOf<String>()
        // The anonymous subscriber records the action of every CityEvent posted while it is
        // registered.
        val bus = object { @Subscribe fun on(e: CityEvent) { events += e.action } }
        EventBus.getDefault().register(bus)
        try {
            f.view<View>(R.id.tv_style_location).performClick()
            // After 50 ms the fix is stored but no event has come. After 60 ms more (110 ms in
            // all), exactly one "city_location" has arrived.
            idle(0.05)
            assertEquals("朝阳区", LocationStore.getLocation()!!.district)
            assertTrue(events.isEmpty())
            idle(0.06)
            assertEquals(listOf("city_location"), events)
        } finally {
            // Unregistering in finally keeps the subscriber from collecting events in later tests.
            EventBus.getDefault().unregister(bus)
            TestFix.clear()
        }
    }

    /** Permissions granted through the prompt's dialog: one grant, one locating run. */
    @Test
    fun grantingThroughThePromptLocatesOnce() {
        val f = host(WeatherFragment())
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.getSystemService(LocationManager::class.java)).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        // The tap comes before permissions are granted, so the prompt opens a dialog, which is
        // confirmed only after the grant.
        f.view<View>(R.id.tv_style_location).performClick()
        shadowOf(app).grantPermissions(*f.locationPermissions)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_dialog_confirm)!!.performClick()
        // getShownDialogs keeps every dialog shown so far, so a second locating run would raise
        // this count.
        assertEquals(1, ShadowDialog.getShownDialogs().count { it is BaseDialog })
        idle(0.1) // the fix (none here) ends the run
    }

    @Test
    fun coolingScansThenFinishes() {
        val f = host(CoolingFragment())
        // The scan starts with a fixed label and a temperature of 0.
        f.startCpuScan()
        assertEquals("正在扫描CPU…", f.view<TextView>(R.id.tv_tip).text.toString())
        assertEquals("0C°", f.view<TextView>(R.id.natv_tem).text.toString())
        idle(3.5)
        // After 3.5 s the reading is a value from 33 to 44 and the label moves to cooling.
        assertTrue(f.view<TextView>(R.id.natv_tem).text.matches(Regex("(3[3-9]|4[0-4])C°")))
        assertEquals("正在冷却下来…", f.view<TextView>(R.id.tv_tip).text.toString())
        idle(3.0)
        // Three seconds later the finished panel replaces the scanning one, and a start time above
        // 0 is saved.
        assertEquals(View.VISIBLE, f.view<View>(R.id.ll_phone_cool_finish).visibility)
        assertEquals(View.GONE, f.view<View>(R.id.ll_phone_cool).visibility)
        assertTrue(PreferenceStore.getLong("start_cooling_time") > 0)

        // Within 30 minutes the finished state shows at once.
        val again = host(CoolingFragment())
        assertEquals(View.VISIBLE, again.view<View>(R.id.ll_phone_cool_finish).visibility)
    }

    @Test
    fun leavingCancelsTheCountdown() {
        val f = host(CoolingFragment())
        // Resumed again within the countdown: the first timer must not outlive the view either.
        f.parentFragmentManager.beginTransaction().setMaxLifecycle(f, Lifecycle.State.STARTED).commitNow()
        f.parentFragmentManager.beginTransaction().setMaxLifecycle(f, Lifecycle.State.RESUMED).commitNow()
        // The fragment is removed before any countdown can finish, then the clock runs 7 s.
        f.parentFragmentManager.beginTransaction().remove(f).commitNow()
        idle(7.0)
        // 0 means no finish time was saved after the fragment was removed.
        assertEquals(0L, PreferenceStore.getLong("start_cooling_time"))
    }
}
