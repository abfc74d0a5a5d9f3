package app.dialog.common

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.ys.weather.reflectmoon.R

/**
 * The app's confirm dialog: title, text and confirm label come from the type index. Confirm
 * closes it and calls the listener; cancel only closes it.
 */
class ConfirmDialog(context: Context, private val type: Int) : Dialog(context, R.style.BaseDialog) {

    interface OnConfirmListener {
        fun onConfirm()
    }

    private var listener: OnConfirmListener? = null

    fun setOnConfirmListener(listener: OnConfirmListener) {
        this.listener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val view = layoutInflater.inflate(R.layout.dialog_confirm, null)
        setContentView(view)
        view.bindConfirm(TEXTS[type], ::dismiss, { listener?.onConfirm() })
    }

    companion object {
        const val TYPE_DELETE_USER = 2
        const val TYPE_DELETE = 4
        const val TYPE_REVOKE = 5
        const val TYPE_CALC = 6
        const val TYPE_RESET = 7

        private val TEXTS = arrayOf(
            listOf("撤销协议", "撤销同意隐私协议后将无法继续使用本应用，确定撤销吗？", "撤销"),
            listOf("注销账号", "注销后账号信息将被清除且无法恢复，确定注销吗？", "确定注销"),
            listOf("注销账号", "确定要注销当前账号吗？", "继续"),
            listOf("开启定位权限", "需要定位权限来获取您所在城市的天气，请开启定位权限", "去开启"),
            listOf("清除缓存", "确定要清除缓存吗？", "确定"),
            listOf("撤销协议", "撤销后应用将自动退出，确定撤销吗？", "确定"),
            listOf("BMI计算", "确定按当前身高和体重计算BMI吗？", "确定"),
            listOf("重置", "确定清空身高和体重吗？", "确定")
        )

        /** Shows a dialog of the type; confirm runs onConfirm with the confirm button. */
        fun show(activity: Activity, type: Int = TYPE_CALC, onConfirm: View.OnClickListener): ConfirmDialog =
            ConfirmDialog(activity, type).apply {
                setOnConfirmListener(object : OnConfirmListener {
                    override fun onConfirm() = onConfirm.onClick(window!!.decorView)
                })
                show()
            }

        fun showReset(activity: Activity, onConfirm: View.OnClickListener) = show(activity, TYPE_RESET, onConfirm)
    }
}

/** Fills the dialog_confirm layout (title, text, confirm label); its buttons close, then act. */
internal fun View.bindConfirm(texts: List<String>, close: () -> Unit, onConfirm: () -> Unit, onCancel: () -> Unit = {}) {
    findViewById<TextView>(R.id.tv_dialog_title)!!.text = texts[0]
    findViewById<TextView>(R.id.tv_dialog_content)!!.text = texts[1]
    findViewById<TextView>(R.id.tv_dialog_confirm)!!.apply { text = texts[2] }.setOnClickListener {
        close()
        onConfirm()
    }
    findViewById<TextView>(R.id.tv_dialog_cancel)!!.setOnClickListener {
        close()
        onCancel()
    }
}
