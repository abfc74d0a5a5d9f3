package app.data.storage.cache.common

object InputValidator {
    /**
     * 判斷字串是否為數字 (整數或小數)
     * @param value 輸入字串
     * @return 是否為數字
     */
    fun isNumber(value: String): Boolean {
        // isDouble alone would reject "12", so isInt covers values without a dot.
        return isInt(value) || isDouble(value)
    }

    /**
     * 判斷字串是否為整數
     * @param value 輸入字串
     * @return 是否為整數
     */
    fun isInt(value: String): Boolean {
        return try {
            // Values outside Int range throw, so "3000000000" is neither an int nor, lacking a
            // dot, a number.
            value.toInt()
            true
        } catch (e: NumberFormatException) {
            false
        }
    }

    /**
     * 判斷字串是否為小數
     * @param value 輸入字串
     * @return 是否為小數
     */
    fun isDouble(value: String): Boolean {
        return try {
            value.toDouble()
            // Parsing alone accepts "7" or "1e3", but both return false here.
            value.contains(".") // 確保包含小數點
        } catch (e: NumberFormatException) {
            false
        }
    }
}
