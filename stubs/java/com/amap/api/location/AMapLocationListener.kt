// Stand-in for AMap's AMapLocationListener (not served): receives each location result.
package com.amap.api.location

interface AMapLocationListener {
    fun onLocationChanged(location: AMapLocation?)
}
