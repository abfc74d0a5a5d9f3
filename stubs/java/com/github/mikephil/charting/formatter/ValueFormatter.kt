// Stand-in for MPAndroidChart's ValueFormatter (com.github.mikephil.charting, not served): turns an
// axis or bar value into the label text the chart draws.
package com.github.mikephil.charting.formatter

abstract class ValueFormatter {
    /**
     * This method is abstract here, whereas MPAndroidChart's getFormattedValue is open and returns
     * the value as a string.
     */
    abstract fun getFormattedValue(value: Float): String
}
