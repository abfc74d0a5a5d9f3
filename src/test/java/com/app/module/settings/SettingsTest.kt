/*
 * Drives the settings, setting and about screens through Robolectric, clicking rows and checking
 * the screens they open, the dialogs they show and the toasts they leave. Clicks go through
 * helpers that idle the paused main looper around them. Replies from the stub backend arrive on
 * other threads, so the tests wait for them by polling. Started screens are read from the
 * application's queue of started intents, one per call.
 */
package com.app.module.settings

import android.app.Activity
import android.app.AlertDialog
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import com.app.ui.setting.SettingActivity
import com.common.utils.PreferenceStore
import com.cyronia.oefgvc.ulksdv.AboutActivity
import com.ys.weather.reflectmoon.R
import core.data.consent.ConsentManager
import core.web.route.WebActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.server.StubBackend
import java.io.File
import java.time.Duration

/** Settings, setting and about screens, feedback. */
@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    /**
     * Advances the main looper's clock by ms and runs whatever comes due, so delayed UI work
     * happens without real waiting.
     */
    private fun idle(ms: Long = 600) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** Runs the main looper until the condition holds (backend replies come on other threads). */
    private fun await(until: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        // Each pass gives the looper 20 ms of its own time and the backend threads 20 ms of real
        // time. After 10 s of wall clock the final check fails.
        while (!until() && System.currentTimeMillis() < end) idle(20).also { Thread.sleep(20) }
        assertTrue("timed out", until())
    }

    /**
     * Idling before the click lets pending posted work settle so the view is in place, and idling
     * after it lets the click's own posted effects land.
     */
    private fun Activity.click(id: Int) = idle().also { findViewById<View>(id)!!.performClick() }.also { idle() }

    /**
     * Presses confirm on whatever dialog was shown last, so a caller must be sure the wanted
     * dialog is the latest.
     */
    private fun confirm() = ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_dialog_confirm)!!.performClick()

    private fun toast() = ShadowToast.getTextOfLatestToast()

    /** The web page screen opened last: its address, then its title. */
    private fun web(): List<String?> = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.let {
        assertEquals(WebActivity::class.java.name, it.component!!.className)
        listOf(it.getStringExtra(WebActivity.EXTRA_URL), it.getStringExtra(WebActivity.EXTRA_TITLE))
    }

    @Test
    fun settingsRowsDoTheirJobs() {
        StubBackend.start(8765)
        val activity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        assertEquals("V 1.0.0", activity.findViewById<TextView>(R.id.tv_version)!!.text.toString())
        activity.click(R.id.rl_ys)
        assertEquals("https://docs.example/privacy.html", web()[0])
        activity.click(R.id.iv_check)
        // The OR makes the check fail if either the view or the ConsentManager still reports
        // selected after the one click.
        assertFalse(activity.findViewById<View>(R.id.iv_check)!!.isSelected || ConsentManager.getInstance().isSelected)
        activity.click(R.id.rl_user)
        assertTrue(ShadowDialog.getLatestDialog() is AlertDialog)
        activity.click(R.id.rl_feedback)
        val feedback = ShadowDialog.getLatestDialog()
        feedback.findViewById<EditText>(R.id.et_feedback_content)!!.setText("希望增加空气质量提醒")
        feedback.findViewById<View>(R.id.tv_feedback_send)!!.performClick()
        await { toast() == "感谢您的反馈，我们会尽快处理" }
        assertFalse(feedback.isShowing)
        activity.click(R.id.rl_update)
        await { toast() == "已是最新版本" }
        File(activity.cacheDir, "old.tmp").writeText("x")
        activity.click(R.id.rl_delete)
        // The delete confirmation can come after a posted step, so the wait ends once a dialog
        // other than the closed feedback dialog is the latest.
        await { ShadowDialog.getLatestDialog() != feedback }
        confirm()
        assertEquals("删除成功", toast())
        assertFalse(File(activity.cacheDir, "old.tmp").exists())
    }

    @Test
    fun accountIsDeletedAfterTwoConfirmsAndConsentRevoked() {
        PreferenceStore.put("is_login", true)
        Robolectric.buildActivity(SettingsActivity::class.java).setup().get().click(R.id.rl_delete_user)
        confirm()
        // Deleting the account takes two confirmations in a row, each pressed on the dialog that
        // is latest at that moment.
        confirm()
        assertEquals("已注销，3s后将自动退出应用", toast())
        // 3100 ms covers the three seconds the toast announces, with a margin, before the login
        // flag is checked.
        idle(3100)
        assertFalse(PreferenceStore.getBoolean("is_login"))

        val setting = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        setting.click(R.id.rl_privacy)
        assertEquals("隐私协议", web()[1])
        setting.click(R.id.iv_check)
        assertFalse(ConsentManager.getInstance().isSelected)
        setting.click(R.id.rl_logout)
        confirm()
        confirm()
        assertEquals("已撤销协议，3s后将自动退出应用", toast())
        idle(3100)
        assertTrue(setting.isFinishing)
    }

    @Test
    fun aboutAndWebScreens() {
        val about = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
        assertEquals("关于我们", about.findViewById<TextView>(R.id.tv_title)!!.text.toString())
        assertEquals("V1.0.0", about.findViewById<TextView>(R.id.tv_version)!!.text.toString())
        core.web.route.AppRouter.openAgreement(about, "privacy_agreement", "隐私协议")
        // The intent the router started is fed back into buildActivity, so the WebActivity reads
        // its address and title extras from it.
        val web = Robolectric.buildActivity(WebActivity::class.java, shadowOf(about).nextStartedActivity).setup().get()
        assertEquals("隐私协议", web.findViewById<TextView>(R.id.tv_title)!!.text.toString())
        assertEquals("https://docs.example/privacy.html", shadowOf(web.findViewById<WebView>(R.id.web_view)).lastLoadedUrl)
        about.click(R.id.iv_back)
        assertTrue(about.isFinishing)
    }
}
