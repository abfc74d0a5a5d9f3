package com.app.ui.setting

import android.os.Handler
import android.os.Looper
import android.widget.ImageButton
import android.widget.Toast
import com.app.ui.base.BaseActivity
import com.umeng.analytics.MobclickAgent
import com.ys.weather.reflectmoon.R
import core.data.consent.ConsentManager
import core.dialog.common.LogoutDialog
import core.dialog.common.RevokeDialog
import core.ext.agreement.showAgreement
import core.web.route.RouteBuilder
import core.widget.click.ClickHelper

/**
 * 设置
 */
class SettingActivity : BaseActivity() {

    private var dialog: LogoutDialog? = null

    /**
     * Bound to the main looper so the delayed exit task runs on the UI thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    // Runs after the revoke notice has been shown and closes the app
    private val logoutTask = Runnable { finishAffinity() }

    /**
     * Second step after LogoutDialog confirms: RevokeDialog's click shows the toast and schedules
     * the delayed exit.
     */
    fun showLogoutDialog() {
        val revokeDialog = RevokeDialog(this)
        revokeDialog.setOnClickListener(RevokeRunnable())
        revokeDialog.show()
    }

    inner class UserInfoClick : ClickHelper.OnClickListener {
        override fun onClick() {
            showAgreement {
                RouteBuilder.openAgreement(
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
                RouteBuilder.openAgreement(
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
                RouteBuilder.openAgreement(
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
                // One LogoutDialog is created lazily and reused on later clicks; the confirm
                // listener is set again each time, replacing the previous one.
                if (dialog == null) {
                    dialog = LogoutDialog(this@SettingActivity, 0)
                }
                val currentDialog = dialog!!
                currentDialog.setOnConfirmListener(object : LogoutDialog.OnConfirmListener {
                    override fun onConfirm() {
                        showLogoutDialog()
                    }
                })
                dialog!!.show()
            }
        }
    }

    inner class CheckClick : (ImageButton) -> Unit {
        override fun invoke(v: ImageButton) {
            showAgreement {
                // Flips the check state and passes the new value to ConsentManager, so the stored
                // consent always equals what the button shows.
                val wasSelected = findViewById<ImageButton>(R.id.iv_check).isSelected
                findViewById<ImageButton>(R.id.iv_check).isSelected = !wasSelected
                ConsentManager.getInstance().setChecked(findViewById<ImageButton>(R.id.iv_check).isSelected)
            }
        }
    }

    inner class RevokeRunnable : RevokeDialog.OnClickListener {
        override fun onClick() {
            Toast.makeText(
                this@SettingActivity,
                "已撤销协议，3s后将自动退出应用",
                Toast.LENGTH_SHORT
            ).show()
            // The 3000 ms delay matches the "3s" in the toast, so the notice stays visible before
            // finishAffinity closes every activity in this task.
            mainHandler.postDelayed(logoutTask, 3000L)
        }
    }
}
