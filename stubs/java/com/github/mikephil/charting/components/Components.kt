// Stand-in for MPAndroidChart's chart components (com.github.mikephil.charting, not served): the
// settings of the axes, description and legend that the stand-in BarChart reads when it draws. The
// setters keep the scrambled names the app calls them by.
package com.github.mikephil.charting.components

import android.graphics.Color
import com.github.mikephil.charting.formatter.ValueFormatter

open class ComponentBase {
    var isEnabled = true
        private set
    var textSize = 10f
        private set
    var textColor = Color.BLACK
        private set
    var yOffset = 5f
        private set

    fun setEnabled(enabled: Boolean) { isEnabled = enabled }

    /** setTextSize, in dp */
    fun ㅖㆀㅎㅖㆀㅎㅖㅖㅞㆀ(size: Float) { textSize = size }

    /** setTextColor */
    fun ㅎㅎㅖㆀㅞㆀㅖㆀㆀ(color: Int) { textColor = color }

    /** setYOffset: gap between the axis and its labels, in dp */
    fun ㅞㅖㅖㅎㅖㅞ(offset: Float) { yOffset = offset }
}

open class AxisBase : ComponentBase() {
    var drawGridLines = true
        private set
    /** NaN: taken from the data. */
    var axisMinimum = Float.NaN
        private set
    var axisMaximum = Float.NaN
        private set
    var labelCount = 6
        private set
    var granularity = 1f
        private set
    var valueFormatter: ValueFormatter? = null

    /** setDrawGridLines */
    fun ㅞㅖㅞㅎㅖㅎㆀ(enabled: Boolean) { drawGridLines = enabled }

    /** setAxisMinimum */
    fun ㅞㆀㅖㅖㅞㅎㅖㅎㅎ(min: Float) { axisMinimum = min }

    /** setAxisMaximum */
    fun ㅖㆀㅎㅞㆀㆀㆀ(max: Float) { axisMaximum = max }

    /** setLabelCount: at most this many labels */
    fun ㅖㆀㆀㅞㆀㅎㆀㅖㆀㆀ(count: Int) { labelCount = count.coerceAtLeast(2) }

    /** setGranularity: smallest step between two labels */
    fun ㅞㅎㅞㅖㅖㆀㅞㆀㅞㅖ(step: Float) { granularity = step }
}

// The stand-in draws the positions the app sets: x labels below, y labels outside the bars.
class XAxis : AxisBase() {
    enum class XAxisPosition { BOTTOM }

    var position = XAxisPosition.BOTTOM
}

class YAxis : AxisBase() {
    enum class YAxisLabelPosition { OUTSIDE_CHART }

    fun setPosition(position: YAxisLabelPosition) = Unit
}
