// Stand-in for AMap's AMapLocationClientOption (not served): the request settings the app sets.
// The stand-in client honours isNeedAddress; it always delivers one fix per start.
package com.amap.api.location

class AMapLocationClientOption {
    /**
     * AMap's enum also has Battery_Saving and Device_Sensors, but only Hight_Accuracy exists here.
     */
    enum class AMapLocationMode { Hight_Accuracy }

    var locationMode = AMapLocationMode.Hight_Accuracy
    var isNeedAddress = true
    var isOnceLocation = false
    var isWifiActiveScan = true
    var interval = 2000L
}
