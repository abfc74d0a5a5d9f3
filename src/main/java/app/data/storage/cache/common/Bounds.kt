/*
 * Immutable rectangle given by four double edges: left, top, right and bottom.
 */
package app.data.storage.cache.common

class Bounds( val left: Double,  val top: Double,  val right: Double, val bottom: Double )
