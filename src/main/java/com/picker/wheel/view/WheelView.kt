/*
 * A picker built on ScrollView. setItems fills a vertical column with one TextView per item
 * between two blank rows, and the view is forced to three rows high, so scrollY = selected ×
 * itemHeight puts the selected item in the middle row. A touch release starts snapCheck, which
 * polls until scrolling stops and then calls setSelection; that recolours the rows and reports to
 * the listener, while draw adds the two lines around the middle row.
 */
package com.picker.wheel.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

/**
 * A vertical picker wheel: three rows visible, the middle one between two lines is the selection.
 * After a drag or fling it snaps to the nearest item and reports it.
 */
class WheelView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ScrollView(context, attrs) {

    interface OnWheelViewListener {
        fun onItemSelected(index: Int, item: String)
    }

    /**
     * 40 dp in pixels; every scroll position used here is a multiple of it.
     */
    private val itemHeight = (40 * resources.displayMetrics.density).toInt()
    private val column = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
    private val linePaint = Paint().apply { color = Color.parseColor("#DDDDDD"); strokeWidth = resources.displayMetrics.density }
    private var items: List<String> = emptyList()
    private var selected = 0
    private var listener: OnWheelViewListener? = null
    /**
     * -1 never equals a real scroll position, so the first poll after a release always waits at
     * least one more round.
     */
    private var lastScrollY = -1

    /** Polls the scroll position until a fling has stopped, then snaps. */
    private val snapCheck = object : Runnable {
        override fun run() {
            if (scrollY != lastScrollY) {
                lastScrollY = scrollY
                postDelayed(this, 50)
            } else {
                // Rounds to the nearest item: with itemHeight 120, scrollY 250 gives (250 + 60) /
                // 120 = 2. The upper bound is kept at least 0 because coerceIn throws when the
                // maximum is below the minimum, as it would be for an empty list.
                setSelection(((scrollY + itemHeight / 2) / itemHeight).coerceIn(0, (items.size - 1).coerceAtLeast(0)))
            }
        }
    }

    init {
        isVerticalScrollBarEnabled = false
        overScrollMode = OVER_SCROLL_NEVER
        addView(column)
    }

    fun setItems(list: List<String>) {
        items = list
        column.removeAllViews()
        // A blank row above and below, so the first and last items can reach the middle row.
        for (text in listOf("") + list + "") {
            column.addView(TextView(context).apply {
                this.text = text
                textSize = 18f
                gravity = Gravity.CENTER
            }, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight))
        }
        // A listener that is already set is told about item 0 at once.
        setSelection(0)
    }

    fun setOnWheelViewListener(listener: OnWheelViewListener) {
        this.listener = listener
    }

    /** Selects the item at index (kept within the list), scrolls to it and reports it. */
    fun setSelection(index: Int) {
        if (items.isEmpty()) return
        // This is an item index; the row that holds it is index + 1 because of the blank row on
        // top.
        selected = index.coerceIn(0, items.size - 1)
        smoothScrollTo(0, selected * itemHeight)
        for (i in 0 until column.childCount) {
            (column.getChildAt(i) as TextView).setTextColor(if (i == selected + 1) Color.parseColor("#333333") else Color.parseColor("#BBBBBB"))
        }
        // Called on every selection, including when the index has not changed.
        listener?.onItemSelected(selected, items[selected])
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The height is exactly three rows, whatever the parent offers; the width measure is
        // passed through unchanged.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(itemHeight * 3, MeasureSpec.EXACTLY))
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        // A selection made before the first layout could not scroll yet.
        scrollTo(0, selected * itemHeight)
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        if (ev.action == MotionEvent.ACTION_UP || ev.action == MotionEvent.ACTION_CANCEL) {
            lastScrollY = -1
            postDelayed(snapCheck, 50)
        }
        // The event still goes to super, so dragging and flinging keep working.
        return super.onTouchEvent(ev)
    }

    override fun draw(canvas: Canvas) {
        super.draw(canvas)
        // The canvas here is in scrolled content coordinates, so adding scrollY keeps the lines
        // fixed on screen at the top and bottom of the middle row.
        val top = (scrollY + itemHeight).toFloat()
        canvas.drawLine(0f, top, width.toFloat(), top, linePaint)
        canvas.drawLine(0f, top + itemHeight, width.toFloat(), top + itemHeight, linePaint)
    }
}
