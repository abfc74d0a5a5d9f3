package com.weather.ui.city.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.common.utils.date.DateUtils
import com.model.bean.DailyForecast
import com.ys.weather.reflectmoon.R
import common.lib.core.module.service.WeatherIcons

/**
 * One row per forecast day: date (MM月dd日) and weekday, day icon, "day转night" condition,
 * day/night temperatures and the day's wind.
 */
class CityListAdapter : BaseQuickAdapter<DailyForecast, BaseViewHolder>(R.layout.h6_item_city_day) {

    override fun convert(holder: BaseViewHolder, item: DailyForecast) {
        val condition = if (item.conditionNight.isNullOrEmpty() || item.conditionNight == item.conditionDay) {
            item.conditionDay.orEmpty()
        } else {
            "${item.conditionDay.orEmpty()}转${item.conditionNight}"
        }
        holder.setText(R.id.tv_date, DateUtils.dateToStr(DateUtils.strToDate(item.predictDate, "yyyy-MM-dd"), "MM月dd日"))
            .setText(R.id.tv_week, DateUtils.getWeekDay(item.predictDate))
            .setImageResource(R.id.iv_day_icon, WeatherIcons.getIconRes(item.conditionIdDay?.toIntOrNull() ?: 0))
            .setText(R.id.tv_condition_day, condition)
            .setText(R.id.tv_temp, "${item.tempDay}°/${item.tempNight}°")
            .setText(R.id.tv_wind, "${item.windDirDay.orEmpty()} ${item.windLevelDay.orEmpty()}级")
    }
}
