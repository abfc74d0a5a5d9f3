/*
 * Settings screen whose rows open agreement pages, toggle a consent flag or start a two-step
 * logout, with every row action run inside showAgreement. The logout row shows a cached
 * confirmation dialog, and confirming it opens a second revoke dialog. Confirming that one shows a
 * toast and posts logoutTask on the main-thread handler, which closes every activity in the task
 * after 3000 ms. The check box mirrors the flag stored in ConsentManager and writes each toggle
 * back to it.
 */
package com.app.ui.setting

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.Toast
import com.weather.app.base.BaseActivity
import com.umeng.analytics.MobclickAgent
import com.ys.weather.reflectmoon.R
import core.data.consent.ConsentManager
import app.dialog.common.ConfirmDialog as LogoutDialog
import app.dialog.common.ConfirmDialog as RevokeDialog
import common.permission.check.showAgreement
import core.web.route.AppRouter
import com.common.utils.ClickHelper

/**
 * 设置
 */
class SettingActivity : BaseActivity() {

    /**
     * Created on the first logout click and then reused, but its confirm listener is set again on
     * every click.
     */
    private var dialog: LogoutDialog? = null

    /**
     * Bound to the main looper so the delayed logoutTask runs on the UI thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    // Runs after the revoke notice has been shown and closes the app
    private val logoutTask = Runnable { finishAffinity() }

    override fun getLayoutId(): Int = R.layout.activity_setting

    /** 各行绑定对应的点击类；勾选框从保存的同意状态开始 */
    override fun initView(savedInstanceState: Bundle?) {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        ClickHelper.bindClick(findViewById(R.id.rl_user_info), UserInfoClick())
        ClickHelper.bindClick(findViewById(R.id.rl_privacy), PrivacyClick())
        ClickHelper.bindClick(findViewById(R.id.rl_sdk_list), SdkListClick())
        ClickHelper.bindClick(findViewById(R.id.rl_logout), LogoutClick())
        val check = findViewById<ImageButton>(R.id.iv_check)!!
        // The check box starts from the saved consent flag, so reopening the screen shows the last
        // stored choice.
        check.isSelected = ConsentManager.getInstance().isSelected
        check.setOnClickListener { CheckClick()(check) }
    }

    /**
     * Builds a new revoke dialog on each call, unlike the cached logout dialog, and confirming it
     * runs RevokeRunnable.
     */
    fun showLogoutDialog() {
        val revokeDialog = RevokeDialog(this, RevokeDialog.TYPE_REVOKE)
        revokeDialog.setOnConfirmListener(RevokeRunnable())
        revokeDialog.show()
    }

    inner class UserInfoClick : ClickHelper.OnClickListener {
        override fun onClick() {
            showAgreement {
                AppRouter.openAgreement(
                    this@SettingActivity,
                    "detailed_list_agreement",
                    "收集个人信息明示清单"
                )
            }
        }
    }

    inner class PrivacyClick : ClickHelper.OnClickListener {
        override fun onClick() {
            showAgreement {
                MobclickAgent.onEvent(this@SettingActivity, "ysxy")
                AppRouter.openAgreement(
                    this@SettingActivity,
                    "privacy_agreement",
                    "隐私协议"
                )
            }
        }
    }

    inner class SdkListClick : ClickHelper.OnClickListener {
        override fun onClick() {
            showAgreement {
                AppRouter.openAgreement(
                    this@SettingActivity,
                    "sdk_list_agreement",
                    "第三方SDK列表"
                )
            }
        }
    }

    inner class LogoutClick : ClickHelper.OnClickListener {
        override fun onClick() {
            showAgreement {
                if (dialog == null) {
                    dialog = LogoutDialog(this@SettingActivity, 0)
                }
                dialog!!.setOnConfirmListener(object : LogoutDialog.OnConfirmListener {
                    override fun onConfirm() {
                        showLogoutDialog()
                    }
                })
                dialog!!.show()
            }
        }
    }

    /**
     * Flips the box by reading its current state and then saves the new state, so a selected box
     * becomes unselected and false is stored.
     */
    inner class CheckClick : (ImageButton) -> Unit {
        override fun invoke(v: ImageButton) {
            showAgreement {
                val wasSelected = findViewById<ImageButton>(R.id.iv_check).isSelected
                findViewById<ImageButton>(R.id.iv_check).isSelected = !wasSelected
                ConsentManager.getInstance().isSelected = findViewById<ImageButton>(R.id.iv_check).isSelected
            }
        }
    }

    inner class RevokeRunnable : RevokeDialog.OnConfirmListener {
        override fun onConfirm() {
            Toast.makeText(
                this@SettingActivity,
                "已撤销协议，3s后将自动退出应用",
                Toast.LENGTH_SHORT
            ).show()
            // The 3000 ms delay matches the three seconds the toast promises before the app
            // closes.
            mainHandler.postDelayed(logoutTask, 3000L)
        }
    }
}
