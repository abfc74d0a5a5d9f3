/*
 * Shows a weather summary and a pair of outfit pictures picked by temperature, and runs the
 * location flow that feeds the weather request. A stored location is read at load, and
 * updateWeatherView requests weather only when there is both a network and a location; otherwise
 * it shows the location prompt. Tapping the prompt checks network, GPS and permissions in turn.
 * When all pass, startLocating shows a loading dialog and registers locationObserver with the
 * shared LocationUtils. A successful result is stored, announced over EventBus and passed back to
 * updateWeatherView, and observeWeather draws the view model's answer and dismisses the loading
 * dialog.
 */
package com.weather.app.style

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.model.bean.CityEvent as LocationEvent
import com.model.bean.LocationInfo
import com.model.bean.AirQuality
import com.model.bean.WeatherData
import com.dornenex.feedback.WeatherViewModel
import com.custom.view.TipTextView
import com.weather.app.base.BaseFragment2
import com.weatherapp.ui.city.dialog.LocationSettingsDialog as LocationSourceDialog
import app.location.service.client.locationutil.LocationUtils
import app.ui.temperature.BaseDialog
import app.ui.temperature.TemperaturePickerDialog
import app.dialog.common.ConfirmDialog
import app.dialog.common.ConfirmDialog as PermissionDialog
import com.common.utils.ClickHelper as ClickUtil
import common.lib.core.module.service.WeatherIcons as ConditionIcons
import com.weather.base.module.location.LocationStore as LocationHolder
import com.common.utils.NetworkUtils as NetworkUtil
import com.common.utils.ToastUtils as ToastUtil
import common.util.core.StatusBarUtils
import common.permission.check.PermissionUtil as Action
import com.tbruyelle.rxpermissions2.RxPermissions
import com.ys.weather.reflectmoon.R

import org.greenrobot.eventbus.EventBus
import org.koin.androidx.viewmodel.ext.android.getViewModel

import java.util.LinkedHashMap
import java.util.Observable
import java.util.Observer

class WeatherFragment : BaseFragment2<WeatherViewModel>() {

    /**
     * Created on first use and then reused; its listener is replaced on every
     * showTemperaturePicker call.
     */
    private var wheelPicker: TemperaturePickerDialog? = null
    private var settingsDialog: ConfirmDialog? = null
    /**
     * Null until LocationHolder has a saved location; requestWeather dereferences it only after
     * updateWeatherView has checked it.
     */
    private var location: LocationInfo? = null
    /**
     * Progress dialog shown while locating. It is dismissed on a location failure, on pause and on
     * every weather emission, and startLocating replaces it.
     */
    private var loadingDialog: BaseDialog? = null
    /**
     * Holds the last moji payload; only its condition tips are read back, and only when there is
     * no alert.
     */
    private var weatherData: AirQuality? = null
    /**
     * Current outfit label. It must match one of the picker strings for the preselect and picture
     * switches; any other value falls back to the 35° entry in both.
     */
    private var temperature: String = "35°"

    /**
     * Same three permissions that hasLocationPermissions checks; the two lists must stay in step.
     */
    val locationPermissions = arrayOf(
        Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS
    )

    /**
     * Handles a single result: it unregisters itself after either outcome, so each startLocating
     * call has to register it again.
     */
    private val locationObserver = object : Observer {
        override fun update(observable: Observable?, arg: Any?) {
            val result = (observable as LocationUtils).locationResult
            // A state of 1 is treated as success; every other state takes the failure branch.
            if (result.state == 1) {
                LocationHolder.save(result)
                // The city event is posted 100 ms later on the main thread, after the save, while
                // the weather refresh below starts at once.
                Handler(Looper.getMainLooper()).postDelayed({
                    EventBus.getDefault().post(LocationEvent(-1, "city_location"))
                }, 100L)
                location = LocationHolder.getLocation()
                updateWeatherView()
            } else {
                // The dialog is dismissed here only on failure; on success it stays up until
                // observeWeather dismisses it.
                loadingDialog?.let {
                    if (it.isShowing) {
                        it.dismiss()
                    }
                }
                ToastUtil.show("定位失败，请稍后再试！")
            }
            LocationUtils.instance.deleteObserver(this)
        }
    }


    override fun createViewModel(): WeatherViewModel {
        return getViewModel(WeatherViewModel::class)
    }

    override fun getLayoutId(): Int {
        return 2131427404
    }

    private fun requestLocationPermissions() {
        // requestEachCombined emits once for all three permissions: locating starts only when
        // every one is granted, and any denial offers the app settings instead.
        RxPermissions(this)
            .requestEachCombined(*this.locationPermissions)
            .subscribe { permission ->
                if (permission.granted) {
                    startLocating()
                } else {
                    showAppSettingsDialog(3)
                }
            }
    }

    /**
     * Request code 999 comes back from the location source settings screen and 1000 from the app
     * details screen. In both cases the full canLocate check runs again, because the user may
     * return without changing anything; resultCode is not read.
     */
    @SuppressLint("CheckResult")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 999) {
            if (canLocate()) {
                startLocating()
            }
        } else if (requestCode == 1000) {
            if (canLocate()) {
                startLocating()
            }
        }
    }

    /**
     * Only the dialog is closed here; the observer stays registered until a result arrives or the
     * view is destroyed.
     */
    override fun onPause() {
        super.onPause()
        loadingDialog?.let {
            if (it.isShowing) {
                it.dismiss()
            }
        }
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * All three must hold: a network, the GPS provider turned on, and every location permission
     * granted. The prompt's click handler tests the parts one by one to choose which dialog to
     * show.
     */
    private fun canLocate(): Boolean {
        return NetworkUtil.isNetworkAvailable() && isGpsEnabled() && hasLocationPermissions()
    }

    /**
     * Any earlier dialog is dismissed before its reference is replaced, so at most one loading
     * dialog from here is showing.
     */
    private fun startLocating() {
        loadingDialog?.let {
            if (it.isShowing) {
                it.dismiss()
            }
        }
        loadingDialog = BaseDialog(requireActivity())
        loadingDialog!!.show()
        LocationUtils.instance.registerObserver(locationObserver)
        LocationUtils.instance.restartLocation()
    }

    @SuppressLint("SetTextI18n", "UseCompatLoadingForDrawables")
    override fun observeWeather() {
        // Bound to the fragment lifecycle. The value may be null, an Exception or WeatherData, and
        // the loading dialog is dismissed first in every case. Only the moji provider is drawn;
        // other providers leave the view as it is.
        viewModel.weatherData.observe(this, androidx.lifecycle.Observer {
            try {
                loadingDialog?.dismiss()
                if (it == null)
                    return@Observer
                if (it is Exception) {
                    ToastUtil.show("服务异常，请稍后重试")
                } else if (it is WeatherData) {
                    when (it.weatherProvider) {
                        "moji" -> {
                            if (it.mojiData == null)
                                return@Observer
                            weatherData = it.mojiData
                            // Hides the location prompt and reveals the weather block.
                            requireView().findViewById<TextView>(R.id.tv_style_location).visibility =
                                View.GONE
                            requireView().findViewById<LinearLayout>(R.id.iv_style_weather_all).visibility =
                                View.VISIBLE
                            // Forecast index 1 feeds the icon and the temperatures. A forecast
                            // with fewer than two entries, or a missing field, throws and ends in
                            // the catch below.
                            requireView().findViewById<ImageView>(R.id.iv_style_weather_icon).setImageResource(
                                ConditionIcons.getIconRes(it.mojiData?.forecast!![1].conditionIdDay!!.toInt())
                            )
                            // Shows low/high whichever field is lower: tempNight 18 and tempDay 27
                            // give "18/27°", and a night of 27 with a day of 18 gives the same
                            // text.
                            requireView().findViewById<TextView>(R.id.iv_style_weather_temp).text =
                                "${it.mojiData?.forecast!![1].tempNight!!.toInt()
                                    .coerceAtMost(it.mojiData?.forecast!![1].tempDay!!.toInt())}/" +
                                        "${it.mojiData?.forecast!![1].tempNight!!.toInt()
                                            .coerceAtLeast(it.mojiData?.forecast!![1].tempDay!!.toInt())}°"

                            // An alert takes precedence: the first alert's content is shown and
                            // the condition tips are skipped.
                            if (it.mojiData?.alert.isNullOrEmpty().not()) {
                                showTip(it.mojiData?.alert!![0].content)
                                return@Observer
                            }
                            showTip(weatherData?.condition?.tips)
                        }
                    }
                }
            } catch (_: Exception) {
                loadingDialog?.dismiss()
                ToastUtil.show("服务异常，请稍后重试")
            }
        })
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    private fun updateWeatherView() {
        // Without either a connection or a location, the weather block goes invisible but keeps
        // its space, and the location prompt is shown for tapping.
        if (NetworkUtil.isNetworkAvailable() && location != null) {
            requestWeather()
        } else {
            requireView().findViewById<TextView>(R.id.tv_style_location).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.iv_style_weather_all).visibility =
                View.INVISIBLE
        }
    }

    @SuppressLint("CheckResult")
    override fun loadData() {
        StatusBarUtils.attach(
            requireActivity(), requireView().findViewById<RelativeLayout>(
                R.id.rl_style_top
            )
        )
        StatusBarUtils.init(requireActivity())
        // Seeds location from the store, so updateWeatherView can request weather without locating
        // again.
        location = LocationHolder.getLocation()
        ClickUtil.bindClick(
            requireView().findViewById<TextView>(R.id.tv_style_temperature),
            object : ClickUtil.OnClickListener {
                override fun onClick() {
                    // The picker opens only from Action.checkPermission's callback, and the chosen
                    // value is applied through a second check.
                    Action.checkPermission(requireActivity()) {
                        showTemperaturePicker()
                    }
                }
            })
        ClickUtil.bindClick(
            requireView().findViewById<TextView>(R.id.tv_style_location),
            object : ClickUtil.OnClickListener {
                override fun onClick() {
                    // Locates when everything is ready. With network and GPS but missing
                    // permissions, it asks for them; with network but GPS off, it offers the
                    // location source settings; with no network, it only shows a toast. For
                    // example, network on and GPS off leads to showLocationSourceDialog even when
                    // permissions are also missing.
                    if (canLocate()) {
                        startLocating()
                    } else if (NetworkUtil.isNetworkAvailable()) {
                        if (isGpsEnabled()) {
                            showPermissionDialog()
                        } else {
                            showLocationSourceDialog()
                        }
                    } else {
                        ToastUtil.show("请连接网络")
                    }
                }
            })
    }

    override fun lazyLoad() {
        updateWeatherView()
    }

    private fun showTemperaturePicker() {
        if (wheelPicker == null) {
            wheelPicker = TemperaturePickerDialog(requireActivity())
        }
        // A fresh listener is set on each call, so a selection always updates this fragment's
        // label and pictures.
        wheelPicker?.listener = object : TemperaturePickerDialog.Listener {
            @SuppressLint("SetTextI18n")
            override fun onTemperatureSelected(temperature: String) {
                Action.checkPermission(requireActivity()) {
                    this@WeatherFragment.temperature = temperature
                    requireView().findViewById<TextView>(R.id.tv_style_temperature).text =
                        "今日穿搭 ${this@WeatherFragment.temperature}"
                    // Each known label sets its own pair of picture resources; an unknown label
                    // gets the same pair as "35°".
                    when (temperature) {
                        "0°" -> {
                            requireView().findViewById<ImageView>(R.id.iv_style_picture_one)
                                .setImageResource(2131493007)
                            requireView().findViewById<ImageView>(R.id.iv_style_picture_two)
                                .setImageResource(2131493008)
                        }

                        "-5°" -> {
                            requireView().findViewById<ImageView>(R.id.iv_style_picture_one)
                                .setImageResource(2131493009)
                            requireView().findViewById<ImageView>(R.id.iv_style_picture_two)
                                .setImageResource(2131493010)
                        }

                        "15°" -> {
                            requireView().findViewById<ImageView>(R.id.iv_style_picture_one)
                                .setImageResource(2131493011)
                            requireView().findViewById<ImageView>(R.id.iv_style_picture_two)
                                .setImageResource(2131493012)
                        }

                        "25°" -> {
                            requireView().findViewById<ImageView>(R.id.iv_style_picture_one)
                                .setImageResource(2131493013)
                            requireView().findViewById<ImageView>(R.id.iv_style_picture_two)
                                .setImageResource(2131493014)
                        }

                        "35°" -> {
                            requireView().findViewById<ImageView>(R.id.iv_style_picture_one)
                                .setImageResource(2131493015)
                            requireView().findViewById<ImageView>(R.id.iv_style_picture_two)
                                .setImageResource(2131493016)
                        }

                        else -> {
                            requireView().findViewById<ImageView>(R.id.iv_style_picture_one)
                                .setImageResource(2131493015)
                            requireView().findViewById<ImageView>(R.id.iv_style_picture_two)
                                .setImageResource(2131493016)
                        }
                    }
                }
            }
        }
        // The mapping below puts -5°, 0°, 15°, 25° and 35° at picker indices 0 to 4. The default
        // "35°" selects 4, and so does any unrecognised label.
        wheelPicker?.show()
        // Preselect the picker entry matching the current temperature
        when (temperature) {
            "0°" -> wheelPicker?.setSelectedIndex(1)
            "-5°" -> wheelPicker?.setSelectedIndex(0)
            "15°" -> wheelPicker?.setSelectedIndex(2)
            "25°" -> wheelPicker?.setSelectedIndex(3)
            "35°" -> wheelPicker?.setSelectedIndex(4)
            else -> wheelPicker?.setSelectedIndex(4)
        }
    }

    private fun showPermissionDialog() {
        // A new dialog is built on each call with type 3, the same type requestLocationPermissions
        // passes for the settings dialog; confirming starts the system permission request.
        val permissionDialog = PermissionDialog(requireActivity(), 3)
        permissionDialog.setOnConfirmListener(object : PermissionDialog.OnConfirmListener {
            override fun onConfirm() {
                requestLocationPermissions()
            }
        })
        permissionDialog.show()
    }

    private fun showAppSettingsDialog(type: Int) {
        // The dialog is cached, so type only takes effect on the first call; later calls reuse
        // the first dialog.
        if (settingsDialog == null) {
            settingsDialog = ConfirmDialog(requireActivity(), type)
        }
        // The listener is reset on each call. It opens this app's details page in system settings
        // with request code 1000, and onActivityResult answers that code by rerunning canLocate.
        settingsDialog!!.setOnConfirmListener(object : ConfirmDialog.OnConfirmListener {
            override fun onConfirm() {
                val intent = Intent()
                intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                intent.data = Uri.fromParts("package", requireActivity().packageName, null)
                startActivityForResult(intent, 1000)
                settingsDialog?.dismiss()
            }
        })
        settingsDialog!!.show()
    }

    /**
     * Null hides the tip view; an empty string still shows it, with no text.
     */
    private fun showTip(tip: String?) {
        if (tip == null) {
            requireView().findViewById<TipTextView>(R.id.tv_style_tip).visibility =
                View.GONE
        } else {
            requireView().findViewById<TipTextView>(R.id.tv_style_tip).visibility =
                View.VISIBLE
            requireView().findViewById<TipTextView>(R.id.tv_style_tip).text = tip
        }
    }

    /**
     * Only the GPS provider is checked, so a device that locates through the network provider
     * alone still counts as disabled here.
     */
    private fun isGpsEnabled(): Boolean {
        val locationManager =
            requireActivity().getSystemService(Context.LOCATION_SERVICE) as LocationManager
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
    }

    private fun showLocationSourceDialog() {
        // A new dialog is made on each call. Cancel does nothing, and confirm opens the location
        // source settings with request code 999.
        val locationSourceDialog = LocationSourceDialog()
        locationSourceDialog.setListener(object : LocationSourceDialog.Listener {
            override fun onConfirm() {
                val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                startActivityForResult(intent, 999)
            }

            override fun onCancel() {
            }
        })
        locationSourceDialog.show(
            requireActivity().supportFragmentManager,
            ""
        )
    }

    private fun hasLocationPermissions(): Boolean {
        return hasPermissions(
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS
        )
    }

    /**
     * Returns false at the first denied permission; with no arguments it returns true.
     */
    private fun hasPermissions(vararg permissions: String): Boolean {
        for (permission in permissions) {
            if (isPermissionDenied(permission)) {
                return false
            }
        }
        return true
    }


    /**
     * Only an exact PERMISSION_DENIED counts as denied; any other result is taken as granted.
     */
    private fun isPermissionDenied(permission: String): Boolean {
        return ContextCompat.checkSelfPermission(
            requireContext(),
            permission
        ) == PackageManager.PERMISSION_DENIED
    }

    /**
     * Sends province, city and area as form fields, turning a null field into an empty string. It
     * must run only with a non-null location, which updateWeatherView checks before calling it.
     */
    private fun requestWeather() {
        val headers = LinkedHashMap<String, Any>()
        headers["Content-Type"] = "application/x-www-form-urlencoded"
        val params = LinkedHashMap<String, Any>()
        params["province"] = location!!.province ?: ""
        params["city"] = location!!.city ?: ""
        params["area"] = location!!.district ?: ""
        viewModel.requestWeather(headers, params)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // A result still on its way must not reach the destroyed view.
        LocationUtils.instance.deleteObserver(locationObserver)
    }
}
