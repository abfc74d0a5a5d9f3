/*
 * A confirm dialog whose title, message and confirm label come from TEXTS; bindConfirm receives
 * dismiss and the two listener calls.
 */
package com.weatherapp.ui.city.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.dialog.common.bindConfirm
import androidx.fragment.app.DialogFragment
import com.ys.weather.reflectmoon.R

/** Asks whether to open the system location settings; the listener gets the answer. */
class LocationSettingsDialog : DialogFragment() {

    interface Listener {
        fun onConfirm()
        fun onCancel()
    }

    /**
     * A plain field: a dialog recreated by the system has no listener until setListener is called
     * again, and both answers then do nothing.
     */
    private var listener: Listener? = null

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set in onCreate, before the dialog and its view are built.
        setStyle(STYLE_NO_TITLE, R.style.BaseDialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.dialog_confirm, container, false).apply {
            bindConfirm(TEXTS, ::dismiss, { listener?.onConfirm() }, { listener?.onCancel() })
        }

    private companion object {
        val TEXTS = listOf("开启定位服务", "定位服务未开启，无法获取您所在城市的天气，是否前往设置开启？", "去设置")
    }
}
