/*
 * Holds the column adapter and the setDay extension it shares with CityListAdapter; both bind the
 * same view ids, and each adds its own date format and condition text.
 */
package com.weather.ui.home.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.common.utils.date.DateUtils
import com.model.bean.DailyForecast
import com.ys.weather.reflectmoon.R
import common.lib.core.module.service.WeatherIcons

/**
 * Forecast days as columns: 昨天/今天/明天 (against the base date the screen stored in DateUtils)
 * or the weekday, the date, the day's condition and icon, day/night temperatures and the wind.
 * The selected day is highlighted.
 */
class ForecastAdapter : BaseQuickAdapter<DailyForecast, BaseViewHolder>(R.layout.h6_item_forecast_day) {

    override fun convert(holder: BaseViewHolder, item: DailyForecast) {
        // Set on every bind so that a recycled column does not keep another day's selection.
        holder.itemView.isSelected = item.isSelected
        // setDay shows temperatures as day°/night°, and uses icon id 0 when conditionIdDay is
        // missing or not a number.
        holder.setDay(item, "MM/dd").setText(R.id.tv_condition_day, item.conditionDay)
    }
}

/** Date (in [dateFormat]), weekday, icon, temperatures and wind, alike in both forecast lists. */
fun BaseViewHolder.setDay(item: DailyForecast, dateFormat: String): BaseViewHolder =
    setText(R.id.tv_date, DateUtils.dateToStr(DateUtils.strToDate(item.predictDate, "yyyy-MM-dd"), dateFormat))
        .setText(R.id.tv_week, DateUtils.getWeekDay(item.predictDate))
        .setImageResource(R.id.iv_day_icon, WeatherIcons.getIconRes(item.conditionIdDay?.toIntOrNull() ?: 0))
        .setText(R.id.tv_temp, "${item.tempDay}°/${item.tempNight}°")
        .setText(R.id.tv_wind, "${item.windDirDay.orEmpty()} ${item.windLevelDay.orEmpty()}级")
