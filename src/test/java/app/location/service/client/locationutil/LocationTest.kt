/*
 * Robolectric tests for a locate round trip, the city code table, the saved city list, two shared
 * dialogs, RxPermissions answers and the order in which the base activity and fragment call their
 * hooks. The expectations pin the contracts. A resolvable fix gives state 1 with a region code and
 * is stored, and a failure gives state 0 and stores nothing.
 */
package app.location.service.client.locationutil

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.app.Activity
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel
import app.data.city.CityCodes
import app.dialog.common.ConfirmDialog
import com.amap.api.location.TestFix
import com.common.utils.PreferenceStore
import com.tbruyelle.rxpermissions2.RxPermissions
import com.model.bean.LocationResult
import com.weather.app.base.BaseCityActivity
import com.weather.app.base.BaseFragment
import com.weather.base.module.location.LocationStore
import com.weather.data.city.location.CityRepository
import com.weatherapp.ui.city.dialog.LocationSettingsDialog
import com.ys.weather.reflectmoon.R
import java.util.Observer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Locating through the AMap stand-in, the location and city stores, the city table, shared dialogs, base hooks. */
@RunWith(RobolectricTestRunner::class)
class LocationTest {

    /** One locate request; the observer must be told exactly once. */
    private fun locate(): LocationResult {
        // Counts observer calls, so a missing or doubled notification fails the test, not only a
        // wrong result.
        var calls = 0
        // LocationUtils takes java.util.Observer, hence the two-argument lambda.
        val observer = Observer { _, _ -> calls++ }
        LocationUtils.instance.registerObserver(observer)
        LocationUtils.instance.restartLocation()
        // Runs everything queued on the main looper, so a result delivered there is in before
        // calls is checked.
        shadowOf(Looper.getMainLooper()).idle()
        // Removed before the assertion, so a failure here does not leave the observer attached for
        // later tests.
        LocationUtils.instance.deleteObserver(observer)
        assertEquals(1, calls)
        return LocationUtils.instance.locationResult
    }

    @Test
    fun fixWithAdCodeReportsThePlaceAndIsStored() {
        // The province, city and district names are expected to resolve to district code 110105,
        // and the fix is expected to be saved with isLocation set.
        TestFix.set("北京市", "北京市", "朝阳区")
        val result = locate()
        assertEquals(1, result.state)
        assertEquals("110105", result.code)
        assertEquals("朝阳区", result.district)
        assertEquals("110105", LocationStore.getLocation()!!.code)
        assertTrue(LocationStore.getLocation()!!.isLocation)
    }

    @Test
    fun hongKongGetsItsRegionCode() {
        // With an empty district the code is expected to fall back to the region code.
        TestFix.set("香港特别行政区", "香港特别行政区", "")
        assertEquals("810000", locate().code)
    }

    @Test
    fun noFixOrUnknownPlaceFails() {
        TestFix.clear()
        assertEquals(0, locate().state)
        // Names missing from the city table fail just like no fix at all, and neither case is
        // stored.
        TestFix.set("火星", "火星市", "")
        assertEquals(0, locate().state)
        assertEquals(null, LocationStore.getLocation())
    }

    @Test
    fun cityTableHasEveryProvinceAndCity() {
        assertEquals(34, CityCodes.provinces().size)
        assertEquals(21, CityCodes.citiesOf("440000").size)
        // A null district resolves to the city's own code.
        assertEquals("440300", CityCodes.codeOf("广东省", "深圳市", null))
        assertEquals("朝阳区", CityCodes.getCityName("110105"))
    }

    @Test
    fun savedCityListKeepsDefaultAndLocationCity() {
        val shenzhen = CityRepository.searchCities("深圳").first()
        val guangzhou = CityRepository.searchCities("广州").first()
        // The first city added becomes the default, and adding a second does not move it.
        CityRepository.addCity(shenzhen)
        CityRepository.addCity(guangzhou)
        assertTrue(CityRepository.getCities().first().isDefault)
        val fix = LocationResult().apply { state = 1; province = "北京市"; city = "北京市"; district = "朝阳区"; code = "110105" }
        // The first check of a new fix returns 1 and repeating the same fix returns 2. The
        // location city gets cityId 1.
        assertEquals(1, CityRepository.checkLocation(fix))
        assertEquals(2, CityRepository.checkLocation(fix))
        assertEquals(1, CityRepository.getLocationCity()!!.cityId)
        assertTrue(CityRepository.setDefaultCity(guangzhou))
        assertTrue(CityRepository.removeCity(shenzhen))
        // After the default is switched and the first city is removed, the location city comes
        // first. The list is persisted under city_manager, and a failed fix returns 0.
        assertEquals(listOf("110105", "440100"), CityRepository.getCities().map { it.code })
        assertEquals("440100", CityRepository.getCities().single { it.isDefault }.code)
        assertTrue(PreferenceStore.getString("city_manager").contains("440100"))
        assertEquals(0, CityRepository.checkLocation(LocationResult().apply { state = 0 }))
    }

    @Test
    fun confirmDialogShowsItsTypeAndRunsConfirm() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        var confirmed = false
        // TYPE_DELETE selects the clear-cache text. Confirming runs the listener and dismisses the
        // dialog.
        val dialog = ConfirmDialog.show(activity, ConfirmDialog.TYPE_DELETE, View.OnClickListener { confirmed = true })
        assertEquals("确定要清除缓存吗？", dialog.findViewById<TextView>(R.id.tv_dialog_content)!!.text.toString())
        dialog.findViewById<TextView>(R.id.tv_dialog_confirm)!!.performClick()
        assertTrue(confirmed)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun locationSettingsDialogReportsTheAnswer() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        var answer = ""
        val dialog = LocationSettingsDialog()
        dialog.setListener(object : LocationSettingsDialog.Listener {
            override fun onConfirm() { answer = "confirm" }
            override fun onCancel() { answer = "cancel" }
        })
        dialog.show(activity.supportFragmentManager, "")
        // Idling lets the pending fragment transaction create the dialog's view before requireView
        // is called.
        shadowOf(Looper.getMainLooper()).idle()
        dialog.requireView().findViewById<TextView>(R.id.tv_dialog_cancel)!!.performClick()
        assertEquals("cancel", answer)
    }

    @Test
    fun rxPermissionsAnswersHeldAndAskedPermissions() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // The fine permission is already held, so only the coarse one is asked. The request
        // fragment is then answered directly with a denial.
        shadowOf(activity.application).grantPermissions(ACCESS_FINE_LOCATION)
        val answers = RxPermissions(activity).requestEach(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION).test()
        val asker = activity.supportFragmentManager.findFragmentByTag("RxPermissions") as RxPermissions.RequestFragment
        asker.onRequestPermissionsResult(42, arrayOf(ACCESS_COARSE_LOCATION), intArrayOf(PackageManager.PERMISSION_DENIED))
        answers.assertComplete()
        // requestEach emits one answer per permission in request order and completes once all are
        // answered.
        assertEquals(listOf(true, false), answers.values().map { it.granted })
    }

    /**
     * Each hook records its name so the test can check the order in which the base class calls
     * them. Any existing layout serves.
     */
    class HookActivity : BaseCityActivity<ViewModel>() {
        val calls = mutableListOf<String>()
        override fun getLayoutId() = R.layout.dialog_confirm
        override fun initView() { calls += "initView" }
        override fun setupViews(savedInstanceState: android.os.Bundle?) { calls += "setupViews" }
        override fun loadWeatherData() { calls += "loadWeatherData" }
        override fun createPresenter() = object : ViewModel() {}
    }

    class HookFragment : BaseFragment() {
        val calls = mutableListOf<String>()
        override fun getLayoutId() = R.layout.dialog_confirm
        override fun initView() { calls += "initView" }
        override fun loadData() { calls += "loadData" }
        override fun lazyLoad() { calls += "lazyLoad" }
        override fun startCpuScan() { calls += "startCpuScan" }
    }

    @Test
    fun baseClassesCallTheirHooks() {
        val activity = Robolectric.buildActivity(HookActivity::class.java).setup().get()
        assertEquals(listOf("initView", "setupViews", "loadWeatherData"), activity.calls)
        val fragment = HookFragment()
        // commitNow attaches the fragment synchronously. Idling then runs whatever the attach
        // posted to the main looper.
        activity.supportFragmentManager.beginTransaction().add(fragment, "hook").commitNow()
        shadowOf(Looper.getMainLooper()).idle()
        // The base fragment is expected to call initView, loadData, lazyLoad and startCpuScan in
        // this order.
        assertEquals(listOf("initView", "loadData", "lazyLoad", "startCpuScan"), fragment.calls)
    }
}
