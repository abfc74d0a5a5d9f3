/*
 * Runs the app's network calls against a local stub backend and checks weather, air quality,
 * feedback and the update check from request to result. The stub starts once for the whole class
 * on port 8765. Calls made through the view model or repository reply on another thread, so await
 * pumps the Robolectric main looper until the live data fills or a given condition holds. The
 * update test changes the stub's latest version and leaves it at "1.0.0" when it ends.
 */
package com.network.api

import android.app.Activity
import android.app.AlertDialog
import android.os.Looper
import androidx.lifecycle.MutableLiveData
import com.common.bean.FeedbackBean
import com.dornenex.feedback.FeedbackRepository
import com.dornenex.feedback.WeatherViewModel
import com.google.gson.Gson
import com.model.bean.WeatherData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import stubs.server.StubBackend
import java.time.LocalDate

/** The app's backend calls against the stub backend (port of the api_base_url setting). */
@RunWith(RobolectricTestRunner::class)
class BackendTest {
    /**
     * The stub is shared by every test in the class, and feedbackReachesTheBackend reads what it
     * received. It is lateinit because JUnit runs startBackend before any test.
     */
    companion object {
        lateinit var backend: StubBackend

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            backend = StubBackend.start(8765)
        }
    }

    /** Runs the main looper until the live data holds a value (the reply comes on a network thread). */
    private fun <T> await(live: MutableLiveData<T>, until: () -> Boolean = { live.value != null }): T? {
        // After ten seconds await gives up and returns whatever the live data holds, possibly
        // null, so the caller's own assertions report the timeout.
        val end = System.currentTimeMillis() + 10_000
        while (!until() && System.currentTimeMillis() < end) {
            // Idling the main looper delivers values posted from the network thread. The 20 ms
            // sleep gives that thread time between passes.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        return live.value
    }

    /**
     * The result is Any? because weatherData holds either a WeatherData or an Exception, as the
     * two weather tests cast or type-check it.
     */
    private fun weather(province: String, city: String, area: String): Any? {
        // A fresh view model for each call means the live data starts empty, so await cannot
        // return an earlier reply.
        val vm = WeatherViewModel()
        vm.requestWeather(mapOf("Content-Type" to "application/x-www-form-urlencoded"),
            mapOf("province" to province, "city" to city, "area" to area))
        return await(vm.weatherData)
    }

    @Test
    fun weatherOfAPlaceComesFromTheBackend() {
        val data = weather("北京市", "北京市", "朝阳区") as WeatherData
        assertEquals("moji", data.weatherProvider)
        val moji = data.mojiData!!
        val today = LocalDate.now().toString()
        // These lines fix the stub's reply shape: 16 forecast days with today at index 1, 6
        // air-quality days, 24 hourly entries and today's live-index codes in this order.
        assertEquals(16, moji.forecast!!.size)
        assertEquals(today, moji.forecast!![1].predictDate)
        // Comparing the list with its sorted() copy checks that the forecast already arrives in
        // its natural order.
        assertEquals(moji.forecast, moji.forecast!!.sorted())
        assertEquals(6, moji.aqiForecast!!.size)
        // The current aqi value is text, while the forecast value is turned into text first, so
        // the two fields differ in type.
        assertEquals(moji.aqi!!.value, moji.aqiForecast!![1].value.toString())
        assertEquals(24, moji.hourly!!.size)
        assertEquals(listOf(5, 20, 21, 26, 12, 32, 18, 14), moji.liveIndex!![today]!!.map { it.code })
        assertTrue(moji.condition!!.sunRise!!.startsWith(today))
        // Same place and day: the same weather.
        assertEquals(Gson().toJson(data), Gson().toJson(weather("北京市", "北京市", "朝阳区")))
        // Another place: other weather.
        assertFalse(Gson().toJson(data) == Gson().toJson(weather("", "广州市", "")))
    }

    @Test
    fun unknownPlaceGivesAnError() {
        // For an unknown city the view model puts the Exception itself into weatherData, in place
        // of a WeatherData.
        assertTrue(weather("", "不存在市", "") is Exception)
    }

    @Test
    fun airQueryOfACity() = kotlinx.coroutines.runBlocking {
        // The suspend service call runs inside runBlocking and returns a reply wrapper directly,
        // so no looper pumping is needed.
        val reply = RetrofitClient(2).createService().queryAirQuality(emptyMap(),
            mapOf("province" to "", "city" to "石家庄市", "area" to ""))
        assertEquals(200, reply.code)
        assertNotNull(reply.data!!.mojiData!!.aqi!!.rank)
    }

    @Test
    fun feedbackReachesTheBackend() {
        val repository = FeedbackRepository()
        repository.getFeedback(FeedbackBean("希望增加空气质量提醒"))
        assertEquals("感谢您的反馈，我们会尽快处理", await(repository.feedback))
        // This confirms the text reached the stub, not just that some reply came back.
        assertTrue(backend.feedback().contains("希望增加空气质量提醒"))
    }

    @Test
    fun updateCheckSaysUpToDateOrOffersTheNewVersion() {
        // Versions compare segment by segment as numbers, so 1.10.0 is newer than 1.9 because 10 >
        // 9. A missing trailing segment does not make 1.0.0 newer than 1.0.
        assertTrue(UpdateChecker.isNewer("1.10.0", "1.9"))
        assertFalse(UpdateChecker.isNewer("1.0", "1.0.0"))
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val current = activity.packageManager.getPackageInfo(activity.packageName, 0).versionName
        // The stub is told to report the installed versionName, so the check finds nothing newer.
        StubBackend.setLatestVersion(current)
        UpdateChecker.checkUpdate(activity, true)
        // The throwaway live data never gets a value; only the condition ends the wait, here when
        // a toast appears.
        await(MutableLiveData<Any>()) { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast())
        StubBackend.setLatestVersion("99.0.0")
        UpdateChecker.checkUpdate(activity, false)
        // With "99.0.0" on offer, a dialog titled with "V" and that version must appear.
        await(MutableLiveData<Any>()) { ShadowAlertDialog.getLatestAlertDialog() != null }
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertEquals("发现新版本 V99.0.0", shadowOf(dialog).title)
        StubBackend.setLatestVersion("1.0.0")
    }
}
