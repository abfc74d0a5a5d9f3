/*
 * Starts WebActivity with the URL and title as extras. openAgreement first looks up its key in a
 * fixed table of agreement addresses.
 */
package core.web.route

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.xtyts.egyshs.App

/**
 * 网页页面的入口：打开 WebActivity 显示一个地址（openWeb），或按协议名打开协议页（openAgreement）
 */
object AppRouter {

    private val AGREEMENTS = mapOf(
        "privacy_agreement" to "https://docs.example/privacy.html",
        "sdk_list_agreement" to "http://203.0.113.10/pages/statements.html",
        "detailed_list_agreement" to "http://203.0.113.10/pages/questions_pro.html"
    )

    /** 标题为空时显示网页自己的标题 */
    fun openWeb(url: String, title: String = "", context: Context = App.instance) {
        val intent = Intent(context, WebActivity::class.java)
            .putExtra(WebActivity.EXTRA_URL, url)
            .putExtra(WebActivity.EXTRA_TITLE, title)
        // Starting an activity from a non-Activity context, such as the default App.instance,
        // needs FLAG_ACTIVITY_NEW_TASK.
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    fun openAgreement(context: Context, key: String, title: String) =
        openWeb(AGREEMENTS[key] ?: key, title, context)
}
