/*
 * Serializable temperature entry with an id, name, unit and a nullable selection flag.
 */
package app.data.storage.cache

import java.io.Serializable

class TemperatureItem(private val id: Int?, val name: String?, val unit: String?, var isSelected:Boolean ? = false ):
    Serializable {
}
