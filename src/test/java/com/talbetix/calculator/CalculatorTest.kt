/*
 * Drives the calculator and BMI screens through their real views under Robolectric. A key press is
 * simulated by walking the key panel's views to find the TextView whose text equals the token and
 * clicking it; the result TextView is then read back. The calculator test covers evaluation, the
 * error result, the separate history kept in BasicHistoryManager and ScienceHistoryManager, and
 * switching tabs. It also checks that the last tab is restored on a new start and that recreation
 * keeps one fragment. The BMI test covers input checks reported by toast, the confirm dialog, the
 * computed figures and the reset.
 */
package com.talbetix.calculator

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import app.module.calculator.history.model.manager.BasicHistoryManager
import app.module.calculator.history.model.manager.ScienceHistoryManager
import com.talbetix.calculator.ui.BmiActivity
import com.talbetix.calculator.ui.tool.calc.BasicCalcFragment
import com.talbetix.calculator.ui.tool.calc.CalculatorActivity
import com.talbetix.calculator.ui.tool.calc.ScienceCalcFragmentZs
import com.ys.weather.reflectmoon.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** Calculator and BMI. */
@RunWith(RobolectricTestRunner::class)
class CalculatorTest {
    /**
     * Advances the main looper clock by 600 ms, so posted and delayed work runs before the next
     * check.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))

    /**
     * The search is depth first: a ViewGroup returns the first match among its children. Every
     * leaf is cast to TextView, so a non-text leaf under the panel would throw. With no match it
     * returns null, and press then fails on !!.
     */
    private fun key(v: View, text: String): View? = when (v) {
        is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { key(v.getChildAt(it), text) }
        else -> v.takeIf { (it as TextView).text.toString() == text }
    }

    /** Presses the keys (one character each, or a function name) and returns the result text. */
    private fun BasicCalcFragment.press(keys: String): String {
        // Function names are tried first, so "sin30" yields the keys sin, 3 and 0. Any other
        // character, including × ÷ √ ^ and the brackets, is its own key.
        Regex("sin|cos|tan|.").findAll(keys).forEach { key(requireView().findViewById(R.id.ll_keys)!!, it.value)!!.performClick() }
        // press is declared on BasicCalcFragment yet called on ScienceCalcFragmentZs, so the
        // science fragment is a subclass of it.
        return requireView().findViewById<TextView>(R.id.tv_result)!!.text.toString()
    }

    @Test
    fun basicAndScienceCalculatorsKeepTheirHistory() {
        val activity = Robolectric.buildActivity(CalculatorActivity::class.java).setup().get()
        val basic = activity.supportFragmentManager.fragments.single() as BasicCalcFragment
        assertEquals("24", basic.press("12+3×4="))
        assertEquals("3.5", basic.press("7÷2="))
        // Division by zero shows the error text, and the next check shows it is left out of the
        // history.
        assertEquals("错误", basic.press("1÷0="))
        // History stores the expressions without the trailing "=", oldest first.
        assertEquals(listOf("12+3×4", "7÷2"), BasicHistoryManager.getHistoryList().map { it.expression })
        basic.requireView().findViewById<View>(R.id.tv_clear_history)!!.performClick()
        assertEquals(0, BasicHistoryManager.getHistoryList().size)

        activity.findViewById<View>(R.id.tv_science)!!.performClick()
        idle()
        val science = activity.supportFragmentManager.fragments.filterIsInstance<ScienceCalcFragmentZs>().single()
        assertTrue(basic.isHidden)
        // The trig keys work in degrees: 3 + sin 30 = 3 + 0.5 = 3.5, and tan 45 = 1.
        assertEquals("25", science.press("(2+3)^2="))
        assertEquals("3.5", science.press("√9+sin30)="))
        assertEquals("1", science.press("tan45="))
        // All three science results are kept, in a history separate from the basic one, which was
        // just cleared.
        assertEquals(3, ScienceHistoryManager.getHistoryList().size)
        activity.findViewById<View>(R.id.tv_science)!!.performClick() // the active tab: ignored
        idle()
        // Two fragments means the basic one was hidden rather than replaced, and the repeated tap
        // added no second science fragment.
        assertEquals(2, activity.supportFragmentManager.fragments.size)
        // the next start opens on the tab shown last
        val again = Robolectric.buildActivity(CalculatorActivity::class.java).setup().get()
        assertTrue(again.findViewById<View>(R.id.tv_science)!!.isSelected)
    }

    @Test
    fun recreationKeepsOneCalculator() {
        val controller = Robolectric.buildActivity(CalculatorActivity::class.java).setup()
        controller.recreate()
        // single() fails if recreation restored the fragment and also added a new one.
        assertTrue(controller.get().supportFragmentManager.fragments.single() is BasicCalcFragment)
    }

    @Test
    fun bmiChecksItsInputAndShowsTheResult() {
        val activity = Robolectric.buildActivity(BmiActivity::class.java).setup().get()
        val height = activity.findViewById<EditText>(R.id.et_height)!!
        // The helper fills both fields, taps compute and returns the latest toast. If a tap shows
        // no toast, that can still be an earlier toast's text.
        fun calc(h: String, w: String): String? {
            height.setText(h)
            activity.findViewById<EditText>(R.id.et_weight)!!.setText(w)
            idle()
            activity.findViewById<View>(R.id.bt_js)!!.performClick()
            return ShadowToast.getTextOfLatestToast()
        }
        // Input is rejected in this order: a missing field, an unparseable number, an out-of-range
        // height (30), then an out-of-range weight (400).
        assertEquals("条件不足！", calc("", "60"))
        assertEquals("输入的数字不合法！", calc("1.7.0", "60"))
        assertEquals("请输入正常的身高！", calc("30", "60"))
        assertEquals("请输入正常的体重！", calc("170", "400"))
        calc("170", "65")
        // Valid input first opens a confirmation dialog, and the result appears only after
        // confirming it.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_dialog_confirm)!!.performClick()
        val text = { id: Int -> activity.findViewById<TextView>(id)!!.text.toString() }
        // 65 / 1.70² = 65 / 2.89 ≈ 22.49, shown with two decimals, like the standard weight.
        assertEquals(listOf("22.49", "63.00", "正常"), listOf(text(R.id.tv_bmi_value), text(R.id.tv_bz_weight), text(R.id.tv_zk)))
        idle()
        activity.findViewById<View>(R.id.tv_reset)!!.performClick()
        // Reset also asks for confirmation. Confirming hides the result panel and empties the
        // inputs.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_dialog_confirm)!!.performClick()
        assertEquals(View.GONE, activity.findViewById<View>(R.id.con_result)!!.visibility)
        assertEquals("", height.text.toString())
    }
}
