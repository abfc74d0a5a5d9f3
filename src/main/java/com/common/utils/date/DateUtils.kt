package com.common.utils.date

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

object DateUtils {

    private val weekDays = arrayOf("周日", "周一", "周二", "周三", "周四", "周五", "周六")

    /** The day that getWeekDay calls "今天": the server's update time once set, else now. */
    private var baseDate: Date? = null

    fun setBaseDate(date: Date) {
        baseDate = date
    }

    /** Parses text with the pattern; null or unparsable text gives the current time. */
    fun strToDate(text: String?, pattern: String): Date {
        if (text.isNullOrEmpty()) return Date()
        return try {
            SimpleDateFormat(pattern, Locale.CHINA).parse(text) ?: Date()
        } catch (e: ParseException) {
            Date()
        }
    }

    fun dateToStr(date: Date?, pattern: String): String =
        if (date == null) "" else SimpleDateFormat(pattern, Locale.CHINA).format(date)

    /** [year, month 1-12, day of month]. */
    fun toDateParts(date: Date): IntArray {
        val c = Calendar.getInstance().apply { time = date }
        return intArrayOf(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH))
    }

    /** "yyyy-MM-dd HH:mm:ss" to "HH:mm". */
    fun formatTime(dateTime: String?): String = dateToStr(strToDate(dateTime, "yyyy-MM-dd HH:mm:ss"), "HH:mm")

    /** "yyyy-MM-dd" to "昨天", "今天", "明天" around the base date, else the weekday ("周一"). */
    fun getWeekDay(date: String?): String {
        val day = startOfDay(strToDate(date, "yyyy-MM-dd"))
        val today = startOfDay(baseDate ?: Date())
        val diff = Math.round((day.timeInMillis - today.timeInMillis) / 86_400_000.0).toInt()
        return when (diff) {
            -1 -> "昨天"
            0 -> "今天"
            1 -> "明天"
            else -> weekDays[day.get(Calendar.DAY_OF_WEEK) - 1]
        }
    }

    private fun startOfDay(date: Date): Calendar = Calendar.getInstance().apply {
        time = date
        set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
    }
}
