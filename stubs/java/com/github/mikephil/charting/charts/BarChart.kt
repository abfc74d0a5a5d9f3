// Stand-in for MPAndroidChart's BarChart (com.github.mikephil.charting, not served): a plain View that
// draws the bars of its BarData in their colours, the value above each bar, the x labels (below the bars)
// through the x axis' formatter, the left/right axis labels and the grid lines, grows the bars in on animateXY,
// and lays the highlight colour over a tapped bar. It has no zoom, scroll, description or legend
// drawing (the app turns those off).
package com.github.mikephil.charting.charts

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.components.ComponentBase
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.BarData
import kotlin.math.ceil
import kotlin.math.max
import kotlin.math.min

open class BarChart(context: Context, attrs: AttributeSet?) :
    View(context, attrs) {

    val xAxis = XAxis()
    val description = ComponentBase()
    val legend = ComponentBase()
    private val axisLeft = YAxis()
    private val axisRight = YAxis()
    private val dp = resources.displayMetrics.density
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val rect = RectF()
    /** The bar area of the last drawing, and its x span. */
    private val content = RectF()
    private var shownX = 0f to 1f
    private var noDataText = "No chart data available."
    private var offsets = floatArrayOf(0f, 0f, 0f, 0f)
    /**
     * Only the larger argument of setVisibleXRange is kept, as a cap on the span from the axis
     * minimum. MPAndroidChart keeps both as limits on how far the user can zoom.
     */
    private var visibleXMax = Float.MAX_VALUE
    private var phaseX = 1f
    private var phaseY = 1f
    private var highlighted = -1
    var data: BarData? = null
        set(value) { field = value; highlighted = -1 }

    fun getAxisLeft() = axisLeft

    fun getAxisRight() = axisRight

    fun setNoDataText(text: String) { noDataText = text }

    /** Accepted for the app's calls; this stand-in never zooms. */
    fun setScaleEnabled(enabled: Boolean) = Unit

    /** Accepted for the app's calls; this stand-in never zooms. */
    fun setDoubleTapToZoomEnabled(enabled: Boolean) = Unit

    /** Extra space around the drawing, in dp. */
    fun setExtraOffsets(left: Float, top: Float, right: Float, bottom: Float) {
        offsets = floatArrayOf(left, top, right, bottom)
    }

    /** The x span shown is at most maxXRange units from the axis minimum. */
    fun setVisibleXRange(minXRange: Float, maxXRange: Float) { visibleXMax = max(minXRange, maxXRange) }

    /** Reveals the bars left to right over durationX and grows them over durationY. */
    fun animateXY(durationX: Int, durationY: Int) {
        ValueAnimator.ofFloat(0f, 1f).apply {
            duration = max(durationX, durationY).toLong()
            addUpdateListener {
                val t = it.currentPlayTime.toFloat()
                phaseX = if (durationX > 0) min(1f, t / durationX) else 1f
                phaseY = if (durationY > 0) min(1f, t / durationY) else 1f
                if (it.animatedFraction >= 1f) { phaseX = 1f; phaseY = 1f }
                invalidate()
            }
            start()
        }
    }

    private fun xRange(d: BarData): Pair<Float, Float> {
        val xs = d.dataSets.flatMap { s -> s.entries.map { it.x } }
        // The half-bar padding always applies here, as setFitBars(true) gives in MPAndroidChart.
        // Its default spans the x values only, which cuts the outer bars in half.
        val lo = if (xAxis.axisMinimum.isNaN()) (xs.minOrNull() ?: 0f) - d.barWidth / 2 else xAxis.axisMinimum
        val hi = if (xAxis.axisMaximum.isNaN()) (xs.maxOrNull() ?: 0f) + d.barWidth / 2 else xAxis.axisMaximum
        return lo to min(hi, lo + visibleXMax)
    }

    private fun yRange(d: BarData, axis: YAxis): Pair<Float, Float> {
        val top = d.dataSets.flatMap { s -> s.entries.map { it.y } }.maxOrNull() ?: 1f
        val lo = if (axis.axisMinimum.isNaN()) 0f else axis.axisMinimum
        val hi = if (axis.axisMaximum.isNaN()) top else axis.axisMaximum
        return lo to if (hi > lo) hi else lo + 1f
    }

    /** Label values from lo to hi: steps of at least the granularity, at most labelCount labels. */
    private fun labels(axis: AxisBase, lo: Float, hi: Float, centred: Boolean): List<Float> {
        val step = max(axis.granularity, (hi - lo) / (axis.labelCount - if (centred) 0 else 1)).coerceAtLeast(0.001f)
        val first = if (centred) ceil(lo / step) * step else lo
        return generateSequence(first) { it + step }.takeWhile { it <= hi + step / 1000 }.toList()
    }

    private fun label(axis: AxisBase, value: Float) =
        axis.valueFormatter?.getFormattedValue(value) ?: value.toInt().toString()

    /** Room for an enabled y axis' labels, which stand outside the bars. */
    private fun labelWidth(axis: YAxis, top: Float): Float {
        if (!axis.isEnabled) return 0f
        paint.textSize = axis.textSize * dp
        return paint.measureText(label(axis, top)) + 6 * dp
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val d = data
        if (d == null || d.dataSets.all { it.entries.isEmpty() }) {
            paint.color = Color.rgb(247, 189, 51)
            paint.textSize = 12 * dp
            paint.textAlign = Paint.Align.CENTER
            canvas.drawText(noDataText, width / 2f, height / 2f, paint)
            return
        }
        val (xLo, xHi) = xRange(d)
        val (yLo, yHi) = yRange(d, axisLeft)
        val xLabelHeight = if (xAxis.isEnabled) (xAxis.textSize + xAxis.yOffset) * dp else 0f
        val top = offsets[1] * dp + 8 * dp + d.dataSets.maxOf { it.valueTextSize } * dp
        val bottom = height - offsets[3] * dp - xLabelHeight
        val left = offsets[0] * dp + labelWidth(axisLeft, yHi)
        val right = width - offsets[2] * dp - labelWidth(axisRight, yHi)
        content.set(left, top, right, bottom)
        shownX = xLo to xHi
        fun px(x: Float) = left + (x - xLo) / (xHi - xLo) * (right - left)
        fun py(y: Float) = bottom - (y - yLo) / (yHi - yLo) * (bottom - top)

        paint.strokeWidth = dp / 2
        for ((axis, side) in listOf(axisLeft to left, axisRight to right)) {
            if (!axis.isEnabled) continue
            paint.color = axis.textColor
            paint.textSize = axis.textSize * dp
            paint.textAlign = if (side == left) Paint.Align.RIGHT else Paint.Align.LEFT
            val tx = side + if (paint.textAlign == Paint.Align.RIGHT) -3 * dp else 3 * dp
            for (v in labels(axis, yLo, yHi, false)) {
                canvas.drawText(label(axis, v), tx, py(v) + paint.textSize / 3, paint)
                if (!axis.drawGridLines) continue
                paint.color = Color.LTGRAY
                canvas.drawLine(left, py(v), right, py(v), paint)
                paint.color = axis.textColor
            }
        }
        if (xAxis.isEnabled) {
            paint.textSize = xAxis.textSize * dp
            paint.textAlign = Paint.Align.CENTER
            for (v in labels(xAxis, xLo, xHi, true)) {
                paint.color = Color.LTGRAY
                if (xAxis.drawGridLines) canvas.drawLine(px(v), top, px(v), bottom, paint)
                paint.color = xAxis.textColor
                canvas.drawText(label(xAxis, v), px(v), bottom + xLabelHeight, paint)
            }
            paint.color = Color.GRAY
            canvas.drawLine(left, bottom, right, bottom, paint)
        }

        canvas.save()
        canvas.clipRect(left, 0f, right, height.toFloat())
        for (set in d.dataSets) {
            val shown = ceil(set.entries.size * phaseX).toInt()
            set.entries.take(shown).forEachIndexed { i, e ->
                rect.set(px(e.x - d.barWidth / 2), py(yLo + (e.y - yLo) * phaseY), px(e.x + d.barWidth / 2), py(yLo))
                paint.color = set.getColor(i)
                canvas.drawRect(rect, paint)
                if (i == highlighted) {
                    paint.color = set.highLightColor
                    paint.alpha = 120
                    canvas.drawRect(rect, paint)
                    paint.alpha = 255
                }
                if (set.drawValues) {
                    paint.color = set.valueTextColor
                    paint.textSize = set.valueTextSize * dp
                    paint.textAlign = Paint.Align.CENTER
                    val text = set.valueFormatter?.getFormattedValue(e.y) ?: e.y.toString()
                    canvas.drawText(text, rect.centerX(), rect.top - 4 * dp, paint)
                }
            }
        }
        canvas.restore()
    }

    /** A tap on a bar highlights it; a second tap on it, or a tap beside the bars, clears it. */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        val d = data ?: return false
        if (event.action == MotionEvent.ACTION_UP) {
            // Only the first data set is hit-tested, and the found index is then highlighted in
            // every set. MPAndroidChart highlights the one entry of the set that was tapped.
            val entries = d.dataSets.firstOrNull()?.entries.orEmpty()
            val (xLo, xHi) = shownX
            val x = xLo + (event.x - content.left) / content.width() * (xHi - xLo)
            val hit = entries.indexOfFirst { x >= it.x - d.barWidth / 2 && x <= it.x + d.barWidth / 2 }
            highlighted = if (hit == highlighted) -1 else hit
            invalidate()
            performClick()
        }
        return true
    }
}
