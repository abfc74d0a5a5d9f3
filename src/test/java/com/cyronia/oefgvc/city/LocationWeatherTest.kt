/*
 * Tests the location weather screens against the stub backend, which is started once for the
 * class. A place is put straight into LocationStore before a screen opens, so the screen requests
 * weather for it without locating. Replies from network threads are awaited by polling the main
 * looper. The tab test walks the title's branches by toggling GPS, network and permissions. The
 * stats test feeds forecast days straight to the fragment's update methods.
 */
package com.cyronia.oefgvc.city

import android.Manifest
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.location.LocationManager
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.dialog.common.ConfirmDialog
import com.amap.api.location.TestFix
import com.model.bean.DailyForecast
import com.model.bean.LocationResult
import com.weather.app.MainActivity
import com.weather.base.module.location.LocationStore
import com.weather.ui.home.adapter.ForecastAdapter
import com.weatherapp.ui.city.dialog.LocationSettingsDialog
import com.ys.weather.reflectmoon.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.server.StubBackend
import java.time.Duration

/** The location weather screens: WeatherHomeFragment, WeatherActivity, CityListActivity. */
@RunWith(RobolectricTestRunner::class)
class LocationWeatherTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun startBackend() {
            // Started once for the class; every test's requests go to this port.
            StubBackend.start(8765)
        }
    }

    private val app = RuntimeEnvironment.getApplication()

    /**
     * Saves a located result directly, so a screen opened afterwards uses this place without
     * locating.
     */
    private fun locate(province: String, city: String, district: String) = LocationStore.save(
        LocationResult().apply { state = 1; this.province = province; this.city = city; this.district = district }
    )

    private fun await(until: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        // Each pass advances the looper 100 ms and sleeps 20 ms so network threads can post their
        // replies. The final check fails after 10 s.
        while (!until() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
        assertTrue("timed out", until())
    }

    private fun View.text(id: Int) = findViewById<TextView>(id)!!.text.toString()

    private fun gps(on: Boolean) = shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
        .setProviderEnabled(LocationManager.GPS_PROVIDER, on)

    /** Opens the 天气 tab and returns its fragment. */
    private fun weatherTab(): WeatherHomeFragment {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Idling runs the tab switch's fragment transaction, after which the fragment is found
        // under the tag tab1.
        main.showTab(1)
        shadowOf(Looper.getMainLooper()).idle()
        return main.supportFragmentManager.findFragmentByTag("tab1") as WeatherHomeFragment
    }

    /**
     * Every built day has the same condition by day and night, condition id 7 and a north wind of
     * level 3. Only the date and the temperatures vary.
     */
    private fun day(date: String, condition: String, high: Int, low: Int) = DailyForecast().apply {
        predictDate = date; updatetime = "$date 08:00:00"; conditionDay = condition; conditionNight = condition
        conditionIdDay = "7"; tempDay = "$high"; tempNight = "$low"; windDirDay = "北风"; windLevelDay = "3"
    }

    @Test
    fun activityShowsTheStoredPlacesWeather() {
        locate("北京市", "北京市", "朝阳区")
        val activity = Robolectric.buildActivity(WeatherActivity::class.java).setup().get()
        val root = activity.window.decorView
        // The temperature gets its degree sign once the reply is shown, so the sign marks the load
        // as done.
        await { root.text(R.id.tv_temp).endsWith("°") }
        assertEquals("朝阳区", root.text(R.id.tv_title))
        // With a stored place the title is disabled. In the failed state it is enabled, so a tap
        // can start locating.
        assertFalse(root.findViewById<View>(R.id.tv_title)!!.isEnabled)
        assertTrue(root.text(R.id.tv_condition).contains(" | "))
        assertTrue(root.text(R.id.tv_sunrise_time).matches(Regex("\\d\\d:\\d\\d")))
        assertTrue(root.text(R.id.tv_pressure).endsWith("hPa"))
        assertTrue(root.text(R.id.tv_sumday).matches(Regex("\\d+天降温")))
        assertTrue(root.text(R.id.tv_sumday_rain).matches(Regex("\\d+天有雨")))
        assertTrue(root.text(R.id.tv_min_time).startsWith("最低温将于"))
        assertEquals(View.VISIBLE, root.findViewById<View>(R.id.linechartview)!!.visibility)

        // Days are sorted, the first selected; a tap moves the single selection.
        val list = root.findViewById<RecyclerView>(R.id.recyclerView)!!
        val days = (list.adapter as ForecastAdapter).data
        assertTrue(days.size >= 8 && days[0].isSelected)
        assertEquals(days.map { it.predictDate }.sortedBy { it }, days.map { it.predictDate })
        // Measuring and laying out the list creates the view holders that
        // findViewHolderForAdapterPosition needs.
        list.measure(0, 0); list.layout(0, 0, 1080, 400)
        list.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        assertEquals(listOf(2), days.indices.filter { days[it].isSelected })

        // The charts and the sun/moon view draw their data.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 1080, 1920)
        // Drawing the whole tree into a bitmap runs the custom views' drawing code; the test
        // passes if nothing throws.
        root.draw(Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)))
    }

    @Test
    fun unknownPlaceToastsServiceError() {
        locate("火星", "", "")
        Robolectric.buildActivity(WeatherActivity::class.java).setup()
        // An unknown province ends in the service-error toast.
        await { ShadowToast.getTextOfLatestToast() == "服务异常，请稍后重试" }
    }

    @Test
    fun tabWithoutLocationAsksHowToLocateThenLocates() {
        val tab = weatherTab()
        val root = tab.requireView()
        val title = root.findViewById<View>(R.id.tv_title)!!
        assertEquals("位置获取失败", root.text(R.id.tv_title))
        assertTrue(title.isEnabled)
        assertEquals(View.VISIBLE, root.findViewById<View>(R.id.rl_fail)!!.visibility)

        gps(true)
        title.performClick()
        // With GPS on, a tap asks through a ConfirmDialog. With GPS off it shows
        // LocationSettingsDialog as a fragment instead.
        assertTrue(ShadowDialog.getLatestDialog() is ConfirmDialog)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))

        gps(false)
        title.performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        assertTrue(tab.requireActivity().supportFragmentManager.fragments.any { it is LocationSettingsDialog })

        val connectivity = shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
        // The current network info is kept so it can be restored before the final locate.
        val network = (app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo
        connectivity.setActiveNetworkInfo(null)
        title.performClick()
        // With no network the tap only toasts, and it does so at once, so no wait is needed.
        assertEquals("请连接网络", ShadowToast.getTextOfLatestToast())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))

        connectivity.setActiveNetworkInfo(network)
        gps(true)
        shadowOf(app).grantPermissions(
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS
        )
        // With network, GPS, permissions and a position all in place, the tap locates, stores the
        // district and loads the weather.
        TestFix.set("北京市", "北京市", "朝阳区")
        title.performClick()
        await { root.text(R.id.tv_temp).endsWith("°") }
        assertEquals("朝阳区", root.text(R.id.tv_title))
        assertEquals("朝阳区", LocationStore.getLocation()!!.district)
        TestFix.clear()
    }

    @Test
    fun countsOpenTheListOfThoseDays() {
        locate("河北省", "石家庄市", "")
        val tab = weatherTab()
        val root = tab.requireView()
        // The days are given out of date order (16th, 15th, 17th), and two of them have rain.
        val days = listOf(day("2026-12-16", "小雨", 10, 2), day("2026-12-15", "晴", 14, 3), day("2026-12-17", "中雨", 6, 0))
        tab.updateRainStats(days)
        tab.updateTempStats(days)
        assertEquals("2天有雨", root.text(R.id.tv_sumday_rain))
        // Drops count between consecutive days as given: 14 -> 6 on the 17th.
        assertEquals("1天降温", root.text(R.id.tv_sumday))
        // The lowest low, 0 on the 17th, sets the date named for the minimum.
        assertEquals("最低温将于12月17日前后出现", root.text(R.id.tv_min_time))
        assertEquals(View.GONE, root.findViewById<View>(R.id.linechartrainview)!!.visibility)

        root.findViewById<View>(R.id.tv_sumday_rain)!!.performClick()
        val started = shadowOf(tab.requireActivity()).nextStartedActivity
        assertEquals(CityListActivity::class.java.name, started.component!!.className)
        // The started intent is passed to buildActivity so the list reads the city and the days
        // from it.
        val list = Robolectric.buildActivity(CityListActivity::class.java, started).setup().get()
        assertEquals("石家庄市", list.findViewById<TextView>(R.id.tv_title)!!.text.toString())
        val rows = list.findViewById<RecyclerView>(R.id.recyclerView)!!
        rows.measure(0, 0); rows.layout(0, 0, 1080, 1920)
        // Only the two rainy days are listed, with the 16th first.
        assertEquals(2, rows.adapter!!.itemCount)
        assertEquals("12月16日", rows.findViewHolderForAdapterPosition(0)!!.itemView.text(R.id.tv_date))
        assertEquals("小雨", rows.findViewHolderForAdapterPosition(0)!!.itemView.text(R.id.tv_condition_day))
    }
}
