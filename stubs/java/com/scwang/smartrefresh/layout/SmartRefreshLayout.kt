// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout, not served): a pull-to-refresh
// container. Pulling the content down past the header height while it is scrolled to its top and
// letting go shows "正在刷新..." and calls the listener's onRefresh; finishRefresh() slides it back.
package com.scwang.smartrefresh.layout

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.FrameLayout
import android.widget.TextView
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener

class SmartRefreshLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs), RefreshLayout {

    private val headerHeight = (60 * resources.displayMetrics.density).toInt()
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private val header = TextView(context).apply { gravity = Gravity.CENTER; text = "下拉刷新" }
    private var listener: OnRefreshLoadMoreListener? = null
    private var downY = 0f
    private var pulling = false
    var isRefreshing = false
        private set

    init {
        addView(header, LayoutParams(LayoutParams.MATCH_PARENT, headerHeight, Gravity.TOP))
        header.translationY = -headerHeight.toFloat()
    }

    /**
     * Only onRefresh is ever called, because this stub has no pull-up and the listener's
     * onLoadMore never runs.
     */
    fun setOnRefreshLoadMoreListener(listener: OnRefreshLoadMoreListener) {
        this.listener = listener
    }

    private fun content(): View? = (0 until childCount).map { getChildAt(it) }.firstOrNull { it !== header }

    private fun offsetTo(offset: Float) {
        content()?.translationY = offset
        header.translationY = offset - headerHeight
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        if (isRefreshing) return false
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> { downY = ev.y; pulling = false }
            MotionEvent.ACTION_MOVE -> if (ev.y - downY > touchSlop && content()?.canScrollVertically(-1) != true) {
                pulling = true
            }
        }
        return pulling
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        if (!pulling) return super.onTouchEvent(ev)
        val offset = ((ev.y - downY) / 2).coerceIn(0f, headerHeight * 2f)
        when (ev.actionMasked) {
            MotionEvent.ACTION_MOVE -> {
                offsetTo(offset)
                header.text = if (offset >= headerHeight) "释放立即刷新" else "下拉刷新"
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                pulling = false
                if (offset >= headerHeight && ev.actionMasked == MotionEvent.ACTION_UP) autoRefresh() else finishRefresh()
            }
        }
        return true
    }

    /** Shows the indicator and calls onRefresh, as a pull past the header height does. */
    fun autoRefresh(): Boolean {
        if (isRefreshing) return false
        isRefreshing = true
        header.text = "正在刷新..."
        offsetTo(headerHeight.toFloat())
        listener?.onRefresh(this)
        return true
    }

    /**
     * This returns Unit, while the library's finishRefresh returns the layout for chaining. Here
     * the state also resets at once and the header slides back.
     */
    override fun finishRefresh() {
        isRefreshing = false
        header.text = "下拉刷新"
        content()?.animate()?.translationY(0f)?.start()
        header.animate().translationY(-headerHeight.toFloat()).start()
    }
}
