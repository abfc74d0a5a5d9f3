package chart

import android.content.Context
import android.util.AttributeSet
import com.github.mikephil.charting.charts.BarChart

/**
 * The air screen's forecast chart: one bar a day (despite the name, a bar chart), set up and
 * filled by AirQualityFragment.
 */
class LineChartView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    BarChart(context, attrs)
