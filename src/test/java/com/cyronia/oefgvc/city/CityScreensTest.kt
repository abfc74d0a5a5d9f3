/*
 * Exercises city management and the address screen against the shared CityRepository, checking
 * stored city codes, toasts and the CityEvent posts that select a city. The test instance
 * registers on the default EventBus when it is built and collects events into a list. JUnit makes
 * a fresh instance per test, so each test starts with an empty list and must unregister
 * afterwards. Location runs use TestFix to supply a position and an address, with permissions
 * granted through the application shadow.
 */
package com.cyronia.oefgvc.city

import android.Manifest
import android.content.Context
import android.location.LocationManager
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.location.service.client.locationutil.LocationUtils
import com.weatherapp.ui.city.dialog.LocationSettingsDialog
import com.amap.api.location.TestFix
import com.model.bean.CityEvent
import com.model.bean.LocationInfo
import com.weather.app.MainActivity
import com.weather.data.city.location.CityRepository
import com.yanzhenjie.recyclerview.SwipeRecyclerView
import com.yanzhenjie.recyclerview.touch.DefaultItemTouchHelper
import com.ys.weather.reflectmoon.R
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** City management and the address screen. */
@RunWith(RobolectricTestRunner::class)
class CityScreensTest {
    val events = mutableListOf<CityEvent>()

    /** Only the city screens' events: pages left by other test classes may answer with "up". */
    @Subscribe
    fun on(event: CityEvent) {
        if (event.action != "up") events += event
    }

    init {
        EventBus.getDefault().register(this)
    }

    @After
    fun unregister() = EventBus.getDefault().unregister(this)

    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))

    /**
     * cityId is the code as a number, so a select event for a city carries a value such as 130100.
     */
    private fun city(code: String, province: String, city: String, district: String = "") = LocationInfo().apply {
        cityId = code.toInt(); this.code = code; this.province = province; this.city = city; this.district = district
    }

    /**
     * An id of 0 returns the whole row; any other id returns that child view inside the row.
     */
    private fun RecyclerView.row(position: Int, id: Int = 0): View =
        findViewHolderForAdapterPosition(position)!!.itemView.let { if (id == 0) it else it.findViewById(id)!! }

    private fun toast() = ShadowToast.getTextOfLatestToast()

    private fun codes() = CityRepository.getCities().map { it.code }

    /**
     * Consumes the next started intent and is true only if that intent opened MainActivity.
     */
    private fun startedMain() = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.component?.className ==
        MainActivity::class.java.name

    /**
     * Idling after setup lets the list fill and lay out, so row lookups find view holders.
     */
    private fun manage() = Robolectric.buildActivity(CityManageActivity::class.java).setup().get()
        .also { idle() }.let { it to it.findViewById<SwipeRecyclerView>(R.id.recycler_city)!! }

    @Test
    fun managementDeletesSetsDefaultDragsAndSelects() {
        // The located city gets cityId 1, so its select event is CityEvent(1, ...) rather than one
        // carrying its code.
        val here = city("110105", "北京市", "北京市", "朝阳区").apply { cityId = 1; isLocation = true }
        CityRepository.saveCities(listOf(here, city("130100", "河北省", "石家庄市").apply { isDefault = true }, city("320100", "江苏省", "南京市")))
        val (activity, list) = manage()
        assertEquals(4, list.adapter!!.itemCount) // the header row, then the cities
        list.row(1, R.id.iv_delete).performClick()
        assertEquals("不能删除定位城市", toast())
        // Row 2 holds the default Shijiazhuang entry, which is protected like the located one.
        // Only the third row, Nanjing, is removed.
        list.row(2, R.id.iv_delete).performClick()
        assertEquals("不能删除默认城市", toast())
        list.row(3, R.id.iv_delete).performClick()
        assertEquals(listOf("110105", "130100"), codes())
        idle()
        activity.findViewById<View>(R.id.tv_edit)!!.performClick()
        idle()
        assertEquals(View.VISIBLE, list.row(1, R.id.iv_drag).visibility)
        // Setting row 1 as default marks the first stored city, the located Beijing entry.
        list.row(1, R.id.btn_set_default).performClick()
        assertTrue(CityRepository.getCities().first().isDefault)
        idle()
        // The private touch helper is read by reflection so a move can be driven without touch
        // gestures.
        val move = (SwipeRecyclerView::class.java.getDeclaredField("mItemTouchHelper")
            .apply { isAccessible = true }.get(list) as DefaultItemTouchHelper).onItemMoveListener
        // A move involving position 0, the header row, is refused. Moving rows 1 and 2 is accepted
        // and swaps the stored order.
        assertFalse(move.onItemMove(list.findViewHolderForAdapterPosition(0), list.findViewHolderForAdapterPosition(1)))
        assertTrue(move.onItemMove(list.findViewHolderForAdapterPosition(1), list.findViewHolderForAdapterPosition(2)))
        assertEquals(listOf("130100", "110105"), codes())
        activity.onBackPressed()
        idle()
        // Back posts exactly one select event, for cityId 1, the Beijing entry.
        assertEquals(listOf(CityEvent(1, "city_select")), events)

        val other = Robolectric.buildActivity(CityManageActivity::class.java).setup().also { idle() }
        // After the swap, row 1 is Shijiazhuang, and tapping it finishes the screen.
        other.get().findViewById<SwipeRecyclerView>(R.id.recycler_city)!!.row(1, R.id.layout_main).performClick()
        assertTrue(other.get().isFinishing)
        other.pause().stop().destroy() // gone before the event's 100 ms
        idle()
        // The select event still arrives after the screen is destroyed, carrying the code 130100.
        assertEquals(CityEvent(130100, "city_select"), events.last())
        CityRepository.saveCities(listOf(city("320100", "江苏省", "南京市")))
        val (last, lastRows) = manage()
        lastRows.row(1, R.id.iv_delete).performClick()
        // Deleting the only remaining city is refused.
        assertEquals("城市不能为空", toast())
        last.findViewById<View>(R.id.ll_search)!!.performClick()
        assertEquals(SelectAddressActivity::class.java.name, shadowOf(last).nextStartedActivity.component!!.className)
    }

    private fun address() = Robolectric.buildActivity(SelectAddressActivity::class.java).setup().get().also { idle() }

    private fun SelectAddressActivity.search(text: String): RecyclerView {
        findViewById<EditText>(R.id.etAddress)!!.setText(text)
        idle()
        return findViewById(R.id.rvSearchAddress)!!
    }

    @Test
    fun searchAddsAPlaceOnce() {
        // The observer count before the screen opens. Once the screen is destroyed the count must
        // be back to this number.
        val observers = LocationUtils.instance.countObservers()
        val screen = Robolectric.buildActivity(SelectAddressActivity::class.java).setup().also { idle() }
        val activity = screen.get()
        activity.search("省")
        // A bare province character is refused with a prompt to enter a concrete city name.
        assertEquals("请输入具体城市名称", toast())
        // Empty input hides the result list.
        assertEquals(View.GONE, activity.search("").visibility)
        activity.search("深圳").row(0).performClick()
        idle()
        assertEquals(listOf("440300"), codes())
        assertTrue(startedMain())
        assertEquals(listOf(CityEvent(440300, "city_select")), events)
        screen.pause().stop().destroy() // finished by the pick, not by Back
        assertEquals(observers, LocationUtils.instance.countObservers())
        address().search("深圳").row(0).performClick()
        assertEquals("当前城市已存在", toast())
        // %02d gives ten codes, 440101 to 440110, which reaches the limit of ten cities.
        CityRepository.saveCities((1..10).map { city("4401%02d".format(it), "广东省", "广州市") })
        address().search("深圳").row(0).performClick()
        assertEquals("最多只能添加10个城市", toast())
    }

    @Test
    fun hotCityAndLevelQueryTabsAddCities() {
        // The hot-city tab is the page shown first, so its fragment exists right after setup.
        val hot = address().supportFragmentManager.fragments.filterIsInstance<HotCityFragment>().single()
        hot.requireView().findViewById<RecyclerView>(R.id.rv_hot_city)!!.row(0).performClick()
        assertEquals("北京市", CityRepository.getCities().single().city)
        assertTrue(startedMain())
        val activity = address()
        activity.findViewById<ViewPager2>(R.id.vpSelectAddress)!!.setCurrentItem(1, false)
        idle()
        val level = activity.supportFragmentManager.fragments.filterIsInstance<LevelQueryFragment>().single().requireView()
        val grid = level.findViewById<RecyclerView>(R.id.rv_level)!!
        grid.row(2).performClick() // 河北省
        idle()
        // Choosing a province drills down into its cities and shows the path in the title. Row 0
        // is then that province's first city.
        assertEquals("全部省份 > 河北省", level.findViewById<TextView>(R.id.tv_level_title)!!.text.toString())
        grid.row(0).performClick() // 石家庄市
        // The hot pick 110000 stays first, and the level pick is appended after it.
        assertEquals(listOf("110000", "130100"), codes())
    }

    /**
     * Opens a fresh address screen, taps start and returns the status line, which shows the
     * district on success or the reason on failure.
     */
    private fun locate(): String {
        val activity = address()
        activity.findViewById<View>(R.id.tvStartLocation)!!.performClick()
        idle()
        return activity.findViewById<TextView>(R.id.tvLocationFailed)!!.text.toString()
    }

    /** Permissions granted through the confirmation dialog: one grant, one locating run. */
    @Test
    fun grantingThroughTheDialogLocatesOnce() {
        TestFix.set("北京市", "北京市", "朝阳区")
        try {
            val activity = address()
            activity.findViewById<View>(R.id.tvStartLocation)!!.performClick()
            idle()
            // Permissions are granted after the tap but before the dialog's confirm, so the
            // confirm finds them already granted.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS)
            activity.supportFragmentManager.fragments.filterIsInstance<LocationSettingsDialog>().single()
                .requireView().findViewById<View>(R.id.tv_dialog_confirm)!!.performClick()
            idle()
            assertEquals("朝阳区", activity.findViewById<TextView>(R.id.tvLocationFailed)!!.text.toString())
            assertTrue(startedMain())
        } finally {
            TestFix.clear()
        }
    }

    @Test
    fun startLocationAddsTheLocationCityOrSaysWhy() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS)
        TestFix.set("北京市", "北京市", "朝阳区")
        assertEquals("朝阳区", locate())
        assertEquals("110105", CityRepository.getLocationCity()!!.code)
        assertTrue(startedMain())
        TestFix.clear()
        // With the location cleared and GPS off, locating stops with the GPS reason and a toast
        // asking to switch location on.
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
            .setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        assertEquals("GPS未打开", locate())
        assertEquals("请打开系统定位开关", toast())
        // With both network and GPS off, the network reason is reported, so the network check
        // comes first.
        shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
        assertEquals("无网络连接", locate())
        assertEquals("请连接网络", toast())
    }
}
