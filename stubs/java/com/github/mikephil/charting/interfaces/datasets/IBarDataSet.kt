// Stand-in for MPAndroidChart's IBarDataSet (com.github.mikephil.charting, not served): what the
// stand-in BarChart reads from a data set to draw its bars and value labels.
package com.github.mikephil.charting.interfaces.datasets

import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.formatter.ValueFormatter

interface IBarDataSet {
    val entries: List<BarEntry>
    val valueTextColor: Int
    val valueTextSize: Float
    val drawValues: Boolean
    val valueFormatter: ValueFormatter?
    val highLightColor: Int
    fun getColor(index: Int): Int
}
