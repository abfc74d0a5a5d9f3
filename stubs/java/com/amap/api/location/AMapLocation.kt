// Stand-in for AMap's AMapLocation (com.amap.api.location, not served): one location result with
// its address and administrative code; errorCode 0 means success.
package com.amap.api.location

class AMapLocation(var errorCode: Int = 0, var errorInfo: String = "success") {
    var province: String = ""
    var city: String = ""
    var district: String = ""
    var adCode: String = ""
}
