/*
 * Starts MainActivity with cities saved through CityRepository and checks HomeFragment, whose
 * ViewPager holds one WeatherFragment per city. Each page loads its weather from the stub backend
 * on port 8765. Every started controller is recorded so the @After hook can destroy it and clear
 * the LocationUtils observers, because that observable and the EventBus outlive a single test.
 * await pumps the main looper until a condition holds and fails the test after ten seconds. The
 * tests cover the no-city state, the weather on each page, the out-of-area and no-network panels,
 * pull to refresh, city events and refresh on swipe.
 */
package com.weather.app.city

import android.Manifest
import android.location.LocationManager
import com.amap.api.location.TestFix
import app.location.service.client.locationutil.LocationUtils
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.cyronia.oefgvc.city.WeatherActivity
import com.cyronia.oefgvc.city.WeatherFragment
import app.ui.temperature.BaseDialog
import com.model.bean.CityEvent
import com.widget.scroll.ScrollView2
import org.greenrobot.eventbus.EventBus
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowNetworkInfo
import com.model.bean.LocationInfo
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.weather.app.MainActivity
import com.weather.data.city.location.CityRepository
import com.ys.weather.reflectmoon.R
import common.ui.main.weather.dialog.WeatherDetailDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.server.StubBackend
import java.time.Duration

/** The home tab: HomeFragment's pages of the saved cities, each a WeatherFragment. */
@RunWith(RobolectricTestRunner::class)
class HomeTabTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun startBackend() {
            // The stub's handle is not kept, since no test here queries it.
            StubBackend.start(8765)
        }
    }

    /**
     * Each controller home() starts is recorded, so close() tears it down even when the test fails
     * part way.
     */
    private val started = mutableListOf<ActivityController<MainActivity>>()

    /** Closes the started screens, so their pages leave the EventBus for the next test. */
    /** The location observable is one object for the whole run: drop the pages' observers. */
    @After
    fun close() {
        started.forEach { it.pause().stop().destroy() }
        LocationUtils.instance.deleteObservers()
    }

    /**
     * The header shows the district, or the city when the district is empty, as the tests below
     * expect for 石家庄市 and 广州市.
     */
    private fun city(id: Int, province: String, city: String, district: String) = LocationInfo().apply {
        cityId = id; this.province = province; this.city = city; this.district = district
    }

    /** Starts the app with these saved cities and returns its home tab. */
    private fun home(vararg cities: LocationInfo): HomeFragment {
        // The cities are saved before the activity is built, because the home tab reads them
        // during setup.
        CityRepository.saveCities(cities.toList())
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().also { started += it }.get()
        // single() fails unless exactly one HomeFragment exists.
        return activity.supportFragmentManager.fragments.filterIsInstance<HomeFragment>().single()
    }

    /** Runs the main looper until the condition holds (replies come on a network thread). */
    private fun await(until: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!until() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        // Unlike the await in BackendTest, a timeout here fails with "timed out" instead of
        // returning.
        assertTrue("timed out", until())
    }

    /**
     * Pages are found by cityId, not position. first throws when no page with that id exists yet.
     */
    private fun page(home: HomeFragment, id: Int) =
        home.childFragmentManager.fragments.filterIsInstance<WeatherFragment>().first { it.cityInfo?.cityId == id }

    private fun View.text(id: Int) = findViewById<TextView>(id)!!.text.toString()

    @Test
    fun noCityShowsTheNoCityState() {
        val home = home()
        val view = home.requireView()
        // With no cities, the ll_net_error panel doubles as the no-city view, the header shows the
        // app name and the pager is empty.
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.ll_net_error)!!.visibility)
        assertEquals(home.getString(R.string.app_name), view.text(R.id.tvHeadAddress))
        assertEquals(0, view.findViewById<ViewPager>(R.id.viewpager)!!.adapter!!.count)
    }

    /** A fix found on the 穿搭 tab with no saved city leaves home in its no-city state. */
    @Test
    fun locatingOnAnotherTabKeepsTheNoCityState() {
        LocationUtils.instance.deleteObservers() // other test classes' screens that still watch location
        val home = home()
        val app = RuntimeEnvironment.getApplication()
        // Permissions and an enabled GPS provider let the locate tap go ahead to a fix, and
        // TestFix.set supplies the place that fix reports.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS)
        shadowOf(app.getSystemService(LocationManager::class.java)).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        TestFix.set("浙江省", "杭州市", "西湖区")
        try {
            val tabs = home.requireActivity().findViewById<LinearLayout>(R.id.ll_tabs)!!
            // Child 3 of the tab bar opens the tab holding tv_style_location, and child 0 returns
            // home.
            tabs.getChildAt(3).performClick()
            home.requireActivity().findViewById<View>(R.id.tv_style_location)!!.performClick()
            // 200 ms covers the 100 ms delay before "city_location" is posted, as
            // OutfitCoolingTest checks.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
            tabs.getChildAt(0).performClick()
        } finally {
            // Cleared in finally, so the fake fix cannot reach later tests even if a click throws.
            TestFix.clear()
        }
        val view = home.requireView()
        // The located place was not added as a page, so home stays in its no-city state.
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.ll_net_error)!!.visibility)
        assertEquals(home.getString(R.string.app_name), view.text(R.id.tvHeadAddress))
    }

    @Test
    fun closingTheAppStopsWatchingLocation() {
        // The count is taken first, so the check holds however many observers other screens still
        // have.
        val before = LocationUtils.instance.countObservers()
        home(city(110105, "北京市", "北京市", "朝阳区"))
        // removeAt takes the controller out of the started list, so close() does not destroy it a
        // second time.
        started.removeAt(0).pause().stop().destroy()
        assertEquals(before, LocationUtils.instance.countObservers())
    }

    @Test
    fun pagesShowTheWeatherOfEachCity() {
        val home = home(city(110105, "北京市", "北京市", "朝阳区"), city(130100, "河北省", "石家庄市", ""))
        val view = home.requireView()
        assertEquals("朝阳区", view.text(R.id.tvHeadAddress))
        // Two cities give two pages and a visible indicator; with one city the indicator is GONE,
        // as cityEventsMoveAndReloadThePages checks.
        assertEquals(2, view.findViewById<ViewPager>(R.id.viewpager)!!.adapter!!.count)
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.indicator)!!.visibility)

        val page = page(home, 110105).requireView()
        // A temperature ending in "°" shows that the reply has been bound to the page.
        await { page.text(R.id.tv_city_weather_tem).endsWith("°") }
        assertTrue(page.text(R.id.tv_today_weather).isNotEmpty())
        // The range is two signed whole numbers, each followed by "°", separated by "/".
        assertTrue(page.text(R.id.tv_today_tem).matches(Regex("-?\\d+°/-?\\d+°")))
        assertTrue(page.text(R.id.tv_wind_level).endsWith("级"))
        assertTrue(page.text(R.id.tv_lunarDay).isNotEmpty())
        val days = page.findViewById<RecyclerView>(R.id.rv15Day)!!
        // The daily list has from 1 to 15 items.
        assertTrue(days.adapter!!.itemCount in 1..15)
        assertTrue(page.findViewById<RecyclerView>(R.id.rcv_live_index)!!.adapter!!.itemCount > 0)

        // A tap on a live-index card opens its detail dialog; a tap on a day opens WeatherActivity.
        val index = page.findViewById<RecyclerView>(R.id.rcv_live_index)!!
        // Measuring and laying out the RecyclerView by hand makes it create its item views;
        // without this, getChildAt(0) would be null.
        index.measure(0, 0); index.layout(0, 0, 1080, 2000)
        index.getChildAt(0).performClick()
        assertTrue(ShadowDialog.getLatestDialog() is WeatherDetailDialog)
        days.measure(0, 0); days.layout(0, 0, 1080, 400)
        days.getChildAt(0).performClick()
        // nextStartedActivity returns the intent the day tap started. This local started hides the
        // class field of the same name.
        val started = shadowOf(home.requireActivity()).nextStartedActivity
        assertEquals(WeatherActivity::class.java.name, started.component!!.className)

        // Swiping to the second page updates the header.
        view.findViewById<ViewPager>(R.id.viewpager)!!.currentItem = 1
        // Setting currentItem fires the pager's page change, and idling runs the header update it
        // posts.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("石家庄市", view.text(R.id.tvHeadAddress))
    }

    @Test
    fun unknownPlaceShowsOutOfAreaWithoutRetry() {
        // The stub does not serve this place, so the page shows the out-of-area message.
        val home = home(city(999999, "火星", "", ""))
        val page = page(home, 999999).requireView()
        await { page.findViewById<View>(R.id.ll_net_error)!!.visibility == View.VISIBLE }
        assertEquals("抱歉，该地区不在服务范围内，请重新选择地区", page.text(R.id.tv_net_error))
        // Retry stays hidden for an out-of-area place, unlike the no-network case below, where it
        // is visible.
        assertEquals(View.GONE, page.findViewById<View>(R.id.tv_try_again)!!.visibility)
    }

    @Test
    fun pullToRefreshClosesAfterTwoSeconds() {
        val home = home(city(110105, "北京市", "北京市", "朝阳区"))
        val page = page(home, 110105).requireView()
        // Waiting for the first load means the refresh starts from a loaded page.
        await { page.text(R.id.tv_city_weather_tem).isNotEmpty() }
        val refresh = page.findViewById<SmartRefreshLayout>(R.id.refreshLayout)!!
        refresh.autoRefresh()
        assertTrue(refresh.isRefreshing)
        // 2100 ms moves the clock past the two-second close, and await then allows time for any
        // reply still on its way.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100))
        await { !refresh.isRefreshing }
    }

    @Test
    fun cityEventsMoveAndReloadThePages() {
        val home = home(city(110105, "北京市", "北京市", "朝阳区"), city(130100, "河北省", "石家庄市", ""))
        val view = home.requireView()
        val pager = view.findViewById<ViewPager>(R.id.viewpager)!!
        val idle = { shadowOf(Looper.getMainLooper()).idle() }
        // "city_select" with a cityId moves the pager to that city's page, here index 1.
        EventBus.getDefault().post(CityEvent(130100, "city_select")); idle()
        assertEquals(1, pager.currentItem)
        assertEquals("石家庄市", view.text(R.id.tvHeadAddress))

        CityRepository.saveCities(listOf(city(310101, "上海市", "上海市", "黄浦区")))
        // "city_select_change" rebuilds the pages from the saved cities and goes to page 0. With a
        // single page the indicator hides.
        EventBus.getDefault().post(CityEvent(0, "city_select_change")); idle()
        assertEquals(0, pager.currentItem)
        assertEquals(1, pager.adapter!!.count)
        assertEquals("黄浦区", view.text(R.id.tvHeadAddress))
        assertEquals(View.GONE, view.findViewById<View>(R.id.indicator)!!.visibility)

        // "city_location" waits until the tab is shown again through the tab bar.
        CityRepository.saveCities(listOf(city(440100, "广东省", "广州市", ""), city(110105, "北京市", "北京市", "朝阳区")))
        EventBus.getDefault().post(CityEvent(0, "city_location")); idle()
        assertEquals("黄浦区", view.text(R.id.tvHeadAddress))
        val tabs = home.requireActivity().findViewById<LinearLayout>(R.id.ll_tabs)!!
        // Leaving the tab and coming back applies the waiting reload: the first saved city, 广州市,
        // heads the pager.
        tabs.getChildAt(1).performClick(); tabs.getChildAt(0).performClick(); idle()
        assertEquals("广州市", view.text(R.id.tvHeadAddress))
        assertEquals(2, pager.adapter!!.count)
    }

    @Test
    fun swipingRefreshesThatPageAndScrollsItToTop() {
        val home = home(city(110105, "北京市", "北京市", "朝阳区"), city(130100, "河北省", "石家庄市", ""))
        val page = page(home, 130100).requireView()
        await { page.text(R.id.tv_city_weather_tem).endsWith("°") }
        val scroll = page.findViewById<ScrollView2>(R.id.nestedScrollView)!!
        // This page is the second one, not yet shown, and it is scrolled down before the swipe.
        scroll.scrollTo(0, 400)
        assertTrue(scroll.scrollY > 0)
        home.requireView().findViewById<ViewPager>(R.id.viewpager)!!.currentItem = 1
        shadowOf(Looper.getMainLooper()).idle()
        // Swiping to the page refreshes it, showing a BaseDialog while it loads. Only after that
        // dialog closes does the page scroll back to the top.
        val loading = ShadowDialog.getLatestDialog()
        assertTrue(loading is BaseDialog)
        await { !loading.isShowing }
        // 500 ms moves the clock so the smooth scroll's step, run by computeScroll next, reaches
        // its end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        scroll.computeScroll() // the smooth scroll's step, which a drawn frame runs (Robolectric draws none)
        assertEquals(0, scroll.scrollY)
    }

    @Test
    fun noNetworkShowsTheNetworkPanelAndRetryLoads() {
        val manager = shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java))
        // Builds a Wi-Fi NetworkInfo in the given state. The DetailedState is looked up by the
        // same name, which exists in both enums for DISCONNECTED and CONNECTED.
        fun net(state: NetworkInfo.State) = ShadowNetworkInfo.newInstance(
            NetworkInfo.DetailedState.valueOf(state.name), ConnectivityManager.TYPE_WIFI, 0, true, state)
        // The network is cut before home() runs, so the first load already sees no network.
        manager.setActiveNetworkInfo(net(NetworkInfo.State.DISCONNECTED))
        val page = page(home(city(110105, "北京市", "北京市", "朝阳区")), 110105).requireView()
        // A single idle is enough, because the panel is expected without waiting on the network
        // thread.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.ll_net_error)!!.visibility)
        assertEquals("当前网络不可用 试试看刷新页面", page.text(R.id.tv_net_error))
        val retry = page.findViewById<View>(R.id.tv_try_again)!!
        assertEquals(View.VISIBLE, retry.visibility)

        manager.setActiveNetworkInfo(net(NetworkInfo.State.CONNECTED))
        // After reconnecting, retry reloads the page; the load must finish and the error panel
        // must hide.
        retry.performClick()
        await { page.text(R.id.tv_city_weather_tem).endsWith("°") }
        assertEquals(View.GONE, page.findViewById<View>(R.id.ll_net_error)!!.visibility)
    }
}
