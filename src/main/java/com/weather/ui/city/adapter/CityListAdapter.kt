/*
 * Binds a DailyForecast row through the shared setDay and adds a combined condition text.
 */
package com.weather.ui.city.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.model.bean.DailyForecast
import com.weather.ui.home.adapter.setDay
import com.ys.weather.reflectmoon.R

/**
 * One row per forecast day: date (MM月dd日) and weekday, day icon, "day转night" condition,
 * day/night temperatures and the day's wind.
 */
class CityListAdapter : BaseQuickAdapter<DailyForecast, BaseViewHolder>(R.layout.h6_item_city_day) {

    override fun convert(holder: BaseViewHolder, item: DailyForecast) {
        // For example, day 晴 and night 多云 give 晴转多云; a missing night condition, or one equal to
        // the day's, gives only the day text.
        val condition = if (item.conditionNight.isNullOrEmpty() || item.conditionNight == item.conditionDay) {
            item.conditionDay.orEmpty()
        } else {
            "${item.conditionDay.orEmpty()}转${item.conditionNight}"
        }
        holder.setDay(item, "MM月dd日").setText(R.id.tv_condition_day, condition)
    }
}
