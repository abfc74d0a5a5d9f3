/*
 * Makes the tapped row the only selected forecast by clearing isSelected on every item and then
 * setting it at the clicked position.
 */
package com.cyronia.oefgvc.city

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.model.bean.DailyForecast
import com.chad.library.adapter.base.listener.OnItemClickListener as ItemClickListener

object SelectItemClickListener : ItemClickListener {
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // Every item must be a DailyForecast, or the cast throws.
        for (data in adapter.data){
            (data as DailyForecast).isSelected = false
        }
        (adapter.data[position] as DailyForecast).isSelected = true
        // A full refresh, because any row's selection may have changed.
        adapter.notifyDataSetChanged()
    }
}
