/*
 * Checks the shared helpers with fixed inputs: lunar dates, AQI and pollutant bands with their
 * colours and formatter, relative weekday names against a fixed base date, wind and icon lookups,
 * and the click binding that drops a quick second tap.
 */
package com.common.utils

import android.app.Activity
import android.os.Looper
import android.widget.Button
import aqi.common.util.levels.AqiLevels
import com.common.util.LunarCalendar
import com.common.utils.date.DateUtils
import common.lib.core.module.service.WeatherIcons
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The shared utilities (H3): store, toast, click binding, dates, lunar dates, AQI, icons, gates. */
@RunWith(RobolectricTestRunner::class)
class UtilsTest {

    @Test
    fun lunarDates() {
        assertArrayEquals(arrayOf("正月", "初一"), LunarCalendar.getLunarDate(2026, 2, 17))
        // The leap-month cases check that a leap month is named with the 闰 prefix, here for the
        // second and the eleventh month.
        assertArrayEquals(arrayOf("闰二月", "初一"), LunarCalendar.getLunarDate(2023, 3, 22))
        assertArrayEquals(arrayOf("闰冬月", "初一"), LunarCalendar.getLunarDate(2033, 12, 22))
        // The day before 正月初一 is 腊月廿九, so the test also covers a lunar year whose last month ends
        // on the 29th.
        assertArrayEquals(arrayOf("腊月", "廿九"), LunarCalendar.getLunarDate(2026, 2, 16))
    }

    @Test
    fun aqiBandsAndPollutants() {
        assertEquals("优", AqiLevels.levelName(50))
        assertEquals("良", AqiLevels.levelName(51))
        assertEquals("轻度污染", AqiLevels.levelName(150))
        assertEquals("严重", AqiLevels.levelName(301, 1))
        // A value of 120, the short band name 轻度 and the string "120" must all map to one colour.
        assertEquals(AqiLevels.color(120), AqiLevels.colorOf("轻度"))
        assertEquals(AqiLevels.color(120), AqiLevels.color("120"))
        assertEquals("良", AqiLevels.pm25Level(75))
        assertEquals("轻度污染", AqiLevels.pm25Level(76))
        assertEquals("中度污染", AqiLevels.coLevel(20))
        assertEquals("", AqiLevels.intFormatter(0f).getFormattedValue(-1f))
        // Negative values format as empty text, and 42.7 is cut to 42, not rounded to 43.
        assertEquals("42", AqiLevels.intFormatter(0f).getFormattedValue(42.7f))
    }

    @Test
    fun datesAndIcons() {
        // Fixing the base date makes 昨天, 今天 and 明天 independent of the clock. 2026-12-15 is a
        // Tuesday, so the 17th is 周四.
        DateUtils.setBaseDate(DateUtils.strToDate("2026-12-15 08:00:00", "yyyy-MM-dd HH:mm:ss"))
        assertEquals("昨天", DateUtils.getWeekDay("2026-12-14"))
        assertEquals("今天", DateUtils.getWeekDay("2026-12-15"))
        assertEquals("明天", DateUtils.getWeekDay("2026-12-16"))
        assertEquals("周四", DateUtils.getWeekDay("2026-12-17"))
        assertArrayEquals(intArrayOf(2026, 12, 15), DateUtils.toDateParts(DateUtils.strToDate("2026-12-15", "yyyy-MM-dd")))
        assertEquals("08:05", DateUtils.formatTime("2026-12-15 08:05:00"))
        assertEquals("东北风", WeatherIcons.windDirection("NE"))
        // The direction may be a compass code, a degree value such as 270, or text already in
        // Chinese, which passes through unchanged.
        assertEquals("西风", WeatherIcons.windDirection("270"))
        assertEquals("南风", WeatherIcons.windDirection("南风"))
        val p = "yyyy-MM-dd HH:mm:ss"
        assertTrue(WeatherIcons.isDaytime("2026-12-15 07:10:00", "2026-12-15 17:00:00", "2026-12-15 12:00:00", p))
        assertFalse(WeatherIcons.isDaytime("2026-12-15 07:10:00", "2026-12-15 17:00:00", "2026-12-15 22:00:00", p))
        // Condition codes 7 and 21 share one icon, while the big icon for a code differs from the
        // small one.
        assertEquals(WeatherIcons.getIconRes(7), WeatherIcons.getIconRes(21))
        assertTrue(WeatherIcons.getIconRes(0) != WeatherIcons.bigWeatherIconRes(0))
    }

    @Test
    fun clickBindingDropsQuickRepeats() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val button = Button(activity)
        var clicks = 0
        ClickHelper.bindClick(button, object : ClickHelper.OnClickListener {
            override fun onClick() { clicks++ }
        })
        button.performClick()
        button.performClick()
        assertEquals(1, clicks)
        // The repeat window is measured on the looper's clock, so 600 ms of idling opens it again
        // without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        button.performClick()
        assertEquals(2, clicks)
    }

}
