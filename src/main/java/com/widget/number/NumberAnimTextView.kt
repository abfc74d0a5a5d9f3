/*
 * setNumber parses both ends, cancels any running count and drives a ValueAnimator whose fraction
 * blends between them. show formats each value and appends the postfix. number keeps the last
 * formatted value, so changing the postfix redraws without the animation.
 */
package com.widget.number

import android.animation.AnimatorListenerAdapter
import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * Counts its number from one value to another over a duration, with a postfix after the number,
 * and tells a listener when it has arrived.
 */
class NumberAnimTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs) {

    private var duration = 2000L
    private var postfix = ""
    private var number = ""
    private var endListener: (() -> Unit)? = null
    private var animator: ValueAnimator? = null

    fun setDuration(duration: Long) {
        this.duration = duration
    }

    fun setPostfixString(postfix: String) {
        this.postfix = postfix
        text = number + postfix
    }

    fun setOnEndListener(listener: () -> Unit) {
        endListener = listener
    }

    /** Starts counting from [from] to [to] (decimal texts; shown with the decimals of [to]). */
    fun setNumber(from: String, to: String) {
        // BigDecimal throws NumberFormatException for text that is not a decimal, before any
        // running count is touched.
        val start = BigDecimal(from)
        val end = BigDecimal(to)
        stop()
        animator = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = this@NumberAnimTextView.duration
            addUpdateListener {
                // From "0" to "12.5" at fraction 0.5 this gives 6.25, shown with the one decimal
                // place of the end value.
                show(start + (end - start) * BigDecimal(it.animatedFraction.toDouble()), end.scale())
            }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    // Writes the exact end value before notifying, so the listener always finds
                    // the final text in place.
                    show(end, end.scale())
                    endListener?.invoke()
                }
            })
            start()
        }
        // Shows the start value at once instead of leaving the old text until the first frame.
        show(start, end.scale())
    }

    private fun show(value: BigDecimal, scale: Int) {
        // RoundingMode.DOWN truncates toward zero, so 6.25 at scale 1 shows as 6.2.
        number = value.setScale(scale, RoundingMode.DOWN).toPlainString()
        text = number + postfix
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        stop()
    }

    /** Stops counting without telling the end listener. */
    private fun stop() {
        animator?.removeAllListeners()
        animator?.cancel()
    }
}
