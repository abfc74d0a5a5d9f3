package com.common.utils

import android.os.SystemClock
import android.view.View
import java.util.WeakHashMap

/**
 * Click binding that drops repeated taps: a tap on a view within 500 ms of its last handled tap is
 * ignored.
 */
object ClickHelper {

    private const val INTERVAL = 500L
    private val lastClick = WeakHashMap<View, Long>()

    interface OnClickListener {
        fun onClick()
    }

    private fun accept(view: View): Boolean {
        val now = SystemClock.elapsedRealtime()
        val last = lastClick[view]
        if (last != null && now - last < INTERVAL) return false
        lastClick[view] = now
        return true
    }

    fun bind(view: View?, action: () -> Unit) {
        view?.setOnClickListener { if (accept(it)) action() }
    }

    fun bindClick(view: View?, listener: OnClickListener) = bind(view) { listener.onClick() }

    /** Runs the action delayMs after an accepted tap. */
    fun bindDelayed(view: View?, action: () -> Unit, delayMs: Long) = bind(view) { view?.postDelayed(action, delayMs) }
}

/** view.bind { } : the same debounced binding as ClickHelper.bind. */
fun View.bind(action: () -> Unit) = ClickHelper.bind(this, action)
