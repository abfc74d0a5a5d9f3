/*
 * Tests the air tab fragment against the stub backend, hosted in a bare AppCompatActivity through
 * the companion's host helper. A location is stored in LocationStore before hosting, and the
 * fragment then loads the air data over the network. The test waits until the AQI count parses as
 * a number. Further tests cover city queries, the fail panels without location or network, leaving
 * during a permission-driven locate, and the history screen.
 */
package com.cyronia.oefgvc.wirdc.air

import android.Manifest
import android.location.LocationManager
import android.os.Looper
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.ui.temperature.BaseDialog
import chart.LineChartView
import com.amap.api.location.TestFix
import com.chad.library.adapter.base.BaseQuickAdapter
import com.model.bean.LocationResult
import com.weather.base.module.location.LocationStore
import com.ys.weather.reflectmoon.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.server.StubBackend

/** The air tab against the stub backend. */
@RunWith(RobolectricTestRunner::class)
class AirQualityTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun startBackend() {
            StubBackend.start(8765)
        }

        /** Hosts a fragment in a plain activity; runs the main looper until [until] holds (replies come from a network thread). */
        fun <F : Fragment> host(fragment: F, until: (F) -> Boolean = { true }): F {
            val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
            // commitNow attaches the fragment and builds its view before returning, so the wait
            // can read views at once.
            activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
            await { until(fragment) }
            return fragment
        }

        fun await(until: () -> Boolean) {
            val end = System.currentTimeMillis() + 10_000
            // Each pass runs every task due now without moving the clock, then sleeps so network
            // threads can post. This wait returns quietly on timeout, so callers assert
            // afterwards.
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle()
                if (until()) return
                Thread.sleep(20)
            }
        }

        /**
         * Stores a located Beijing result with code 110105; the district may be null.
         */
        fun storeLocation(district: String?) = LocationStore.save(LocationResult().apply {
            state = 1; province = "北京市"; city = "北京市"; this.district = district; code = "110105"
        })
    }

    private fun <T : View> Fragment.view(id: Int): T = requireView().findViewById(id)

    /**
     * The AQI count parses as an integer only once the reply has been shown.
     */
    private fun AirQualityFragment.loaded() = view<TextView>(R.id.tv_count).text.toString().toIntOrNull() != null

    @Test
    fun showsAirOfStoredPlace() {
        storeLocation("朝阳区")
        // Hosting waits for the count, so the views read below already hold loaded data.
        val f = host(AirQualityFragment()) { it.loaded() }
        assertEquals("朝阳区", f.view<TextView>(R.id.tv_title).text.toString())
        val aqi = f.view<TextView>(R.id.tv_count).text.toString().toInt()
        assertTrue(f.view<TextView>(R.id.tv_type).text.startsWith("空气"))
        val rows = f.view<RecyclerView>(R.id.rcv_quality_parameter).adapter!!
        assertEquals(6, rows.itemCount)
        // The six pollutant rows come in this fixed order.
        assertEquals(listOf("PM2.5", "PM10", "SO2", "NO2", "O3", "CO"), f.getQualityItems().map { it.name })
        val chart = f.view<LineChartView>(R.id.linechartview)
        assertEquals(6, chart.data!!.dataSets[0].entries.size)
        // 1.9 falls inside the six points and gives a dd/dd date. 6, one past the last index of 5,
        // gives empty text.
        assertTrue(chart.xAxis.valueFormatter!!.getFormattedValue(1.9f).matches(Regex("\\d\\d/\\d\\d")))
        assertEquals("", chart.xAxis.valueFormatter!!.getFormattedValue(6f))
        assertTrue(aqi >= 0)

        // Tapping a pollutant row opens its detail.
        assertTrue((rows as BaseQuickAdapter<*, *>).getOnItemClickListener() is AirItemClickListener)
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
        f.view<RecyclerView>(R.id.rcv_quality_parameter).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // The detail dialog can appear after a posted step, so the test waits for it.
        await { ShadowDialog.getLatestDialog() is AlertDialog }
        val detail = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(detail.isShowing)
        // For the PM2.5 row the message holds a 等级 line and a description naming 2.5微米 particles.
        assertTrue(detail.findViewById<TextView>(android.R.id.message)!!.text.contains("等级："))
        assertTrue(detail.findViewById<TextView>(android.R.id.message)!!.text.contains("2.5微米"))

        // The AQI count opens the history screen.
        f.view<TextView>(R.id.tv_count).performClick()
        assertEquals(AirHistoryActivity::class.java.name,
            shadowOf(f.requireActivity()).nextStartedActivity.component!!.className)
        // The settings icon opens the settings screen.
        f.view<View>(R.id.iv_setting).performClick()
        // Compared by name, since the settings screen lives in another package.
        assertEquals("com.app.module.settings.SettingsActivity",
            shadowOf(f.requireActivity()).nextStartedActivity.component!!.className)
    }

    @Test
    fun queriesAnotherCity() {
        storeLocation("朝阳区")
        val f = host(AirQualityFragment()) { it.loaded() }
        val input = f.view<EditText>(R.id.et_query_content)

        input.setText(" ")
        // A single space counts as an empty query.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        assertEquals("请输入查询城市", ShadowToast.getTextOfLatestToast())

        input.setText("上海")
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        // The result panel becomes visible once the reply for 上海 is shown.
        await { f.view<View>(R.id.ly_city_aq).visibility == View.VISIBLE }
        assertEquals("上海", f.view<TextView>(R.id.tv_city).text.toString())
        assertTrue(f.view<TextView>(R.id.tv_today_air_value).text.toString().toInt() >= 0)
        assertTrue(f.view<TextView>(R.id.tv_today_air).text.isNotEmpty())

        input.setText("不存在的城")
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        // An unknown city ends in a toast instead of the panel.
        await { ShadowToast.getTextOfLatestToast() == "未查询到该城市空气质量数据" }
        assertEquals("未查询到该城市空气质量数据", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun withoutLocationOrNetworkShowsFailStates() {
        // Without a stored location the fragment shows the fail panel and hides the refresh
        // layout.
        val f = host(AirQualityFragment())
        assertEquals("位置获取失败", f.view<TextView>(R.id.tv_title).text.toString())
        assertEquals(View.VISIBLE, f.view<View>(R.id.rl_fail).visibility)
        assertEquals(View.GONE, f.view<View>(R.id.refreshLayout).visibility)

        // Offline with a stored location: the network-failure panel and a toast.
        storeLocation("朝阳区")
        val app = org.robolectric.RuntimeEnvironment.getApplication()
        // The network is removed after the store, so the second fragment has a place but no
        // connection.
        shadowOf(app.getSystemService(android.net.ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        val off = host(AirQualityFragment())
        assertEquals("朝阳区", off.view<TextView>(R.id.tv_title).text.toString())
        assertEquals(View.VISIBLE, off.view<View>(R.id.rl_network_fail).visibility)
        assertEquals(View.GONE, off.view<View>(R.id.refreshLayout).visibility)
        assertEquals("网络不可用", ShadowToast.getTextOfLatestToast())
    }

    /** Permissions granted through the title's dialog locate once; leaving before the fix arrives is safe. */
    @Test
    fun grantingLocatesOnceAndLeavingStopsListening() {
        val app = org.robolectric.RuntimeEnvironment.getApplication()
        shadowOf(app.getSystemService(LocationManager::class.java)).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        val f = host(AirQualityFragment())
        f.view<View>(R.id.tv_title).performClick()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_dialog_confirm)!!.performClick()
        // Confirming after the grant shows exactly one BaseDialog, and this is checked before the
        // position is supplied.
        assertEquals(1, ShadowDialog.getShownDialogs().count { it is BaseDialog })
        TestFix.set("北京市", "北京市", "朝阳区")
        try {
            // The fragment is removed before the looper runs, so any location delivery comes after
            // it has left; the test passes if nothing throws.
            f.parentFragmentManager.beginTransaction().remove(f).commitNow()
            shadowOf(Looper.getMainLooper()).idle()
        } finally {
            TestFix.clear()
        }
    }

    @Test
    fun historyListsTheDays() {
        storeLocation("朝阳区")
        val activity = Robolectric.buildActivity(AirHistoryActivity::class.java).setup().get()
        val list = activity.findViewById<android.widget.LinearLayout>(R.id.ll_air_history)!!
        await { list.childCount > 0 }
        // The history screen lists six days, one child view each.
        assertEquals(6, list.childCount)
        assertEquals("朝阳区空气质量", activity.findViewById<TextView>(R.id.tv_history_title)!!.text.toString())
    }
}
