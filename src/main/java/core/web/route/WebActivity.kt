/*
 * Shows one web page. The title from the intent fills the header and the URL from the intent is
 * loaded. Back steps through the page history before closing, and the WebView is destroyed
 * together with the activity.
 */
package core.web.route

import android.os.Bundle
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView
import com.weather.app.base.BaseActivity
import com.ys.weather.reflectmoon.R

/**
 * 网页页面：标题栏加 WebView，地址和标题由 AppRouter 传入
 */
class WebActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_web

    override fun initView(savedInstanceState: Bundle?) {
        val title = intent.getStringExtra(EXTRA_TITLE).orEmpty()
        val tvTitle = findViewById<TextView>(R.id.tv_title)
        tvTitle.text = title
        val webView = findViewById<WebView>(R.id.web_view)
        // A plain WebViewClient keeps link navigation inside this WebView rather than handing it
        // to another app.
        webView.webViewClient = WebViewClient()
        webView.webChromeClient = object : WebChromeClient() {
            override fun onReceivedTitle(view: WebView?, pageTitle: String?) {
                // title is the value taken from the intent, so a passed title is never replaced.
                if (title.isEmpty()) tvTitle.text = pageTitle.orEmpty()
            }
        }
        webView.loadUrl(intent.getStringExtra(EXTRA_URL).orEmpty())
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { onBackPressed() }
    }

    override fun onBackPressed() {
        val webView = findViewById<WebView>(R.id.web_view)
        // Only when the history is empty does back close the activity.
        if (webView.canGoBack()) webView.goBack() else super.onBackPressed()
    }

    override fun onDestroy() {
        findViewById<WebView>(R.id.web_view).destroy()
        super.onDestroy()
    }

    companion object {
        const val EXTRA_URL = "url"
        const val EXTRA_TITLE = "title"
    }
}
