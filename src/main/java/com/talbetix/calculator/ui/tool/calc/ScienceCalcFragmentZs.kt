/*
 * Reuses BasicCalcFragment's key handling and evaluation with the science layout, the science mode
 * flag and a separate history store.
 */
package com.talbetix.calculator.ui.tool.calc

import app.module.calculator.history.model.HistoryEntity
import app.module.calculator.history.model.manager.ScienceHistoryManager
import com.ys.weather.reflectmoon.R

/**
 * 科学计算器：基础按键之外还有括号、乘方、开方和 sin/cos/tan（角度制），历史记入 ScienceHistoryManager。
 */
class ScienceCalcFragmentZs : BasicCalcFragment() {

    /**
     * Keys for brackets, ^, √ and sin/cos/tan exist only if this layout provides them; onKey
     * already handles them.
     */
    override val layoutId: Int = R.layout.fragment_calc_science

    override val scienceMode = true

    override fun historyList(): MutableList<HistoryEntity> = ScienceHistoryManager.getHistoryList()

    override fun addHistory(entity: HistoryEntity) = ScienceHistoryManager.addHistory(entity)

    override fun clearHistory() = ScienceHistoryManager.clear()
}
