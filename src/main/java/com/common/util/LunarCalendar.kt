package com.common.util

import java.util.GregorianCalendar
import java.util.TimeZone

/**
 * Gregorian to Chinese lunar date, by the lunar year table for 1900-2100. Each entry: bits 0-3 the
 * leap month (0 = none), bits 4-15 months 12..1 (1 = 30 days, 0 = 29), bit 16 the leap month's
 * size. Lunar 1900-01-01 is 1900-01-31.
 */
object LunarCalendar {

    private val info = intArrayOf(
        0x04bd8, 0x04ae0, 0x0a570, 0x054d5, 0x0d260, 0x0d950, 0x16554, 0x056a0, 0x09ad0, 0x055d2, // 1900
        0x04ae0, 0x0a5b6, 0x0a4d0, 0x0d250, 0x1d255, 0x0b540, 0x0d6a0, 0x0ada2, 0x095b0, 0x14977, // 1910
        0x04970, 0x0a4b0, 0x0b4b5, 0x06a50, 0x06d40, 0x1ab54, 0x02b60, 0x09570, 0x052f2, 0x04970, // 1920
        0x06566, 0x0d4a0, 0x0ea50, 0x06e95, 0x05ad0, 0x02b60, 0x186e3, 0x092e0, 0x1c8d7, 0x0c950, // 1930
        0x0d4a0, 0x1d8a6, 0x0b550, 0x056a0, 0x1a5b4, 0x025d0, 0x092d0, 0x0d2b2, 0x0a950, 0x0b557, // 1940
        0x06ca0, 0x0b550, 0x15355, 0x04da0, 0x0a5d0, 0x14573, 0x052d0, 0x0a9a8, 0x0e950, 0x06aa0, // 1950
        0x0aea6, 0x0ab50, 0x04b60, 0x0aae4, 0x0a570, 0x05260, 0x0f263, 0x0d950, 0x05b57, 0x056a0, // 1960
        0x096d0, 0x04dd5, 0x04ad0, 0x0a4d0, 0x0d4d4, 0x0d250, 0x0d558, 0x0b540, 0x0b5a0, 0x195a6, // 1970
        0x095b0, 0x049b0, 0x0a974, 0x0a4b0, 0x0b27a, 0x06a50, 0x06d40, 0x0af46, 0x0ab60, 0x09570, // 1980
        0x04af5, 0x04970, 0x064b0, 0x074a3, 0x0ea50, 0x06b58, 0x055c0, 0x0ab60, 0x096d5, 0x092e0, // 1990
        0x0c960, 0x0d954, 0x0d4a0, 0x0da50, 0x07552, 0x056a0, 0x0abb7, 0x025d0, 0x092d0, 0x0cab5, // 2000
        0x0a950, 0x0b4a0, 0x0baa4, 0x0ad50, 0x055d9, 0x04ba0, 0x0a5b0, 0x15176, 0x052b0, 0x0a930, // 2010
        0x07954, 0x06aa0, 0x0ad50, 0x05b52, 0x04b60, 0x0a6e6, 0x0a4e0, 0x0d260, 0x0ea65, 0x0d530, // 2020
        0x05aa0, 0x076a3, 0x096d0, 0x04afb, 0x04ad0, 0x0a4d0, 0x1d0b6, 0x0d250, 0x0d520, 0x0dd45, // 2030
        0x0b5a0, 0x056d0, 0x055b2, 0x049b0, 0x0a577, 0x0a4b0, 0x0aa50, 0x1b255, 0x06d20, 0x0ada0, // 2040
        0x14b63, 0x09370, 0x049f8, 0x04970, 0x064b0, 0x168a6, 0x0ea50, 0x06b20, 0x1a6c4, 0x0aae0, // 2050
        0x0a2e0, 0x0d2e3, 0x0c960, 0x0d557, 0x0d4a0, 0x0da50, 0x05d55, 0x056a0, 0x0a6d0, 0x055d4, // 2060
        0x052d0, 0x0a9b8, 0x0a950, 0x0b4a0, 0x0b6a6, 0x0ad50, 0x055a0, 0x0aba4, 0x0a5b0, 0x052b0, // 2070
        0x0b273, 0x06930, 0x07337, 0x06aa0, 0x0ad50, 0x14b55, 0x04b60, 0x0a570, 0x054e4, 0x0d160, // 2080
        0x0e968, 0x0d520, 0x0daa0, 0x16aa6, 0x056d0, 0x04ae0, 0x0a9d4, 0x0a2d0, 0x0d150, 0x0f252, // 2090
        0x0d520 // 2100
    )

    private val monthNames = arrayOf("正月", "二月", "三月", "四月", "五月", "六月", "七月", "八月", "九月", "十月", "冬月", "腊月")
    private val tens = arrayOf("初", "十", "廿", "三")
    private val units = arrayOf("一", "二", "三", "四", "五", "六", "七", "八", "九", "十")

    private fun leapMonth(year: Int) = info[year - 1900] and 0xf

    private fun leapDays(year: Int) = if (leapMonth(year) == 0) 0 else if (info[year - 1900] and 0x10000 != 0) 30 else 29

    private fun monthDays(year: Int, month: Int) = if (info[year - 1900] and (0x10000 shr month) != 0) 30 else 29

    private fun yearDays(year: Int) = (1..12).sumOf { monthDays(year, it) } + leapDays(year)

    private fun epochDay(year: Int, month: Int, day: Int): Long =
        GregorianCalendar(TimeZone.getTimeZone("UTC")).apply { clear(); set(year, month - 1, day) }.timeInMillis / 86_400_000L

    /** [month name such as "冬月" or "闰四月", day name such as "十五"] of a Gregorian date (month 1-12). */
    fun getLunarDate(year: Int, month: Int, day: Int): Array<String> {
        var offset = (epochDay(year, month, day) - epochDay(1900, 1, 31)).toInt()
        require(offset >= 0 && year <= 2100) { "date out of range 1900-01-31..2100" }
        var lunarYear = 1900
        while (offset >= yearDays(lunarYear)) {
            offset -= yearDays(lunarYear)
            lunarYear++
        }
        val leap = leapMonth(lunarYear)
        var lunarMonth = 1
        var isLeap = false
        while (true) {
            val days = if (isLeap) leapDays(lunarYear) else monthDays(lunarYear, lunarMonth)
            if (offset < days) break
            offset -= days
            if (!isLeap && lunarMonth == leap) isLeap = true else { isLeap = false; lunarMonth++ }
        }
        val d = offset + 1
        val dayName = when (d) {
            10 -> "初十"
            20 -> "二十"
            30 -> "三十"
            else -> tens[d / 10] + units[d % 10 - 1]
        }
        return arrayOf((if (isLeap) "闰" else "") + monthNames[lunarMonth - 1], dayName)
    }
}
