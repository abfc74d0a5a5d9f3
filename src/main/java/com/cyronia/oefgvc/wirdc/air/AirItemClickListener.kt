package com.cyronia.oefgvc.wirdc.air

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener as ItemClickListener
import common.permission.check.PermissionUtil.checkPermission as runIfAllowed

class AirItemClickListener(private val fragment: AirQualityFragment) : ItemClickListener {

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        runIfAllowed(fragment.requireActivity()) {
            // The item is fetched when the action runs, so position must still index
            // getQualityItems() then.
            ItemOpener.open(fragment.requireActivity(), fragment.getQualityItems()[position])
        }
    }

}
