/*
 * Shows a full-width feedback form with no title. Sending clears the repository's feedback value
 * and starts getFeedback. When that job ends, the same value is read on the main thread, a toast
 * reports the outcome, and only success closes the dialog.
 */
package common.dialog.core

import android.app.Dialog
import android.os.Bundle
import android.view.ViewGroup
import android.view.Window
import android.widget.EditText
import android.widget.TextView
import androidx.activity.ComponentActivity
import com.common.bean.FeedbackBean
import com.common.utils.ToastUtils
import com.dornenex.feedback.FeedbackRepository
import com.ys.weather.reflectmoon.R
import org.koin.androidx.viewmodel.ext.android.getViewModel

/**
 * 意见反馈：填写内容和联系方式，经 FeedbackRepository 发到后台，并提示发送结果
 */
class FeedbackDialog(private val activity: ComponentActivity) : Dialog(activity) {

    private var sending = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_feedback)
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        findViewById<TextView>(R.id.tv_feedback_cancel)!!.setOnClickListener { dismiss() }
        findViewById<TextView>(R.id.tv_feedback_send)!!.setOnClickListener { send() }
    }

    private fun send() {
        val content = findViewById<EditText>(R.id.et_feedback_content)!!.text.toString().trim()
        if (content.isEmpty()) {
            ToastUtils.show("请输入反馈内容")
            return
        }
        // Checked after the empty-content hint, so an empty form always gets that hint, even while
        // a send is running.
        if (sending) return
        sending = true
        val contact = findViewById<EditText>(R.id.et_feedback_contact)!!.text.toString().trim()
        // Resolved as the activity's ViewModel, so reopening the dialog in the same activity
        // reaches the same repository.
        val repository = activity.getViewModel<FeedbackRepository>()
        // 仓库只在成功时写入回复，所以先清空，结束后有回复即成功
        repository.feedback.value = null
        repository.getFeedback(FeedbackBean(content, contact)).invokeOnCompletion {
            // invokeOnCompletion may run off the main thread, so result handling is posted through
            // a view. It also runs after a failure or a cancellation.
            findViewById<TextView>(R.id.tv_feedback_send)!!.post {
                sending = false
                val reply = repository.feedback.value
                if (reply == null) {
                    ToastUtils.show("提交失败，请检查网络后重试")
                } else {
                    // An empty reply still counts as success and shows the default thanks.
                    ToastUtils.show(reply.ifEmpty { "提交成功，感谢您的反馈" })
                    dismiss()
                }
            }
        }
    }
}
