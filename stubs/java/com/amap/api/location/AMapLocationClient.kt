// Stand-in for AMap's AMapLocationClient (com.amap.api.location, not served; a location device
// and service). Each startLocation delivers one fix on the main thread: the platform
// LocationManager's last known location, its address from the platform Geocoder (adminArea =
// province, locality or subAdminArea = city, subLocality = district) and the administrative code
// of that address from the app's city table. Under Robolectric the shadows of LocationManager and
// Geocoder supply both.
package com.amap.api.location

import android.content.Context
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.os.Handler
import android.os.Looper
import app.data.city.CityCodes
import java.util.Locale

class AMapLocationClient(context: Context) {
    private val context = context.applicationContext
    private val handler = Handler(Looper.getMainLooper())
    private var listener: AMapLocationListener? = null
    private var option = AMapLocationClientOption()
    private val deliver = Runnable { listener?.onLocationChanged(locate()) }

    fun setLocationListener(listener: AMapLocationListener) {
        this.listener = listener
    }

    fun setLocationOption(option: AMapLocationClientOption) {
        this.option = option
    }

    fun startLocation() {
        handler.removeCallbacks(deliver)
        // AMap's client keeps reporting at the option's interval unless isOnceLocation is set.
        // Here each startLocation posts a single fix, and interval, isOnceLocation, locationMode
        // and isWifiActiveScan are never read.
        handler.post(deliver)
    }

    fun stopLocation() {
        handler.removeCallbacks(deliver)
    }

    private fun locate(): AMapLocation {
        val fix = lastKnownLocation() ?: return AMapLocation(12, "缺少定位权限或没有定位结果")
        if (!option.isNeedAddress) return AMapLocation()
        val address = try {
            @Suppress("DEPRECATION")
            Geocoder(context, Locale.CHINA).getFromLocation(fix.latitude, fix.longitude, 1)?.firstOrNull()
        } catch (e: Exception) {
            null
        } ?: return AMapLocation(4, "逆地理编码失败")
        return AMapLocation().apply {
            province = address.adminArea.orEmpty()
            city = address.locality ?: address.subAdminArea.orEmpty()
            district = address.subLocality.orEmpty()
            adCode = CityCodes.codeOf(province, city, district).orEmpty()
        }
    }

    private fun lastKnownLocation(): Location? {
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        return try {
            listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER)
                .firstNotNullOfOrNull { manager.getLastKnownLocation(it) }
        } catch (e: SecurityException) {
            null
        }
    }
}
