/*
 * setMoonSun turns rise and set times into spans of minutes, and onDraw places each span on a
 * half-oval: the sun on the outer one, the moon on one inset by a fifth of the outer width. The
 * current local time sets each body's place along its arc. A missing or unreadable time leaves
 * that body out.
 */
package com.widget.chart

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import com.model.bean.DailyForecast
import java.util.Calendar

/**
 * Sun and moon of one day: each as a dashed arc from its rise (left) to its set (right) with the
 * body drawn where it stands now (clamped to the ends) and the rise/set times below.
 */
class MoonSunView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    View(context, attrs) {

    private val density = resources.displayMetrics.density
    private var sun: Pair<Int, Int>? = null
    private var moon: Pair<Int, Int>? = null
    private val arcPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 1.5f * density
        color = Color.GRAY
        pathEffect = DashPathEffect(floatArrayOf(6 * density, 4 * density), 0f)
    }
    private val bodyPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.DKGRAY
        textSize = 11 * density
        textAlign = Paint.Align.CENTER
    }

    fun setMoonSun(day: DailyForecast) {
        sun = span(day.sunRise, day.sunSet)
        moon = span(day.moonRise, day.moonSet)
        invalidate()
    }

    /** Rise and set as minutes of the day; a set before the rise is on the next day. */
    private fun span(rise: String?, set: String?): Pair<Int, Int>? {
        val from = minutes(rise) ?: return null
        val to = minutes(set) ?: return null
        // For example, rise 20:30 and set 08:10 give 1230..1930; since the set always ends up
        // after the rise, drawBody never divides by zero.
        return Pair(from, if (to <= from) to + 24 * 60 else to)
    }

    /** Minutes of the day of the first "HH:mm" in [text]. */
    private fun minutes(text: String?): Int? {
        val match = Regex("(\\d{1,2}):(\\d{2})").find(text ?: return null) ?: return null
        // For example, "06:12" gives 372.
        return match.groupValues[1].toInt() * 60 + match.groupValues[2].toInt()
    }

    /**
     * The % 24 wraps next-day times, so 1930 shows as 08:10.
     */
    private fun label(minutes: Int) = String.format("%02d:%02d", minutes / 60 % 24, minutes % 60)

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val calendar = Calendar.getInstance()
        val now = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE)
        val bottom = height - paddingBottom - 30 * density
        val outer = RectF(paddingLeft + 36 * density, paddingTop + 10 * density,
            width - paddingRight - 36 * density, 2 * bottom - paddingTop - 10 * density)
        val inset = outer.width() / 5
        val inner = RectF(outer.left + inset, outer.top + inset, outer.right - inset, outer.bottom - inset)
        drawBody(canvas, outer, sun, now, Color.rgb(255, 193, 7), "日出", "日落", 16)
        drawBody(canvas, inner, moon, now, Color.rgb(144, 164, 174), "月出", "月落", 30)
    }

    private fun drawBody(canvas: Canvas, oval: RectF, span: Pair<Int, Int>?, now: Int, bodyColor: Int,
                         riseText: String, setText: String, textRow: Int) {
        span ?: return
        // Starting at 180° and sweeping 180° draws the upper half, from the left end to the right
        // end.
        canvas.drawArc(oval, 180f, 180f, false, arcPaint)
        // A moon that rose yesterday evening is still up this morning.
        val time = if (now < span.first && now + 24 * 60 <= span.second) now + 24 * 60 else now
        val fraction = ((time - span.first).toFloat() / (span.second - span.first)).coerceIn(0f, 1f)
        // A fraction of 0 puts the body at the left end, 0.5 at the top and 1 at the right end.
        val angle = Math.toRadians(180.0 + 180.0 * fraction)
        val x = oval.centerX() + oval.width() / 2 * Math.cos(angle).toFloat()
        val y = oval.centerY() + oval.height() / 2 * Math.sin(angle).toFloat()
        bodyPaint.color = bodyColor
        canvas.drawCircle(x, y, 7 * density, bodyPaint)
        // textRow sets the two label rows apart (16 dp for the sun, 30 dp for the moon) so they do
        // not overlap; the labels are centred on the oval's ends.
        val textY = oval.centerY() + textRow * density
        canvas.drawText("$riseText ${label(span.first)}", oval.left, textY, textPaint)
        canvas.drawText("$setText ${label(span.second)}", oval.right, textY, textPaint)
    }
}
