package app.sdk.location.core

import android.content.Context
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener

/** The app's listener for location results (an AMap listener). */
interface LocationListener : AMapLocationListener

/** The app's wrapper over the AMap location client. */
class LocationClient(context: Context) {
    private val client = AMapLocationClient(context)

    fun setLocationListener(listener: LocationListener) = client.setLocationListener(listener)

    fun setLocationOption(option: AMapLocationClientOption) = client.setLocationOption(option)

    fun startLocation() = client.startLocation()

    fun stopLocation() = client.stopLocation()
}
