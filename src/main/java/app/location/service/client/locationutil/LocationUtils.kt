/*
 * Keeps one lazily created Observable that asks a location client for a single high-accuracy fix
 * with address lookup and passes the outcome to registered observers. Non-null callbacks write
 * into one shared LocationResult, save successful fixes to LocationStore and notify observers
 * without an argument, so observers read instance.locationResult. State 1 marks a result with a
 * region code, and state 0 marks failure while the earlier fields stay in place. restartLocation
 * starts a request, so observers should register before calling it.
 */
package app.location.service.client.locationutil

import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClientOption
import com.model.bean.CityIdMessage
import com.model.bean.LocationResult
import com.xtyts.egyshs.App
import java.util.Observable
import java.util.Observer
import app.sdk.location.core.LocationClient
import app.sdk.location.core.LocationListener
import app.data.city.CityCodes
import com.weather.base.module.location.LocationStore

class LocationUtils private constructor() : Observable() {

    lateinit var locationClient: LocationClient
    lateinit var locationOption: AMapLocationClientOption
    /**
     * One object serves every fix. Failure paths reset only state, so city, province and code from
     * an older success remain readable.
     */
    val locationResult=LocationResult()

    /**
     * Runs once from init. Calling it again builds a new client and option and registers the
     * listener on that new client.
     */
    fun initLocationClient() {
        locationClient = LocationClient(App.instance)
        locationClient.setLocationListener(locationListener)

        locationOption = AMapLocationClientOption()
        locationOption.locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
        locationOption.isNeedAddress = true
        locationOption.isOnceLocation = true
        locationOption.isWifiActiveScan = true
        // 10,000 ms.
        locationOption.interval = 1000 * 10L

        locationClient.setLocationOption(locationOption)
    }

    /**
     * java.util.Observable does not add an observer that is already registered, so calling this
     * twice has no extra effect.
     */
    fun registerObserver(observer: Observer) {
        addObserver(observer)
    }

    private val locationListener: LocationListener=object : LocationListener{
        override fun onLocationChanged(location: AMapLocation?) {
            location?.let {
                // An errorCode of 0 means success. Any other value takes the failure branch below.
                if (it.errorCode == 0) {
                    //成功
                    Log.e(
                            "LocationUtils", "province:" +
                            it.province + "=city:" + it.city + "=district" + it.district
                    )
                    // TextUtils.isEmpty treats both null and "" as empty. Such a fix counts as a
                    // failure and is not saved.
                    if (TextUtils.isEmpty(it.adCode)){
                        Log.e("LocationUtils","失败"+it.errorInfo)
                        locationResult.state=0
                        // notifyObservers does nothing unless setChanged was called first, so
                        // every notify on this path is preceded by it.
                        setChanged()
                        notifyObservers()
                    }else{
                        // Hong Kong and Macau get fixed region codes instead of adCode. Province
                        // and district are written from this fix too, so nothing of an earlier
                        // result stays in the shared object.
                        if (it.city.contains("香港")){
                            locationResult.province = it.province
                            locationResult.city=it.city
                            locationResult.district = it.district
                            locationResult.state=1
                            locationResult.code="810000"
                        }else if (it.city.contains("澳门")){
                            locationResult.province = it.province
                            locationResult.city=it.city
                            locationResult.district = it.district
                            locationResult.state=1
                            locationResult.code="820000"
                        }else{
                            locationResult.province = it.province
                            locationResult.city = it.city
                            locationResult.district = it.district
                            locationResult.state=1
                            locationResult.code=it.adCode
                        }
                        // Only results that have a region code are persisted here.
                        LocationStore.save(locationResult)
                        setChanged()
                        notifyObservers()
                    }

                } else {
                    //失败
                    Log.e(
                            "LocationUtils",
                            "location Error, ErrCode:" + it.errorCode + ", errInfo:" + it.errorInfo
                    )
                    locationResult.state=0
                    setChanged()
                    notifyObservers()
                }
            }

            // Runs after every callback, even a null location, so each start produces at most one
            // round of notifications.
            locationClient?.stopLocation()
        }
    }

    init {
        initLocationClient()
    }

    /**
     * Stopping first means a request that is still running is dropped before a fresh one begins.
     */
    fun restartLocation(){
        if (locationClient!=null){
            locationClient.stopLocation();
            locationClient.startLocation();
        }
    }

    companion object{
        /**
         * With SYNCHRONIZED, the first thread that reads instance builds the object and runs
         * initLocationClient exactly once.
         */
        private val instanceLazy = lazy(LazyThreadSafetyMode.SYNCHRONIZED) { LocationUtils() }
        val instance by instanceLazy

        init {
            Handler(Looper.getMainLooper(), Handler.Callback {
                when(it.what){
                    1->{
                        instance.locationResult.state=0
                        instance.setChanged()
                        instance.notifyObservers()
                    }
                    2->{
                        // If obj is not a CityIdMessage, this cast throws ClassCastException.
                        val message=it.obj as CityIdMessage
                        val cityName=CityCodes.getCityName(message.cid)
                        android.util.Log.e("LocationUtils==",cityName)
                        // The city is replaced from CityCodes, but code, province and district
                        // keep their earlier values. A fix with code 810000 followed by message 2
                        // still reports 810000.
                        instance.locationResult.state=1
                        instance.locationResult.city=cityName
                        instance.setChanged()
                        instance.notifyObservers()
                    }
                }
                // Returning true marks the message as handled.
                true
            })
        }
    }


}
