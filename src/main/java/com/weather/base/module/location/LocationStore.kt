/*
 * Persists the current location as JSON in PreferenceStore, built by
 * CityRepository.asLocationCity, so it carries city id 1 and the location flag.
 */
package com.weather.base.module.location

import com.common.utils.PreferenceStore
import com.google.gson.Gson
import com.model.bean.LocationInfo
import com.model.bean.LocationResult
import com.weather.data.city.location.CityRepository

/** The current location: the last successful fix, kept in the store as a LocationInfo. */
object LocationStore {
    private const val KEY = "current_location"

    /** Saves a successful fix (state 1); any other result leaves the stored location as it is. */
    fun save(result: LocationResult) {
        if (result.state != 1) return
        PreferenceStore.put(KEY, Gson().toJson(CityRepository.asLocationCity(result)))
    }

    /**
     * An empty stored string, as when nothing was saved, gives null.
     */
    fun getLocation(): LocationInfo? =
        PreferenceStore.getString(KEY).takeIf { it.isNotEmpty() }?.let { Gson().fromJson(it, LocationInfo::class.java) }
}
