package com.app.ui.city.adapter

import android.view.LayoutInflater
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.model.bean.LocationInfo
import com.ys.weather.reflectmoon.R
import common.lib.core.module.service.WeatherIcons

/**
 * 城市管理列表：每行一个已保存的城市（名称、定位标记、天气概况）。
 * 编辑模式下显示删除、设为默认和拖动把手。
 */
class CityPresenter : BaseQuickAdapter<LocationInfo, BaseViewHolder>(R.layout.item_city_manage) {

    var isEdit = false

    init {
        addChildClickViewIds(R.id.layout_main, R.id.iv_delete, R.id.btn_set_default)
    }

    fun setCities(cities: List<LocationInfo>) = setList(cities)

    /** 列表顶部的说明行，需在 adapter 设置给 RecyclerView 之后调用 */
    fun setHeaderLayout(layoutId: Int) {
        val recycler = recyclerViewOrNull ?: return
        setHeaderView(LayoutInflater.from(recycler.context).inflate(layoutId, recycler, false))
    }

    /** 编辑中或删除动画还在进行时，不响应点选城市 */
    fun isBusy(): Boolean = isEdit || recyclerViewOrNull?.isAnimating == true

    override fun convert(holder: BaseViewHolder, item: LocationInfo) {
        val name = listOf(item.district, item.city, item.province).firstOrNull { !it.isNullOrEmpty() }
        holder.setText(R.id.tv_city_name, name.orEmpty())
            .setText(R.id.tv_city_desc, if (item.isDefault) "默认城市" else item.province.orEmpty())
            .setGone(R.id.iv_location, !item.isLocation)
            .setText(R.id.tv_weather_range, item.weatherRange.orEmpty())
            .setGone(R.id.tv_weather_range, isEdit)
            .setGone(R.id.iv_weather, isEdit || item.weatherRange.isNullOrEmpty())
            .setGone(R.id.iv_delete, !isEdit)
            .setGone(R.id.btn_set_default, !isEdit)
            .setText(R.id.btn_set_default, if (item.isDefault) "默认" else "设为默认")
            .setGone(R.id.iv_drag, !isEdit)
        // iconId is the condition code the city's page stored with its weather range
        if (!item.weatherRange.isNullOrEmpty()) holder.setImageResource(R.id.iv_weather, WeatherIcons.getIconRes(item.iconId))
    }
}
