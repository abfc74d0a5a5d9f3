/*
 * Builds a settings screen whose rows open web pages, toggle a stored consent flag, show feedback,
 * update, cache-clearing and account dialogs, and load an ad into a container. initView binds
 * every row once, and later clicks drive the dialogs. The account-deletion path chains two confirm
 * dialogs before posting a delayed logout task. A main-thread Handler and a coroutine Job hold the
 * only asynchronous state, and onDestroy cancels both so neither fires against a destroyed
 * activity.
 */
package com.app.module.settings

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.annotation.RequiresApi

import com.weather.app.base.BaseActivity
import com.ys.weather.reflectmoon.R

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import app.dialog.common.ConfirmDialog as AccountDialog
import app.dialog.common.ConfirmDialog as DeleteDialog
import common.dialog.core.FeedbackDialog
import com.common.utils.PreferenceStore
import common.util.core.LoginManager as Session
import common.util.core.AppInitializer
import common.util.core.StatusBarUtils
import common.util.core.LoginManager
import com.common.utils.ClickHelper as ClickBinder
import common.util.core.AppVersion
import com.common.utils.bind as bindCheck
import app.ads.loader.AdLoader.loadAd as show
import core.data.consent.ConsentManager
import core.web.route.AppRouter

class SettingsActivity : BaseActivity() {

    /**
     * Holds the coroutine that waits before showing the cache-clear dialog, so onDestroy can
     * cancel it while it is still in its delay.
     */
    private var deleteDialogJob: Job? = null
    private var accountDialog: AccountDialog? = null
    private var deleteUserDialog: AccountDialog? = null
    private var feedbackDialog: FeedbackDialog? = null
    private var deleteDialog: DeleteDialog? = null
    /**
     * Main-looper handler that runs logoutTask later; showLogoutDialog, logoutTask and onDestroy
     * all use it.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    override fun onDestroy() {
        super.onDestroy()
        // Passing null removes every pending callback, so a scheduled logoutTask does not run
        // after the screen is gone.
        mainHandler.removeCallbacksAndMessages(null)
        deleteDialogJob?.cancel()
    }

    // layout resource id
    override fun getLayoutId(): Int = 2131427407

    override fun initView(savedInstanceState: Bundle?) {
        PreferenceStore.put("isFirst", true)
        PreferenceStore.put("isFirst1", true)
        AppInitializer.prepare()

        val proTopLayout: RelativeLayout = findViewById(R.id.rl_pro_top)
        StatusBarUtils.attach(this, proTopLayout)

        // Prefixes the version name, so a version name of 1.2.0 shows as "V 1.2.0".
        findViewById<TextView>(R.id.tv_version).text = "V ${AppVersion.versionName()}"
        val adContainer: FrameLayout = findViewById(R.id.fl_a_container)
        show(this, adContainer)

        ClickBinder.bind(findViewById<RelativeLayout>(R.id.rl_about)) {
            AppRouter.openWeb("http://203.0.113.10/pages/questions_pro.html")
        }

        // The checkbox starts from the stored ConsentManager value, and each tap writes the toggled
        // state back.
        findViewById<ImageButton>(R.id.iv_check).isSelected = ConsentManager.getInstance().isSelected
        findViewById<ImageButton>(R.id.iv_check).bindCheck {
            val checkButton = findViewById<ImageButton>(R.id.iv_check)
            checkButton.isSelected = !checkButton.isSelected
            ConsentManager.getInstance().isSelected = checkButton.isSelected
        }

        ClickBinder.bind(findViewById<RelativeLayout>(R.id.rl_ys)) {
            AppRouter.openWeb("https://docs.example/privacy.html")
        }

        ClickBinder.bindDelayed(findViewById<RelativeLayout>(R.id.rl_user), {
            Session.getInstance().showDialog(this)
        }, 1L)

        ClickBinder.bind(findViewById<RelativeLayout>(R.id.rl_sdk)) {
            AppRouter.openWeb("http://203.0.113.10/pages/statements.html")
        }

        ClickBinder.bind(findViewById<RelativeLayout>(R.id.rl_detailed)) {
            AppRouter.openWeb("http://203.0.113.10/pages/questions_pro.html")
        }

        ClickBinder.bindDelayed(findViewById<RelativeLayout>(R.id.rl_feedback), {
            feedbackDialog = FeedbackDialog(this)
            feedbackDialog!!.show()
        }, 1L)

        ClickBinder.bind(findViewById<RelativeLayout>(R.id.rl_update)) {
            AppVersion.checkUpdate(this, isForce = true)
        }

        ClickBinder.bind(findViewById<RelativeLayout>(R.id.rl_delete)) {
            // The work starts on the IO dispatcher only to wait 500 ms, then withContext switches
            // to Main because the dialog and its views may only be touched on the main thread.
            deleteDialogJob = CoroutineScope(Dispatchers.IO).launch {
                delay(500);
                withContext(Dispatchers.Main) {
                    deleteDialog = DeleteDialog.show(this@SettingsActivity, DeleteDialog.TYPE_DELETE, View.OnClickListener {
                        // Runs only when the user confirms in the dialog, and the toast is shown
                        // after the clearing call returns.
                        CacheClearer.clear(this@SettingsActivity)
                        Toast.makeText(this@SettingsActivity, "删除成功", Toast.LENGTH_SHORT).show()
                    });
                }
            }
        }

        ClickBinder.bind(findViewById<RelativeLayout>(R.id.rl_delete_user)) {
            deleteUserDialog = AccountDialog(this, AccountDialog.TYPE_DELETE_USER)
            // Account deletion takes two confirmations: confirming this dialog opens
            // showLogoutDialog, and only that dialog's confirm schedules the logout.
            deleteUserDialog!!.setOnConfirmListener(object : AccountDialog.OnConfirmListener {
                override fun onConfirm() {
                    showLogoutDialog()
                }
            })
            deleteUserDialog!!.show()
        }
    }

    @RequiresApi(23)
    override fun bindListeners() {
        findViewById<ImageView>(R.id.iv_pro_back).setOnClickListener { finish() }
    }

    fun showLogoutDialog() {
        if (accountDialog == null) {
            // The dialog is created once and reused, but the listener below is set again on every
            // call and replaces the previous one.
            accountDialog = AccountDialog(this, 1)
        }
        accountDialog!!.setOnConfirmListener(object : AccountDialog.OnConfirmListener {
            override fun onConfirm() {
                Toast.makeText(this@SettingsActivity, "已注销，3s后将自动退出应用", Toast.LENGTH_SHORT).show()
                // Schedules logoutTask 3000 ms later on the main thread, where onDestroy can still
                // remove it.
                mainHandler.postDelayed(logoutTask, 3000)
            }
        })
        accountDialog!!.show()
    }

    // Clears the stored session data once the account has been deregistered
    private val logoutTask = Runnable {
        // Clears any other pending run first, so if confirm was tapped twice and two logoutTasks
        // were posted, the first to run removes the second and the stored values are reset once.
        mainHandler.removeCallbacksAndMessages(null)
        PreferenceStore.put("permission", 0L)
        PreferenceStore.put("city_manager", "")
        PreferenceStore.put("login_token", "")
        PreferenceStore.put("is_login", false)
        PreferenceStore.put("login_phone", "")
        // The in-memory login flag is cleared only after the stored values are reset, and the last
        // step calls show on the LoginManager instance.
        Session.setLoggedIn(false)
        LoginManager.getInstance().show()
    }
}
