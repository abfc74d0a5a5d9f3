/*
 * Draws both temperature lines on one scale, from the lowest to the highest of all values, then
 * labels them on the columns that labelStep picks.
 */
package com.widget.chart

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.util.AttributeSet

/**
 * Temperature chart: the day (tempDay) and night (tempNight) temperatures of each day as two
 * lines, each point labelled with its value.
 */
class LineChartView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    DayChartView(context, attrs) {

    private val dayPaint = newLinePaint(Color.rgb(255, 152, 0))
    private val nightPaint = newLinePaint(Color.rgb(33, 150, 243))

    override fun drawChart(canvas: Canvas) {
        // A missing or non-numeric temperature counts as 0.
        val highs = days.map { it.tempDay?.toFloatOrNull() ?: 0f }
        val lows = days.map { it.tempNight?.toFloatOrNull() ?: 0f }
        // days is never empty here, because onDraw returns before drawChart otherwise.
        val max = (highs + lows).maxOrNull()!!
        val min = (highs + lows).minOrNull()!!
        val highYs = highs.map { yOf(it, min, max) }
        val lowYs = lows.map { yOf(it, min, max) }
        drawLine(canvas, highYs, dayPaint)
        drawLine(canvas, lowYs, nightPaint)
        for (i in days.indices step labelStep()) {
            // Day labels sit above their point and night labels below; toInt drops the fraction,
            // so 26.7 shows as 26°.
            canvas.drawText("${highs[i].toInt()}°", xAt(i), highYs[i] - 6 * density, textPaint)
            canvas.drawText("${lows[i].toInt()}°", xAt(i), lowYs[i] + 14 * density, textPaint)
        }
    }
}
