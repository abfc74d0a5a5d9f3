/*
 * Builds one fixed-width vertical column per hourly item inside a horizontal row and tints the
 * column at the left edge. setHourItems rebuilds every column and tints the first one.
 * HourlyScrollView then passes each new offset to onScrolled. current remembers the tinted column,
 * so each move changes only two children.
 */
package com.widget.hourly

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.model.bean.HourlyItem

/**
 * 24小时预报：每小时一列（时间、图标、温度、天气、风力），最左边可见的一列高亮
 */
class HourlyListView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    /**
     * 56 dp in pixels. The icon takes half of it each way, and onScrolled divides offsets by it.
     */
    private val columnWidth = (56 * resources.displayMetrics.density).toInt()
    private var current = -1

    init {
        orientation = HORIZONTAL
    }

    fun setHourItems(items: List<HourlyItem>) {
        removeAllViews()
        // The old children are gone, so a stale value equal to the new index would make onScrolled
        // skip and leave the new first column untinted.
        current = -1
        for (item in items) {
            val column = LinearLayout(context)
            column.orientation = VERTICAL
            column.gravity = Gravity.CENTER_HORIZONTAL
            column.addView(text(item.tempStamp))
            column.addView(ImageView(context).apply { setImageResource(item.icon) }, LayoutParams(columnWidth / 2, columnWidth / 2))
            column.addView(text("${item.temperature}°"))
            column.addView(text(item.weather))
            column.addView(text("${item.windLevel}级"))
            addView(column, LayoutParams(columnWidth, LayoutParams.WRAP_CONTENT))
        }
        onScrolled(0)
    }

    /** Called by HourlyScrollView with its horizontal scroll offset. */
    fun onScrolled(scrollX: Int) {
        // With density 2 a column is 112 px, so scrollX 250 gives index 2. Offsets past the end
        // keep the last column. With no children the index is -1 and nothing changes.
        val index = (scrollX / columnWidth).coerceAtMost(childCount - 1)
        if (index == current || index < 0) return
        // getChildAt returns null for -1, so the first highlight has nothing to clear.
        getChildAt(current)?.setBackgroundColor(Color.TRANSPARENT)
        getChildAt(index).setBackgroundColor(0x22FFFFFF)
        current = index
    }

    private fun text(s: String?) = TextView(context).apply {
        text = s
        gravity = Gravity.CENTER
        setTextColor(Color.WHITE)
    }
}
