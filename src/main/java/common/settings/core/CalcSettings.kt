/*
 * Keeps the calculator flags in PreferenceStore under fixed keys, behind one shared instance.
 * Every call reads or writes the store directly, and nothing is held in memory.
 */
package common.settings.core

import com.common.utils.PreferenceStore

/**
 * 计算器设置：上次显示的是否为科学计算器，以及计算器是否打开过
 */
class CalcSettings private constructor() {

    fun isScienceMode(): Boolean = PreferenceStore.getBoolean(KEY_SCIENCE_MODE)

    fun setScienceMode(science: Boolean) = PreferenceStore.put(KEY_SCIENCE_MODE, science)

    /**
     * Only written here; this class offers no read for it.
     */
    fun setCalculatorOpened(opened: Boolean) = PreferenceStore.put(KEY_OPENED, opened)

    companion object {
        private const val KEY_SCIENCE_MODE = "calc_science_mode"
        private const val KEY_OPENED = "calc_opened"
        private val instance = CalcSettings()

        @JvmStatic
        fun getInstance(): CalcSettings = instance
    }
}
