// Stand-in for MPAndroidChart's chart components (com.github.mikephil.charting, not served): the
// settings of the axes, description and legend that the stand-in BarChart reads when it draws.
package com.github.mikephil.charting.components

import android.graphics.Color
import com.github.mikephil.charting.formatter.ValueFormatter

open class ComponentBase {
    var isEnabled = true
        private set
    /**
     * setTextSize keeps any size here, whereas MPAndroidChart clamps it to 6 to 24 dp.
     */
    var textSize = 10f
        private set
    var textColor = Color.BLACK
        private set
    var yOffset = 5f
        private set

    fun setEnabled(enabled: Boolean) { isEnabled = enabled }

    /** In dp. */
    fun setTextSize(size: Float) { textSize = size }

    fun setTextColor(color: Int) { textColor = color }

    /** The gap between the axis and its labels, in dp. */
    fun setYOffset(offset: Float) { yOffset = offset }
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

    fun setDrawGridLines(enabled: Boolean) { drawGridLines = enabled }

    fun setAxisMinimum(min: Float) { axisMinimum = min }

    fun setAxisMaximum(max: Float) { axisMaximum = max }

    /** At most this many labels. */
    fun setLabelCount(count: Int) { labelCount = count.coerceAtLeast(2) }

    /** The smallest step between two labels. */
    fun setGranularity(step: Float) { granularity = step }
}

// The stand-in draws the positions the app sets: x labels below, y labels outside the bars.
class XAxis : AxisBase() {
    enum class XAxisPosition { BOTTOM }

    /**
     * MPAndroidChart's XAxis defaults to TOP; here BOTTOM is both the only position and the
     * default.
     */
    var position = XAxisPosition.BOTTOM
}

class YAxis : AxisBase() {
    enum class YAxisLabelPosition { OUTSIDE_CHART }

    fun setPosition(position: YAxisLabelPosition) = Unit
}
