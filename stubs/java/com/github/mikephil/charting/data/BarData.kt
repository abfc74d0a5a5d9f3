// Stand-in for MPAndroidChart's bar data classes (com.github.mikephil.charting, not served): entries,
// a data set with its colours and value-label settings, and the data a BarChart draws.
package com.github.mikephil.charting.data

import android.graphics.Color
import com.github.mikephil.charting.formatter.ValueFormatter
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet

/** One bar: x position, height y, and any object the caller keeps with it. */
class BarEntry(val x: Float, val y: Float) {
    var data: Any? = null
}

class BarDataSet(override val entries: List<BarEntry>, label: String) : IBarDataSet {
    private var colors: List<Int> = listOf(Color.rgb(140, 234, 255))
    override var valueTextColor = Color.BLACK
        private set
    override var valueTextSize = 9f
        private set
    override var drawValues = true
        private set
    override var valueFormatter: ValueFormatter? = null
        private set
    override var highLightColor = Color.rgb(255, 187, 115)
        private set

    /** Bar i takes colour i, repeating the list when there are more bars than colours. */
    override fun getColor(index: Int) = colors[index % colors.size]

    fun setValueTextColor(color: Int) { valueTextColor = color }

    /** In dp. */
    fun setValueTextSize(size: Float) { valueTextSize = size }

    /**
     * An empty list is ignored here and the last colours are kept, whereas MPAndroidChart stores
     * the list as given.
     */
    fun setColors(colors: List<Int>) { if (colors.isNotEmpty()) this.colors = colors }

    fun setDrawValues(enabled: Boolean) { drawValues = enabled }

    fun setValueFormatter(formatter: ValueFormatter) { valueFormatter = formatter }

    /** The colour laid over a bar the user has tapped. */
    fun setHighLightColor(color: Int) { highLightColor = color }
}

class BarData(vararg sets: IBarDataSet?) {
    val dataSets: List<IBarDataSet> = sets.filterNotNull()
    /** Bar width in x units. */
    var barWidth = 0.85f
        private set

    fun setBarWidth(width: Float) { barWidth = width }
}
