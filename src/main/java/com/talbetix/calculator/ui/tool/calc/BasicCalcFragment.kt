/*
 * Runs a key-driven calculator page. Every TextView under ll_keys sends its own text to onKey,
 * which edits the expression text. "=" hands that text to CalcEngine, shows the formatted result,
 * stores a history entry and puts the result back as the new expression. Subclasses change the
 * layout, the mode flag written to CalcSettings and the history store by overriding the open
 * members.
 */
package com.talbetix.calculator.ui.tool.calc

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.module.calculator.history.model.HistoryEntity
import app.module.calculator.history.model.manager.BasicHistoryManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.ys.weather.reflectmoon.R
import common.settings.core.CalcSettings

/**
 * 基础计算器：数字、小数点、+ − × ÷、清除、退格、等号（先乘除后加减）。
 * 每次计算的结果记入基础历史（BasicHistoryManager），页面下方显示历史并可清空。
 */
open class BasicCalcFragment : Fragment() {

    /**
     * The layout must contain tv_expression, tv_result, ll_keys, rv_history and tv_clear_history,
     * or the !! lookups in onViewCreated throw.
     */
    protected open val layoutId: Int = R.layout.fragment_calc_basic

    /** 当前页面是否为科学计算器，显示时记入 CalcSettings，下次打开计算器回到该页 */
    protected open val scienceMode = false

    /**
     * Holds exactly what tvExpression shows, using the display signs − × ÷, which CalcEngine
     * accepts as well as - * /.
     */
    private val expression = StringBuilder()

    /** 刚算出结果：接着按运算符则在结果上继续算，按数字等则重新开始 */
    private var justEvaluated = false
    private lateinit var tvExpression: TextView
    private lateinit var tvResult: TextView

    private val historyAdapter =
        object : BaseQuickAdapter<HistoryEntity, BaseViewHolder>(R.layout.item_calc_history) {
            override fun convert(holder: BaseViewHolder, item: HistoryEntity) {
                holder.setText(R.id.tv_history_expression, item.expression)
                    .setText(R.id.tv_history_result, "=" + item.result)
            }
        }

    /**
     * All three hooks must use the same store, or the shown list and the ids will not match what
     * was added.
     */
    protected open fun historyList(): MutableList<HistoryEntity> = BasicHistoryManager.getHistoryList()

    protected open fun addHistory(entity: HistoryEntity) = BasicHistoryManager.addHistory(entity)

    protected open fun clearHistory() = BasicHistoryManager.clear()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(layoutId, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        tvExpression = view.findViewById(R.id.tv_expression)!!
        tvResult = view.findViewById(R.id.tv_result)!!
        bindKeys(view.findViewById(R.id.ll_keys)!!)
        val rvHistory = view.findViewById<RecyclerView>(R.id.rv_history)!!
        rvHistory.layoutManager = LinearLayoutManager(requireContext())
        rvHistory.adapter = historyAdapter
        view.findViewById<TextView>(R.id.tv_clear_history)!!.setOnClickListener {
            clearHistory()
            refreshHistory()
        }
        refreshHistory()
        // Written each time the view is created and again in onHiddenChanged, because switching
        // tabs by hide and show does not recreate the view.
        CalcSettings.getInstance().setScienceMode(scienceMode)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) CalcSettings.getInstance().setScienceMode(scienceMode)
    }

    /** 每个按键的文字就是它的输入 */
    private fun bindKeys(group: ViewGroup) {
        // Recursive, so keys may sit in nested rows, and Buttons count too because they are
        // TextViews. A label that matches no onKey case is appended as typed text.
        for (i in 0 until group.childCount) {
            when (val child = group.getChildAt(i)) {
                is ViewGroup -> bindKeys(child)
                is TextView -> child.setOnClickListener { onKey(child.text.toString()) }
            }
        }
    }

    private fun onKey(key: String) {
        // After a result, an operator or "=" keeps the result to continue from; any other key,
        // including ⌫, starts from empty, so ⌫ right after a result clears it. key !in OPERATORS
        // is a substring test on the string.
        if (justEvaluated && key !in OPERATORS && key != "=") expression.clear()
        justEvaluated = false
        when (key) {
            "C" -> {
                expression.clear()
                tvResult.text = ""
            }
            "⌫" -> if (expression.isNotEmpty()) {
                // sin( cos( tan( 作为一个整体删除
                val cut = if (expression.endsWith("(") && expression.length >= 4
                    && expression[expression.length - 2].isLetter()) 4 else 1
                // "2×sin(" loses four characters and becomes "2×"; "2×(" loses only one because
                // the character before the bracket is not a letter.
                expression.setLength(expression.length - cut)
            }
            "=" -> calculate()
            "+", "−", "×", "÷", "^" -> {
                // Only a minus may start an expression.
                if (expression.isEmpty() && key != "−") return
                // A new operator replaces a trailing one: "5×" followed by "+" gives "5+".
                if (expression.isNotEmpty() && expression.last() in OPERATORS) {
                    expression.setLength(expression.length - 1)
                }
                expression.append(key)
            }
            "sin", "cos", "tan" -> expression.append(key).append("(")
            "." -> {
                val number = expression.takeLastWhile { it.isDigit() || it == '.' }
                if (number.contains('.')) return
                // "3+" followed by "." gives "3+0."; a second dot in the same number is ignored.
                expression.append(if (number.isEmpty()) "0." else ".")
            }
            else -> expression.append(key)
        }
        tvExpression.text = expression
    }

    private fun calculate() {
        if (expression.isEmpty()) return
        val text = expression.toString()
        val result = try {
            // NumberFormatException, for example from "1.2.3", is a subclass of
            // IllegalArgumentException, so it lands in the same catch, and the expression stays
            // for editing.
            CalcEngine.format(CalcEngine.evaluate(text))
        } catch (e: IllegalArgumentException) {
            tvResult.text = "错误"
            return
        }
        tvResult.text = result
        // id 取记录时间，同一毫秒内的多次计算依次加一，保证不会互相覆盖
        val lastId = historyList().maxOfOrNull { it.id } ?: 0L
        addHistory(HistoryEntity(maxOf(System.currentTimeMillis(), lastId + 1), text, result))
        refreshHistory()
        // 结果可以接着参与下一次计算
        expression.clear()
        // format writes an ASCII '-', while the keys and OPERATORS use '−', so a result such as
        // "-3" becomes "−3" and the next keys treat it like typed input.
        expression.append(result.replace('-', '−'))
        justEvaluated = true
        tvExpression.text = expression
    }

    private fun refreshHistory() {
        // Shows the stored list in reverse order.
        historyAdapter.setList(historyList().asReversed())
    }

    private companion object {
        const val OPERATORS = "+−×÷^"
    }
}
