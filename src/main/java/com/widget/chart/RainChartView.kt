/*
 * Gives each day a point at level 0, 1 or 2 by counting whether its day and night condition texts
 * contain 雨. It maps the levels onto the chart's 0..2 range and joins them with the blue line. It
 * then writes a condition text above some of the rainy points, keeping the gap set by labelStep().
 */
package com.widget.chart

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.util.AttributeSet

/**
 * Rain chart: for each day one point, 0 = no rain, 1 = rain by day or by night, 2 = rain by day
 * and night (a condition text containing 雨 counts as rain), joined as a line; rainy points carry
 * the day's condition text.
 */
class RainChartView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    DayChartView(context, attrs) {

    private val rainPaint = newLinePaint(Color.rgb(63, 81, 181))

    override fun drawChart(canvas: Canvas) {
        val levels = days.map {
            (if (it.conditionDay.orEmpty().contains("雨")) 1f else 0f) +
                (if (it.conditionNight.orEmpty().contains("雨")) 1f else 0f)
        }
        val ys = levels.map { yOf(it, 0f, 2f) }
        drawLine(canvas, ys, rainPaint)
        // Starting one step before index 0 lets a rainy first day get a label. With labelStep() 3
        // and rain on days 0, 1, 2 and 4, labels go on days 0 and 4 only.
        var labelled = -labelStep()
        for (i in days.indices) {
            if (levels[i] > 0f && i - labelled >= labelStep()) {
                labelled = i
                val day = days[i].conditionDay.orEmpty()
                // The day text wins when it mentions rain; otherwise the night text is shown.
                val text = if (day.contains("雨")) day else days[i].conditionNight.orEmpty()
                canvas.drawText(text, xAt(i), ys[i] - 6 * density, textPaint)
            }
        }
    }
}
