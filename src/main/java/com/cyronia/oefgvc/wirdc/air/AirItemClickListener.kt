package com.cyronia.oefgvc.wirdc.air

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.model.bean.AirQualityItem
import com.chad.library.adapter.base.listener.OnItemClickListener as ItemClickListener
import common.permission.check.PermissionUtil.checkPermission as runIfAllowed

class AirItemClickListener(private val fragment: AirQualityFragment) : ItemClickListener {

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val mainActivity = fragment.requireActivity()
        runIfAllowed(mainActivity) {
            // The item is fetched when the action runs, so position must still index
            // getQualityItems() then, and the cast throws unless it is an AirQualityItem.
            ItemOpener.open(fragment.requireActivity(), fragment.getQualityItems()[position] as AirQualityItem)
        }
    }

}
