/*
 * Shows a pollutant's name, reading, level and a fixed description in a dialog, built from the
 * item and a lookup table keyed by short name.
 */
package com.cyronia.oefgvc.wirdc.air

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import com.model.bean.AirQualityItem

/**
 * Opens a pollutant's detail: its names, current value and level, and what it is.
 */
object ItemOpener {

    private val descriptions = mapOf(
        "PM2.5" to "直径小于等于2.5微米的颗粒物，能深入肺部，长期吸入危害呼吸和心血管系统。",
        "PM10" to "直径小于等于10微米的颗粒物，多来自扬尘和燃烧，可进入上呼吸道。",
        "SO2" to "主要来自燃煤，刺激眼睛和呼吸道，是形成酸雨的主要原因之一。",
        "NO2" to "主要来自机动车尾气和燃烧，刺激呼吸道，参与生成臭氧和细颗粒物。",
        "O3" to "近地面臭氧由污染物在阳光下反应生成，午后浓度较高，刺激呼吸道。",
        "CO" to "由燃料不完全燃烧产生，无色无味，会降低血液的输氧能力。"
    )

    fun open(activity: Activity, item: AirQualityItem) {
        // Only CO is given in mg/m³; every other name, known or not, gets μg/m³.
        val unit = if (item.name == "CO") "mg/m³" else "μg/m³"
        AlertDialog.Builder(activity)
            .setTitle("${item.name} ${item.desc}")
            .setMessage("当前浓度：${item.value}$unit\n等级：${item.level}\n\n${descriptions[item.name].orEmpty()}")
            .setPositiveButton("知道了", null)
            .show()
    }
}
