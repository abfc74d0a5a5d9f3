/*
 * Snaps a horizontal LinearLayoutManager list page by page. findSnapView picks the first visible
 * item, and calculateDistanceToFinalSnap turns that item's position and offset into the scroll to
 * the nearer page start and records the page label in value. findTargetSnapPosition sends a fling
 * to a page start. Any other layout manager gets no snapping.
 */
package com.weather.app.city.adapter

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SnapHelper

/**
 * 分页吸附：横向列表每页 pageSize * rows 项，松手后停在最近一页的开头，快速滑动翻一页
 */
class Header(pageSize: Int, rows: Int) : SnapHelper() {

    private val perPage = pageSize * rows

    /** The page the list last snapped to, e.g. "2/3"; null before the first snap. */
    var value: String? = null
        private set

    override fun findSnapView(layoutManager: RecyclerView.LayoutManager): View? {
        val first = (layoutManager as? LinearLayoutManager)?.findFirstVisibleItemPosition() ?: return null
        return if (first == RecyclerView.NO_POSITION) null else layoutManager.findViewByPosition(first)
    }

    override fun calculateDistanceToFinalSnap(layoutManager: RecyclerView.LayoutManager, targetView: View): IntArray {
        // All columns have one width, so the distance to any page start follows from this view.
        val position = layoutManager.getPosition(targetView)
        val width = targetView.width
        val offset = layoutManager.getDecoratedLeft(targetView) - layoutManager.paddingLeft
        val start = position / perPage * perPage
        // Past half a page the next page is the nearer one.
        val scrolled = (position - start) * width - offset
        // For example, with 5 items per page, 200 px columns and 15 items: item 7 with offset -50
        // gives scrolled 450, and 900 is not over 1000, so target is 5, the scroll is -450 and
        // value becomes "2/3".
        val target = if (scrolled * 2 > perPage * width && start + perPage < layoutManager.itemCount) start + perPage else start
        value = "${target / perPage + 1}/${(layoutManager.itemCount + perPage - 1) / perPage}"
        return intArrayOf((target - position) * width + offset, 0)
    }

    override fun findTargetSnapPosition(layoutManager: RecyclerView.LayoutManager, velocityX: Int, velocityY: Int): Int {
        val first = (layoutManager as? LinearLayoutManager)?.findFirstVisibleItemPosition() ?: return RecyclerView.NO_POSITION
        if (first == RecyclerView.NO_POSITION) return RecyclerView.NO_POSITION
        // A fling moves one page in its direction.
        val start = first / perPage * perPage
        // Only a positive velocityX moves forward a page; any other fling returns to the current
        // page's start.
        return (if (velocityX > 0) start + perPage else start).coerceIn(0, maxOf(layoutManager.itemCount - 1, 0))
    }
}
