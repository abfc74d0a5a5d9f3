/*
 * Keeps the state in fields so setState can be called at any time: showState draws it once the
 * view exists, and onViewCreated draws whatever was set before that. Any state other than 1 or 2
 * shows the failure text.
 */
package com.weather.app.city.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.ys.weather.reflectmoon.R

/**
 * 定位进度对话框。状态：1 定位中，2 定位成功（可带地址），3 定位失败。
 * 成功或失败显示 1 秒后自动关闭；视图创建前设置的状态在创建时显示。
 */
class LocationDialogFragment : DialogFragment() {

    private var state = STATE_LOCATING
    private var address = ""

    override fun show(manager: FragmentManager, tag: String?) {
        // A second show while the dialog is added is ignored; otherwise every showing starts in
        // the locating state.
        if (isAdded) return
        state = STATE_LOCATING
        address = ""
        super.show(manager, tag)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.dialog_location, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        showState()
    }

    fun setState(state: Int, address: String = "") {
        this.state = state
        this.address = address
        showState()
    }

    private fun showState() {
        // The view is null before onCreateView and after the view is destroyed.
        val view = view ?: return
        view.findViewById<ProgressBar>(R.id.pb_location)!!.visibility =
            if (state == STATE_LOCATING) View.VISIBLE else View.GONE
        view.findViewById<TextView>(R.id.tv_location_state)!!.text = when (state) {
            STATE_LOCATING -> "正在定位..."
            STATE_SUCCESS -> if (address.isEmpty()) "定位成功" else "定位成功：$address"
            else -> "定位失败，请手动选择城市"
        }
        if (state != STATE_LOCATING) {
            // The isAdded check skips the dismiss if the dialog is already gone, and the
            // state-loss variant lets it close even after the host has saved its state.
            view.postDelayed({ if (isAdded) dismissAllowingStateLoss() }, 1000L)
        }
    }

    private companion object {
        const val STATE_LOCATING = 1
        const val STATE_SUCCESS = 2
    }
}
