/*
 * Every method reads the whole list from PreferenceStore, changes it and writes it all back, so no
 * list is held in memory. Lookups match entries by cityId. The location city is told apart from
 * added cities by its isLocation flag.
 */
package com.weather.data.city.location

import app.data.city.CityCodes
import com.common.utils.PreferenceStore
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.model.bean.LocationInfo
import com.model.bean.LocationResult

/** The saved city list: a JSON list of LocationInfo under the key "city_manager". */
object CityRepository {
    private const val KEY = "city_manager"
    private const val MAX_CITIES = 10

    /** The location city's id (the id SelectAddressActivity selects after locating). */
    private const val LOCATION_CITY_ID = 1

    fun getCities(): MutableList<LocationInfo> {
        val json = PreferenceStore.getString(KEY)
        // When nothing is stored yet, the result is an empty list that can still be changed.
        if (json.isEmpty()) return mutableListOf()
        return Gson().fromJson(json, object : TypeToken<MutableList<LocationInfo>>() {}.type)
    }

    fun saveCities(cities: List<LocationInfo>) = PreferenceStore.put(KEY, Gson().toJson(cities))

    /** Appends a city; the first saved city becomes the default one. */
    fun addCity(city: LocationInfo) {
        val cities = getCities()
        if (cities.isEmpty()) city.isDefault = true
        cities.add(city)
        saveCities(cities)
    }

    fun removeCity(city: LocationInfo): Boolean {
        val cities = getCities()
        // Drops every entry with that id and writes the list back only when something was removed.
        return cities.removeAll { it.cityId == city.cityId }.also { if (it) saveCities(cities) }
    }

    fun setDefaultCity(city: LocationInfo): Boolean {
        val cities = getCities()
        if (cities.none { it.cityId == city.cityId }) return false
        // Exactly the entries with that id become default, and all others are cleared.
        cities.forEach { it.isDefault = it.cityId == city.cityId }
        saveCities(cities)
        return true
    }

    /** Stores a changed city (e.g. its weather summary) in place of the saved one with its id. */
    fun updateCity(city: LocationInfo) {
        val cities = getCities()
        val index = cities.indexOfFirst { it.cityId == city.cityId }
        if (index < 0) return
        cities[index] = city
        saveCities(cities)
    }

    fun getLocationCity(): LocationInfo? = getCities().firstOrNull { it.isLocation }

    /**
     * Puts a fix into the list as the location city (first in the list, id 1). Returns 0 for a
     * fix without a place code, 1 when the location city was added or moved to a new place, 2
     * when nothing changed (same place, or the list is full and has no location city).
     */
    fun checkLocation(result: LocationResult): Int {
        if (result.state != 1 || result.code.isNullOrEmpty()) return 0
        val cities = getCities()
        val current = cities.firstOrNull { it.isLocation }
        // A new location city is refused once the list holds MAX_CITIES, but an existing one is
        // still updated in a full list.
        if (current?.code == result.code || (current == null && cities.size >= MAX_CITIES)) return 2
        // The default argument is built only when there is no location city: it goes to index 0
        // and is default only in an empty list. An existing location city is changed where it
        // stands; for example, one stored with another code gets the new place and 1 is returned.
        asLocationCity(result, current ?: LocationInfo().apply {
            isDefault = cities.isEmpty()
            cities.add(0, this)
        })
        saveCities(cities)
        return 1
    }

    /** Marks [info] as the location city (id 1) at the fix's place. */
    fun asLocationCity(result: LocationResult, info: LocationInfo = LocationInfo()) = info.apply {
        cityId = LOCATION_CITY_ID
        isLocation = true
        province = result.province
        city = result.city
        district = result.district
        code = result.code
    }

    /** Places of the city table whose name contains the text, as cities to add. */
    fun searchCities(text: String): List<LocationInfo> = CityCodes.search(text).map { place ->
        LocationInfo().apply {
            // Place codes must be decimal digits within Int range, or toInt throws.
            cityId = place.code.toInt()
            province = place.province
            city = place.city
            district = place.district
            code = place.code
        }
    }
}
