/*
 * Binds each DayWeather to a fixed-width column: the width is set once when a holder is created,
 * and convert only fills in the texts and icons.
 */
package com.weather.app.city.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.model.bean.DayWeather
import com.ys.weather.reflectmoon.R
import com.widget.chart.monthDay
import common.lib.core.module.service.WeatherIcons

/**
 * 15日预报列表：每列一天，一屏5天
 */
class DayAdapter : BaseQuickAdapter<DayWeather, BaseViewHolder>(R.layout.h5_item_day_weather) {

    override fun onItemViewHolderCreated(viewHolder: BaseViewHolder, viewType: Int) {
        // Five columns fill the list's width, the page that Header snaps to.
        val width = recyclerView.width - recyclerView.paddingLeft - recyclerView.paddingRight
        // Before layout the list's width is 0, so the screen width is used instead; for example,
        // an inner width of 1080 px gives columns of 216 px.
        viewHolder.itemView.layoutParams.width =
            (if (width > 0) width else context.resources.displayMetrics.widthPixels) / 5
    }

    override fun convert(holder: BaseViewHolder, item: DayWeather) {
        // Temperatures read night first, then day (for example 18°/27°); a missing wind direction
        // or level becomes empty text, so only "级" may remain.
        holder.setText(R.id.tv_week, item.weekDay)
            .setText(R.id.tv_date, monthDay(item.time))
            .setText(R.id.tv_weather_day, item.weatherText1)
            .setImageResource(R.id.iv_weather_day, WeatherIcons.getIconRes(item.iconDay))
            .setText(R.id.tv_temp_range, "${item.tempNight}°/${item.tempDay}°")
            .setImageResource(R.id.iv_weather_night, WeatherIcons.getIconRes(item.iconNight))
            .setText(R.id.tv_weather_night, item.weatherText2)
            .setText(R.id.tv_wind, "${item.windDirection.orEmpty()} ${item.windLevel.orEmpty()}级")
    }
}
