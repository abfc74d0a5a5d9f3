/*
 * Holds up to six optional strings, each of which defaults to null when omitted.
 */
package app.data.storage.cache.common

class Details(
    val first: String? = null,
    val second: String? = null,
    val third: String? = null,
    val fourth: String? = null,
    val fifth: String? = null,
    val sixth: String? = null,
)
