/*
 * Gives the chart views one shared layout. setData stores the days and redraws, and onDraw writes
 * the date row and then calls drawChart. The helpers map a column index to x and a value to a y
 * between chartTop and chartBottom, so both axes are the same in every subclass.
 */
package com.widget.chart

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View
import com.model.bean.DailyForecast

/**
 * Base of the forecast charts: one column per day with its date (MM/dd) at the bottom; subclasses
 * draw their lines in the space above.
 */
abstract class DayChartView(context: Context, attrs: AttributeSet?) :
    View(context, attrs) {

    protected val density = resources.displayMetrics.density
    protected var days: List<DailyForecast> = emptyList()
    protected val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.DKGRAY
        textSize = 11 * density
        textAlign = Paint.Align.CENTER
    }

    fun setData(list: List<DailyForecast>) {
        // The list is copied, so later changes to the caller's list do not appear until setData is
        // called again.
        days = ArrayList(list)
        invalidate()
    }

    protected fun newLinePaint(lineColor: Int) = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = lineColor
        style = Paint.Style.STROKE
        strokeWidth = 2 * density
    }

    /** Centre of column [index]. */
    protected fun xAt(index: Int) = paddingLeft + (width - paddingLeft - paddingRight) * (index + 0.5f) / days.size

    /** Labels go on every n-th column only, so that neighbouring labels do not overlap. */
    protected fun labelStep(): Int {
        val column = (width - paddingLeft - paddingRight).toFloat() / days.size
        // For example, a 38 px label (the text plus a 4 dp gap) in 20 px columns gives ceil(1.9) =
        // 2, so a label goes on every second column; the minimum of 1 keeps the step valid for %
        // and step.
        return Math.ceil(((textPaint.measureText("00/00") + 4 * density) / column).toDouble()).toInt().coerceAtLeast(1)
    }

    /** Top of the line area (room for one label row). */
    protected fun chartTop() = paddingTop + 18 * density

    /** Bottom of the line area (above the date row). */
    protected fun chartBottom() = height - paddingBottom - 24 * density

    /** Maps [value] within [min]..[max] to a y in the line area (higher values higher up). */
    protected fun yOf(value: Float, min: Float, max: Float): Float {
        // Equal min and max give a range of 1, so every value lands on chartBottom instead of
        // dividing by zero; for example, min 10, max 30 and value 20 give the middle of the line
        // area.
        val range = if (max > min) max - min else 1f
        return chartBottom() - (chartBottom() - chartTop()) * (value - min) / range
    }

    /** Draws a polyline through the given points with a dot on each. */
    protected fun drawLine(canvas: Canvas, ys: List<Float>, paint: Paint) {
        val path = Path()
        ys.forEachIndexed { i, y -> if (i == 0) path.moveTo(xAt(i), y) else path.lineTo(xAt(i), y) }
        canvas.drawPath(path, paint)
        // Uses a filled copy so the caller's stroke paint stays unchanged.
        val dot = Paint(paint).apply { style = Paint.Style.FILL }
        ys.forEachIndexed { i, y -> canvas.drawCircle(xAt(i), y, 3 * density, dot) }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // This also guards xAt and labelStep, which divide by days.size.
        if (days.isEmpty()) return
        days.forEachIndexed { i, day ->
            if (i % labelStep() != 0) return@forEachIndexed
            val text = monthDay(day.predictDate)
            val half = textPaint.measureText(text) / 2
            // Clamped so the first and last labels stay inside the view; for example, 7 days on
            // 700 px give centres from 50 to 650.
            canvas.drawText(text, xAt(i).coerceIn(half, width - half), height - paddingBottom - 8 * density, textPaint)
        }
        drawChart(canvas)
    }

    protected abstract fun drawChart(canvas: Canvas)
}

/** "yyyy-MM-dd" as "MM/dd"; a shorter text as it is. */
fun monthDay(date: String?): String = date.orEmpty().let { if (it.length >= 10) it.substring(5, 10).replace('-', '/') else it }
