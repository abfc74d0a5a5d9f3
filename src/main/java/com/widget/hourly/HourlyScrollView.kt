/*
 * Passes every horizontal scroll offset to the registered HourlyListView so that it can move its
 * highlight.
 */
package com.widget.hourly

import android.content.Context
import android.util.AttributeSet
import android.widget.HorizontalScrollView

/**
 * 24小时预报的横向滚动容器，滚动时告诉 HourlyListView 哪一小时在最左边
 */
class HourlyScrollView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    HorizontalScrollView(context, attrs) {

    private var today24HourView: HourlyListView? = null

    fun setToday24HourView(view: HourlyListView) {
        today24HourView = view
        // scrollTo fires no scroll change when the offset is already 0, so the list then keeps the
        // highlight it set itself.
        scrollTo(0, 0)
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        today24HourView?.onScrolled(l)
    }
}
