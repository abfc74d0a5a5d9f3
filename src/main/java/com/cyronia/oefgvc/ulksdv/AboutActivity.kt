/*
 * Shows a screen with a back button, a title and the app version; the status bar setup is tied to
 * the top bar view.
 */
package com.cyronia.oefgvc.ulksdv

import android.os.Bundle
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import common.util.core.AppVersion as AppUtils
import common.util.core.StatusBarUtils
import com.weather.app.base.BaseActivity
import com.ys.weather.reflectmoon.R

class AboutActivity : BaseActivity() {

    override fun getLayoutId(): Int {
        return 2131427405
    }

    override fun initData(savedInstanceState: Bundle?) {
        // The back arrow calls finish, which closes this screen and returns to the previous
        // activity.
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
    }

    override fun initViews() {
        StatusBarUtils.attach(this, findViewById<RelativeLayout>(R.id.rl_top))
        StatusBarUtils.init(this)
        findViewById<TextView>(R.id.tv_title).text = "关于我们"
        // Example: a versionName of 1.2.0 shows as V1.2.0.
        findViewById<TextView>(R.id.tv_version).text = "V" + AppUtils.versionName()
    }

}
