/*
 * Binds each AirQualityItem to an item_air_quality row, colouring the level text by the level
 * string itself.
 */
package com.cyronia.oefgvc.wirdc.fjhds

import aqi.common.util.levels.AqiLevels
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.model.bean.AirQualityItem
import com.ys.weather.reflectmoon.R

/**
 * The six pollutant rows of the air screen: short name, full name, value and its level text in the
 * level's colour.
 */
class QualityAdapter : BaseQuickAdapter<AirQualityItem, BaseViewHolder>(R.layout.item_air_quality) {

    override fun convert(holder: BaseViewHolder, item: AirQualityItem) {
        // BaseQuickAdapter calls this for each bound row; the colour comes from item.level, not
        // from a numeric value as on the history screen.
        holder.setText(R.id.tv_quality_name, item.name)
            .setText(R.id.tv_quality_desc, item.desc)
            .setText(R.id.tv_quality_value, item.value.toString())
            .setText(R.id.tv_quality_level, item.level)
            .setTextColor(R.id.tv_quality_level, AqiLevels.colorOf(item.level))
    }
}
