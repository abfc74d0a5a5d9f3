/*
 * Data holders for saved cities and locate results, and for the event and message that pass a city
 * id around.
 */
package com.model.bean

/**
 * A saved city: its id in the saved list, the place names, the adcode, the default / location
 * flags and the weather summary shown in the city list.
 */
class LocationInfo {
    /**
     * The id in the saved list; CityEvent carries a city id as an Int, while CityIdMessage carries
     * one as a String.
     */
    var cityId: Int = 0
    var province: String? = null
    var city: String? = null
    var district: String? = null
    var code: String? = null
    var isDefault: Boolean = false
    var isLocation: Boolean = false
    var type: Int = 0
    var iconId: Int = 0
    var weatherRange: String? = null
}

/**
 * The result of one locate request: state 1 found (with the place and its adcode), 0 failed.
 */
class LocationResult {
    /**
     * Nullable, so an unset state stays distinct from 0 (failed).
     */
    var state: Int? = null
    var province: String? = null
    var city: String? = null
    var district: String? = null
    var code: String? = null
}

/**
 * An EventBus event: a city id (or -1) and what happened ("city_select", "city_location", "up" …).
 */
data class CityEvent(val code: Int, val action: String)

/**
 * A located city's id, handed to the location observable by message.
 */
class CityIdMessage(val cid: String)
