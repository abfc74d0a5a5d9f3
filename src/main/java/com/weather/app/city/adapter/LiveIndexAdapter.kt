/*
 * Shows one AlertItemCard per row; icon goes to setImageResource, so it must be a drawable
 * resource id, while title and status are set as text.
 */
package com.weather.app.city.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.model.bean.AlertItemCard
import com.ys.weather.reflectmoon.R

/**
 * 生活指数卡片：图标、名称、等级
 */
class LiveIndexAdapter : BaseQuickAdapter<AlertItemCard, BaseViewHolder>(R.layout.h5_item_live_index) {

    override fun convert(holder: BaseViewHolder, item: AlertItemCard) {
        holder.setImageResource(R.id.iv_index_icon, item.icon)
            .setText(R.id.tv_index_title, item.title)
            .setText(R.id.tv_index_status, item.status)
    }
}
