/*
 * On confirm, rejects blank input with a toast; otherwise it runs the air query through the
 * permission check, passing the fragment the trimmed text of the query field.
 */
package com.cyronia.oefgvc.wirdc.air

import android.widget.EditText
import com.ys.weather.reflectmoon.R
import common.permission.check.PermissionUtil.checkPermission as runIfGranted
import common.util.helper.ConfirmHelper
import com.common.utils.ToastUtils

class SearchClickListener(private val fragment: AirQualityFragment) : ConfirmHelper.ConfirmListener {

    override fun onConfirm() {
        val etInput = fragment.requireView().findViewById<EditText>(R.id.et_query_content)
        // Whitespace-only input counts as empty, so "  " shows the toast and no query runs.
        if (etInput.text.toString().trim().isEmpty()) {
            ToastUtils.show("请输入查询城市")
            return
        }
        runIfGranted(fragment.requireActivity()) {
            // The input is read again when the action actually runs.
            val queryInput = fragment.requireView().findViewById<EditText>(R.id.et_query_content)
            fragment.queryAir(queryInput.text.toString().trim())
        }
    }

}
