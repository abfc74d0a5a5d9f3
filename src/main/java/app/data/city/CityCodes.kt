package app.data.city

import com.xtyts.egyshs.App

/**
 * The city table (assets/cities.csv, lines `code,province,city,district`): every province and
 * prefecture-level city with its administrative code, plus the districts of the municipalities.
 */
object CityCodes {

    data class Place(val code: String, val province: String, val city: String, val district: String) {
        /** The most specific name: district, else city, else province. */
        val name: String get() = district.ifEmpty { city.ifEmpty { province } }
    }

    val places: List<Place> by lazy {
        App.instance.assets.open("cities.csv").bufferedReader().useLines { lines ->
            lines.filter { it.isNotBlank() }.map { line ->
                val f = line.split(",")
                Place(f[0], f[1], f[2], f[3])
            }.toList()
        }
    }

    fun provinces(): List<Place> = places.filter { it.city.isEmpty() }

    /** The prefecture-level cities of a province; for a municipality, its districts. */
    fun citiesOf(provinceCode: String): List<Place> =
        places.filter { it.code != provinceCode && it.code.take(2) == provinceCode.take(2) }

    fun search(text: String): List<Place> = places.filter { it.name.contains(text) }

    /** Code of the most specific place matching the names (district, then city, then province). */
    fun codeOf(province: String?, city: String?, district: String?): String? {
        val inProvince = places.filter { !province.isNullOrEmpty() && it.province.startsWith(province.take(2)) }
        return (inProvince.firstOrNull { !district.isNullOrEmpty() && it.district == district }
            ?: inProvince.firstOrNull { !city.isNullOrEmpty() && it.district.isEmpty() && it.city == city }
            ?: places.firstOrNull { !city.isNullOrEmpty() && it.district.isEmpty() && it.city == city }
            ?: inProvince.firstOrNull { it.city.isEmpty() })?.code
    }

    fun getCityName(cid: String): String = places.firstOrNull { it.code == cid }?.name ?: ""
}
