/*
 * Screen where the user adds a city to the stored list, either by tapping a result of the text
 * typed into etAddress or by using the device location; it also hosts two fragment pages in a
 * ViewPager2. keyType arrives through start and decides two things: whether locating begins at
 * once when permissions are already held, and where Back leads. beginLocating shows a dialog,
 * raises isLocating and restarts the shared location source. locationObserver then reads each
 * result, labels tvLocationFailed, and either hands off through returnSelectedAddress or calls
 * startLocating to show why locating failed. A picked city leads to a CityEvent posted 100 ms
 * later on the main thread and a return to MainActivity, and the observer is removed both on Back
 * and in onDestroy.
 */
package com.cyronia.oefgvc.city

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.location.LocationManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import com.common.utils.NetworkUtils
import com.common.utils.ToastUtils
import common.util.core.StatusBarUtils
import com.common.utils.ClickHelper as ViewUtils
import com.keyboard.utils.KeyboardUtils
import com.model.bean.CityEvent
import com.model.bean.LocationInfo
import com.tbruyelle.rxpermissions2.RxPermissions
import com.dornenex.feedback.WeatherViewModel
import com.weather.app.MainActivity
import com.weather.app.base.BaseCityActivity
import com.weather.app.city.adapter.SearchAdapter
import com.weather.app.city.adapter.ViewPagerAdapter
import com.weatherapp.ui.city.dialog.LocationSettingsDialog
import com.weather.app.city.dialog.LocationDialogFragment
import com.weather.data.city.location.CityRepository
import app.location.service.client.locationutil.LocationUtils as LocationObservable
import com.ys.weather.reflectmoon.R

import java.util.Observable
import java.util.Observer

import me.jessyan.autosize.utils.LogUtils

import org.greenrobot.eventbus.EventBus
import org.koin.androidx.viewmodel.ext.android.getViewModel

class SelectAddressActivity : BaseCityActivity<WeatherViewModel>() {
    companion object {
        /**
         * Callers pass keyType as an intent extra, and onLoadDone reads it back with 1 as the
         * default, so a launch without the extra behaves like keyType 1.
         */
        fun start(context: Context, keyType: Int) {
            val intent = Intent(context, SelectAddressActivity::class.java)
            intent.putExtra("keyType", keyType)
            context.startActivity(intent)
        }
    }

    private var isAutoLocating = false
    private lateinit var viewpagerAdapter: ViewPagerAdapter
    /**
     * Gate for locationObserver: results that arrive while this is false are ignored, and only
     * beginLocating sets it.
     */
    private var isLocating = false
    /**
     * Created by showLocationDialog on first use and reused after that; the observer,
     * startLocating and returnSelectedAddress call setState on it only if it exists.
     */
    private var locationDialog: LocationDialogFragment? = null
    /**
     * Time of the last search tap that got through, in epoch milliseconds; starting at 0 lets the
     * first tap pass.
     */
    private var lastClickTime = 0L
    private var isItemClickBusy = false
    private var keyType = 1
    /**
     * Main-thread handler for the delayed CityEvent posts; onDestroy clears it only when the
     * activity is not finishing.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Built on first use in onLoadDone, where it backs rvSearchAddress.
     */
    private val searchAdapter by lazy { SearchAdapter(R.layout.item_select_address) }

    override fun getLayoutId(): Int = R.layout.activity_select_address

    /**
     * Resolves the view model through Koin for the base class.
     */
    override fun createPresenter(): WeatherViewModel {
        return getViewModel<WeatherViewModel>()
    }

    override fun onDataReady() {}

    override fun initObserver() {}

    override fun onLoadDone(savedInstanceState: Bundle?) {

        val toolbar = findViewById<Toolbar>(R.id.toolbar)

        StatusBarUtils.attach(this, toolbar)
        // Read before the location and fragment setup below, since both branch on it.
        keyType = intent.getIntExtra("keyType", 1)

        var locationInfo: LocationInfo? = null
        // The first city flagged isLocation supplies the label.
        for (cityInfo in CityRepository.getCities()) {
            if (cityInfo.isLocation) {
                locationInfo = cityInfo
                break
            }
        }
        // With no stored location city, the label keeps its layout text; a blank district falls
        // back to the city name.
        if (locationInfo != null) {
            if (TextUtils.isEmpty(locationInfo.district)) {
                findViewById<TextView>(R.id.tvLocationFailed).setText(locationInfo.city)
            } else {
                findViewById<TextView>(R.id.tvLocationFailed).setText(locationInfo.district)
            }
        }

        // Registered before beginLocating can run, so the first location result reaches the
        // observer.
        LocationObservable.instance.registerObserver(locationObserver)
        val fragments = ArrayList<Fragment>()
        // Locating starts on its own only for keyType 0 with all three permissions held; otherwise
        // it waits for a tap on tvStartLocation.
        if (hasLocationPermissions()) {
            if (keyType == 0) {
                beginLocating()
            }
        }
        // Page order matters: indexes 0 and 1 are what the tab clicks and updateTabStyle use.
        fragments.add(HotCityFragment().apply { this.setKeyType(keyType) })
        fragments.add(LevelQueryFragment().apply { this.setKeyType(keyType) })
        viewpagerAdapter = ViewPagerAdapter(this, supportFragmentManager, fragments)
        findViewById<ViewPager2>(R.id.vpSelectAddress).adapter = viewpagerAdapter
        // Fires for swipes and also for the tab clicks below, since setting currentItem selects a
        // page, so tab styling follows both.
        findViewById<ViewPager2>(R.id.vpSelectAddress)
            .registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                    updateTabStyle(position)
                }
            })
        ViewUtils.bindClick(findViewById<TextView>(R.id.tvHotCity), object : ViewUtils.OnClickListener {
            override fun onClick() {
                findViewById<ViewPager2>(R.id.vpSelectAddress).currentItem = 0
            }
        })
        ViewUtils.bindClick(findViewById<TextView>(R.id.tvLevelQuery), object : ViewUtils.OnClickListener {
            override fun onClick() {
                findViewById<ViewPager2>(R.id.vpSelectAddress).currentItem = 1
            }
        })
        ViewUtils.bindClick(findViewById<ImageView>(R.id.tvCancel), object : ViewUtils.OnClickListener {
            override fun onClick() {
                onBackPressed()
            }
        })
        // With permissions already granted, the tap goes straight to locating; otherwise a confirm
        // dialog comes before the system request.
        ViewUtils.bindClick(findViewById<TextView>(R.id.tvStartLocation), object : ViewUtils.OnClickListener {
            override fun onClick() {
                if (hasLocationPermissions()) {
                    beginLocating()
                } else {
                    requestLocationPermission()
                }
            }
        })
        findViewById<RecyclerView>(R.id.rvSearchAddress).layoutManager =
            LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rvSearchAddress).adapter = searchAdapter
        searchAdapter.setEmptyView(R.layout.item_empty)
        searchAdapter.setOnItemClickListener { adapter, view, i ->

            if (isItemClickBusy) return@setOnItemClickListener
            isItemClickBusy = true

            // Ignore taps that come within 2 seconds of the last handled one
            if (System.currentTimeMillis() - lastClickTime < 2000) {
                isItemClickBusy = false
                return@setOnItemClickListener
            }
            // Example: with lastClickTime at 10000, a tap at 11500 is dropped (1500 < 2000), while
            // one at 12100 passes and becomes the new lastClickTime.
            lastClickTime = System.currentTimeMillis()
            isItemClickBusy = false

            // The cast relies on the adapter list holding LocationInfo, which showSearchResults
            // supplies.
            val cityInfo = adapter.data[i] as LocationInfo
            val cities = CityRepository.getCities()
            // A stored list of exactly 10 cities blocks the add with a toast.
            if (cities.size == 10) {
                ToastUtils.show("最多只能添加10个城市")
                return@setOnItemClickListener
            }
            var hasSameCity = false
            // Matches by code, not name; TextUtils.equals treats two null codes as equal, so such
            // entries count as duplicates.
            for (city in cities) {
                if (TextUtils.equals(cityInfo.code, city.code)) {
                    hasSameCity = true
                }
            }
            if (hasSameCity) {
                ToastUtils.show("当前城市已存在")
                return@setOnItemClickListener
            }

            // The city is stored only after both the limit check and the duplicate check pass.
            CityRepository.addCity(cityInfo)

            // The event goes out 100 ms later on the main thread, after startActivity and finish
            // below have run; onDestroy keeps it because the activity is finishing.
            mainHandler.postDelayed({
                EventBus.getDefault().post(CityEvent(cityInfo.cityId, "city_select"))
            }, 100)

            val intent = Intent(this@SelectAddressActivity, MainActivity::class.java)
            // CLEAR_TOP brings an existing MainActivity to the front and removes the screens above
            // it, including this one.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            startActivity(intent)
            finish()

        }
        findViewById<EditText>(R.id.etAddress).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Empty text hides the result list without clearing it.
                if (TextUtils.isEmpty(s.toString())) {
                    findViewById<RecyclerView>(R.id.rvSearchAddress).visibility = View.GONE
                } else if ("中国" == s.toString()
                    || "省" == s.toString()
                    || "市" == s.toString()
                    || "区" == s.toString()
                    || "县" == s.toString()
                ) {
                    // Only an exact match with one of the generic words above is rejected, and the
                    // list keeps its last state; longer text that contains them is searched
                    // normally.
                    ToastUtils.show("请输入具体城市名称")
                } else {
                    // The text goes to the adapter's search first, and then the list is replaced
                    // with CityRepository's matches for the same text.
                    searchAdapter.search(s.toString())
                    findViewById<RecyclerView>(R.id.rvSearchAddress).visibility = View.VISIBLE
                    showSearchResults(CityRepository.searchCities(s.toString()))

                }
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })
    }

    /**
     * All three location permissions must be granted; a single denial returns false.
     */
    private fun hasLocationPermissions(): Boolean {
        return hasAllPermissions(
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS
        )
    }

    /**
     * Stops at the first denied permission; an empty argument list returns true.
     */
    private fun hasAllPermissions(vararg permissions: String): Boolean {
        for (permission in permissions) {
            if (isPermissionDenied(permission)) {
                return false
            }
        }
        return true
    }

    /**
     * The selected tab (position 0 or 1) gets the parsed color, full alpha, 17 sp text and its
     * paired view shown; the other tab gets black, 0.5 alpha, 16 sp and its paired view hidden.
     * Example: position 1 dims tvHotCity and shows viewLevelQuery.
     */
    private fun updateTabStyle(position: Int) {
        findViewById<TextView>(R.id.tvHotCity).setTextColor(
            if (position == 0) Color.parseColor("#333333") else Color.BLACK
        )
        findViewById<TextView>(R.id.tvHotCity).alpha =
            if (position == 0) 1f else 0.5f
        findViewById<TextView>(R.id.tvHotCity).textSize =
            if (position == 0) 17f else 16f
        findViewById<View>(R.id.viewHotCity).visibility =
            if (position == 0) View.VISIBLE else View.GONE

        findViewById<TextView>(R.id.tvLevelQuery).setTextColor(
            if (position == 1) Color.parseColor("#333333") else Color.BLACK
        )
        findViewById<TextView>(R.id.tvLevelQuery).alpha =
            if (position == 1) 1f else 0.5f
        findViewById<TextView>(R.id.tvLevelQuery).textSize =
            if (position == 1) 17f else 16f
        findViewById<View>(R.id.viewLevelQuery).visibility =
            if (position == 1) View.VISIBLE else View.GONE
    }

    /**
     * Opens the system details page for this package, where permissions can be changed by hand;
     * checkLocationPermissions uses it when the request yields a denial without a rationale.
     */
    private fun openAppSettings() {
        val intent = Intent()
        intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
        intent.data = Uri.fromParts("package", packageName, null)
        startActivity(intent)
    }

    /**
     * checkSelfPermission returns either granted or denied, so this is true exactly when the
     * permission is not granted.
     */
    private fun isPermissionDenied(permission: String): Boolean {
        return ContextCompat.checkSelfPermission(
            this,
            permission
        ) == PackageManager.PERMISSION_DENIED
    }

    /**
     * Shows the same dialog instance on each call, since the field is never set back to null.
     */
    private fun showLocationDialog() {
        if (locationDialog == null) {
            locationDialog = LocationDialogFragment()
        }
        locationDialog?.show(supportFragmentManager, "")
    }

    /**
     * Receives every notification from the shared location source while registered, but acts only
     * while isLocating is true.
     */
    private val locationObserver = object : Observer {
        override fun update(o: Observable?, arg: Any?) {
            if (!isLocating) {
                return
            }
            // Reads the result from the observable itself rather than from arg.
            val locationResult = (o as LocationObservable).locationResult
            // A state of 1 goes on to checkLocation; a null or any other state is handled as a
            // failure through startLocating.
            when (locationResult.state) {
                1 -> {
                    // Captured before checkLocation runs; whether it was present is passed on as
                    // hadLocationCity.
                    val existingCity = CityRepository.getLocationCity()
                    // Same label rule as in onLoadDone: a blank district falls back to the city.
                    if (TextUtils.isEmpty(locationResult.district)) {
                        findViewById<TextView>(R.id.tvLocationFailed).setText(locationResult.city)
                    } else {
                        findViewById<TextView>(R.id.tvLocationFailed).setText(locationResult.district)
                    }
                    // checkLocation's result picks the outcome: 1 hands off through
                    // returnSelectedAddress, 0 reports the failure reason through startLocating,
                    // and 2 only updates the dialog; any other value does nothing.
                    when (CityRepository.checkLocation(locationResult)) {
                        1 -> {
                            // The ?: chain falls back only on null, so here an empty district is
                            // shown as is, unlike the isEmpty check above.
                            findViewById<TextView>(R.id.tvLocationFailed).setText(
                                locationResult.district ?: locationResult.city ?: ""
                            )
                            returnSelectedAddress(
                                locationResult.district ?: locationResult.city ?: "",
                                existingCity != null
                            )
                        }

                        0 -> startLocating()

                        2 -> {
                            locationDialog?.setState(2)
                        }
                    }
                }

                null -> startLocating()

                else -> startLocating()
            }
        }
    }

    /**
     * Replaces the whole result list; an empty list shows item_empty, as set in onLoadDone.
     */
    fun showSearchResults(address: List<LocationInfo>) {
        searchAdapter.setList(address)
    }

    override fun finish() {
        // Hides the keyboard before finishing; a new View is passed when nothing has focus.
        KeyboardUtils.hideSoftInput(this.currentFocus ?: View(this))
        super.finish()
    }

    /**
     * Network is checked first and GPS second, and the label tells which one blocked locating.
     * With GPS off, it also offers the location settings dialog. Whatever the branch, an existing
     * dialog ends in state 3.
     */
    fun startLocating() {
        LogUtils.e("test 0000")
        if (NetworkUtils.isNetworkAvailable()) {
            if (isGpsEnabled) {
                findViewById<TextView>(R.id.tvLocationFailed).setText("定位失败")
            } else {
                findViewById<TextView>(R.id.tvLocationFailed).setText("GPS未打开")
                ToastUtils.show("请打开系统定位开关")
                requestLocationSettings()
            }
        } else {
            findViewById<TextView>(R.id.tvLocationFailed).setText("无网络连接")
            ToastUtils.show("请连接网络")
        }
        locationDialog?.setState(3)
    }

    /**
     * Runs from the permission result, so locating starts only after a grant.
     */
    private fun onLocationPermissionGranted() {
        beginLocating()
    }

    /**
     * isLocating is raised before restartLocation so that a result delivered during the restart is
     * not dropped by the observer's guard.
     */
    private fun beginLocating() {
        showLocationDialog()
        isLocating = true
        LocationObservable.instance.restartLocation()
    }

    @SuppressLint("CheckResult")
    fun checkLocationPermissions(vararg permissions: String) {
        // requestEachCombined emits one result for the three requested permissions, so the
        // branches below run once.
        RxPermissions(this)
            .requestEachCombined(
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS
            )
            .subscribe { permission ->
                if (permission.granted) {
                    onLocationPermissionGranted()
                } else {
                    // Denied with a rationale still possible, it only shows a toast; denied
                    // without one, as after a do-not-ask-again choice, it sends the user to app
                    // settings.
                    if (permission.shouldShowRequestPermissionRationale) {
                        showManualSelectToast()
                    } else {
                        openAppSettings()
                    }
                }
            }
    }

    /**
     * Queried from LocationManager on each read, so it reflects the current GPS switch.
     */
    private val isGpsEnabled: Boolean
        get() {
            val locationManager =
                getSystemService(Context.LOCATION_SERVICE) as LocationManager
            return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)

        }

    /**
     * Confirm opens the location source settings with request code 999, which onActivityResult
     * matches to restart locating.
     */
    private fun requestLocationSettings() {
        val confirmDialog = LocationSettingsDialog()
        confirmDialog.setListener(object : LocationSettingsDialog.Listener {
            override fun onConfirm() {
                val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                startActivityForResult(intent, 999)
            }

            override fun onCancel() {
                ToastUtils.show("请手动选择城市")
            }
        })
        confirmDialog.show(supportFragmentManager, "")
    }

    /**
     * Shown before the runtime permission request: only confirm leads to checkLocationPermissions,
     * and cancel just shows a toast.
     */
    private fun requestLocationPermission() {
        isAutoLocating = true
        val confirmDialog = LocationSettingsDialog()
        confirmDialog.setListener(object : LocationSettingsDialog.Listener {
            override fun onConfirm() {
                checkLocationPermissions(
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS
                )
            }

            override fun onCancel() {
                ToastUtils.show("您已取消自动定位，请手动选择城市")
            }
        })
        confirmDialog.show(supportFragmentManager, "")
    }

    private fun showManualSelectToast() {
        ToastUtils.show("您已取消自动定位，请手动选择城市")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // resultCode is not checked; returning with GPS now on is enough to begin locating again.
        if (requestCode == 999 && isGpsEnabled) {
            beginLocating()
        }
    }

    /**
     * Sets the dialog to state 2 with the address, then leaves the same way a search pick does,
     * except that the event carries 1 as its id rather than a city's id.
     */
    fun returnSelectedAddress(address: String, hadLocationCity: Boolean) {
        locationDialog?.setState(2, address)

        mainHandler.postDelayed({
            EventBus.getDefault().post(CityEvent(1, "city_select"))
        }, 100)

        val intent = Intent(this, MainActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        startActivity(intent)
        finish()
    }

    /**
     * Removes the observer first, so later location results no longer reach this screen. keyType 0
     * returns to MainActivity with the splash extras and CLEAR_TOP, and any other value opens
     * CityManageActivity. super.onBackPressed is not called; finish ends the screen in both
     * branches.
     */
    override fun onBackPressed() {
        LocationObservable.instance.deleteObserver(locationObserver)

        if (keyType == 0) {
            val intent = Intent(this, MainActivity::class.java)
            intent.putExtra("tag", "splash")
            intent.putExtra("fromTag", 1)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivity(intent)
            finish()
        } else {
            startActivity(Intent(this, CityManageActivity::class.java))
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The screen may finish through a search result or a fix rather than Back: the location
        // observer is removed here too.
        LocationObservable.instance.deleteObserver(locationObserver)
        // Pending delayed posts from mainHandler are dropped when the activity is destroyed without
        // finishing; the city event posted just before finish() still goes out.
        if (!isFinishing) mainHandler.removeCallbacksAndMessages(null)
    }
}
