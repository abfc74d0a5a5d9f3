/*
 * Shadows for location tests. set fills two shared fields with a fixed GPS location and a geocoded
 * address. The LocationManager shadow returns that location from every getLastKnownLocation call,
 * whatever the provider, and the Geocoder shadow returns the address as the lookup result. clear
 * empties both fields, so a test that calls set must clear afterwards or the location carries into
 * later tests.
 */
package com.amap.api.location

import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import java.util.Locale
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowLocationManager

/**
 * A place for the AMap stand-in to find in a test: shadows that give every LocationManager a last
 * known location and every Geocoder its address. Both are static, so they also reach the
 * process-wide LocationUtils, whose client keeps the Application it was made with.
 * robolectric.properties gives them to every test.
 */
object TestFix {
    private var fix: Location? = null
    private var address: Address? = null

    fun set(province: String, city: String, district: String) {
        fix = Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 39.92
            longitude = 116.44
        }
        address = Address(Locale.CHINA).apply {
            adminArea = province
            locality = city
            subLocality = district
        }
    }

    fun clear() {
        fix = null
        address = null
    }

    @Implements(LocationManager::class)
    class Locations : ShadowLocationManager() {
        @Implementation
        override fun getLastKnownLocation(provider: String?): Location? = fix
    }

    @Implements(Geocoder::class)
    class Places {
        @Implementation
        fun getFromLocation(latitude: Double, longitude: Double, maxResults: Int): List<Address> = listOfNotNull(address)
    }
}
