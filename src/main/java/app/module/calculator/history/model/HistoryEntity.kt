package app.module.calculator.history.model

/**
 * 计算历史记录：算式和结果，id 为记录时间（毫秒）
 */
data class HistoryEntity(
    val id: Long,
    val expression: String,
    val result: String
)
