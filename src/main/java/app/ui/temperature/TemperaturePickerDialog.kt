/*
 * Shows a wheel of fixed temperature labels and reports the label the user confirms. initView
 * fills the wheel, stores each scrolled item in selectedTemperature, and the confirm button passes
 * that label to listener before it dismisses. The cancel button only dismisses. An ad is also
 * loaded into the dialog's frame.
 */
package app.ui.temperature

import android.app.Activity
import android.content.Context
import android.widget.FrameLayout
import android.widget.TextView
import app.ads.loader.AdLoader
import app.base.dialog.BaseCustomDialog
import com.picker.wheel.view.WheelView
import com.ys.weather.reflectmoon.R

class TemperaturePickerDialog(context: Context) : BaseCustomDialog(context) {

    interface Listener {
        fun onTemperatureSelected(temperature: String)
    }

    private var dialogContext: Context? = context

    private var temperatures = listOf("-5°", "0°", "15°","25°","35°")
    /**
     * This value goes to the listener if confirm is pressed before the wheel reports any
     * selection.
     */
    private var selectedTemperature = "0°"
    var listener: Listener? = null

    override fun getLayoutId(): Int {
        return R.layout.dialog_select_temperature
    }

    override fun getWidthRatio(): Float {
        return 0.8f
    }

    override fun initView() {
        findViewById<WheelView>(R.id.wheel_select_temperature).setItems(temperatures)
        findViewById<WheelView>(R.id.wheel_select_temperature)
            .setOnWheelViewListener(object : WheelView.OnWheelViewListener {
                override fun onItemSelected(
                    index: Int,
                    item: String
                ) {
                    selectedTemperature = item
                }
            })

        // 點擊確定按鈕
        findViewById<TextView>(R.id.tv_select_temperature_sure).setOnClickListener {
            // If listener is null, the choice is dropped, but the dialog still closes.
            listener?.onTemperatureSelected(selectedTemperature)
            dismiss()
        }
        findViewById<TextView>(R.id.tv_select_temperature_cancel).setOnClickListener {
            dismiss()
        }


        // This cast throws ClassCastException unless the dialog was built with an Activity
        // context.
        AdLoader.loadAd(
            dialogContext as Activity,
            findViewById<FrameLayout>(R.id.fl_ad_select_temperature),
            1
        )

    }
    override fun getHeader(): Nothing? {
        return null
    }

    override fun getFooter(): Nothing? {
        return null
    }


    // 設置初始選中的溫度
    fun setSelectedIndex(index: Int) {
        // The index follows the order of temperatures, so 2 selects "15°".
        findViewById<WheelView>(R.id.wheel_select_temperature).setSelection(index)
    }
}
