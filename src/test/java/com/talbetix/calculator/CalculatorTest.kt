package com.talbetix.calculator

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.module.calculator.history.model.manager.RouteBuilder
import app.module.calculator.history.model.manager.ScienceHistoryManager
import com.talbetix.calculator.ui.BmiActivity
import com.talbetix.calculator.ui.tool.calc.BasicCalcFragment
import com.talbetix.calculator.ui.tool.calc.CalcEngine
import com.talbetix.calculator.ui.tool.calc.CalculatorActivity
import com.talbetix.calculator.ui.tool.calc.ScienceCalcFragmentZs
import com.ys.weather.reflectmoon.R
import common.settings.core.CalcSettings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** Calculator and BMI (issue 9). */
@RunWith(RobolectricTestRunner::class)
class CalculatorTest {

    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))

    private fun key(v: View, text: String): View? = when (v) {
        is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { key(v.getChildAt(it), text) }
        is TextView -> v.takeIf { it.text.toString() == text }
        else -> null
    }

    /** Presses the keys of the fragment and returns its result text. */
    private fun press(fragment: BasicCalcFragment, vararg keys: String): String {
        val pad = fragment.requireView().findViewById<View>(R.id.ll_keys)!!
        keys.forEach { key(pad, it)!!.performClick() }
        return fragment.requireView().findViewById<TextView>(R.id.tv_result)!!.text.toString()
    }

    private fun historyCount(fragment: BasicCalcFragment) =
        fragment.requireView().findViewById<RecyclerView>(R.id.rv_history)!!.adapter!!.itemCount

    @Test
    fun engineKeepsPrecedenceAndScientificFunctions() {
        assertEquals("24", CalcEngine.format(CalcEngine.evaluate("12+3×4")))
        assertEquals("3.5", CalcEngine.format(CalcEngine.evaluate("7÷2")))
        assertEquals("25", CalcEngine.format(CalcEngine.evaluate("(2+3)^2")))
        assertEquals("3.5", CalcEngine.format(CalcEngine.evaluate("√9+sin(30)")))
        assertEquals("1", CalcEngine.format(CalcEngine.evaluate("tan(45")))
        for (bad in listOf("1÷0", "2+", "√(−4)", "(1+2))")) {
            assertTrue(bad, runCatching { CalcEngine.evaluate(bad) }.isFailure)
        }
    }

    @Test
    fun basicCalculatorKeepsAndClearsItsHistory() {
        val activity = Robolectric.buildActivity(CalculatorActivity::class.java).setup().get()
        val basic = activity.supportFragmentManager.fragments.single() as BasicCalcFragment
        assertTrue(activity.findViewById<View>(R.id.tv_basic)!!.isSelected)
        assertEquals("24", press(basic, "1", "2", "+", "3", "×", "4", "="))
        assertEquals("3.5", press(basic, "7", "÷", "2", "="))
        assertEquals("错误", press(basic, "1", "÷", "0", "="))
        assertEquals(listOf("12+3×4", "7÷2"), RouteBuilder.getHistoryList().map { it.expression })
        assertEquals(2, historyCount(basic))
        basic.requireView().findViewById<View>(R.id.tv_clear_history)!!.performClick()
        assertEquals(0, RouteBuilder.getHistoryList().size)
        assertEquals(0, historyCount(basic))
    }

    @Test
    fun scienceTabIsCreatedOnceAndRemembered() {
        val controller = Robolectric.buildActivity(CalculatorActivity::class.java).setup()
        val activity = controller.get()
        activity.findViewById<View>(R.id.tv_science)!!.performClick()
        idle()
        val science = activity.supportFragmentManager.fragments.filterIsInstance<ScienceCalcFragmentZs>().single()
        assertTrue(CalcSettings.getInstance().isScienceMode())
        assertEquals("25", press(science, "(", "2", "+", "3", ")", "^", "2", "="))
        assertEquals("3.5", press(science, "√", "9", "+", "sin", "3", "0", ")", "="))
        assertEquals(2, ScienceHistoryManager.getHistoryList().size)
        activity.findViewById<View>(R.id.tv_science)!!.performClick()
        activity.findViewById<View>(R.id.tv_basic)!!.performClick()
        idle()
        assertEquals(2, activity.supportFragmentManager.fragments.size)
        assertTrue(science.isHidden)
        assertFalse(CalcSettings.getInstance().isScienceMode())
        activity.findViewById<View>(R.id.tv_science)!!.performClick()
        idle()
        val again = Robolectric.buildActivity(CalculatorActivity::class.java).setup().get()
        assertTrue(again.findViewById<View>(R.id.tv_science)!!.isSelected)
    }

    @Test
    fun bmiChecksItsInputAndShowsTheResult() {
        val activity = Robolectric.buildActivity(BmiActivity::class.java).setup().get()
        val height = activity.findViewById<EditText>(R.id.et_height)!!
        val weight = activity.findViewById<EditText>(R.id.et_weight)!!
        fun calc(h: String, w: String): String? {
            height.setText(h)
            weight.setText(w)
            idle()
            activity.findViewById<View>(R.id.bt_js)!!.performClick()
            return ShadowToast.getTextOfLatestToast()
        }
        assertEquals("条件不足！", calc("", "60"))
        assertEquals("输入的数字不合法！", calc("1.7.0", "60"))
        assertEquals("请输入正常的身高！", calc("30", "60"))
        assertEquals("请输入正常的体重！", calc("170", "400"))
        calc("170", "65")
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_dialog_confirm)!!.performClick()
        assertEquals("22.49", activity.findViewById<TextView>(R.id.tv_bmi_value)!!.text.toString())
        assertEquals("63.00", activity.findViewById<TextView>(R.id.tv_bz_weight)!!.text.toString())
        assertEquals("正常", activity.findViewById<TextView>(R.id.tv_zk)!!.text.toString())
        idle()
        activity.findViewById<View>(R.id.tv_reset)!!.performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_dialog_confirm)!!.performClick()
        assertEquals(View.GONE, activity.findViewById<View>(R.id.con_result)!!.visibility)
        assertEquals("", height.text.toString())
    }
}
