/*
 * attach pads a given title bar. init builds the activity's ImmersionBar setup and applies the
 * caller's options on top of the transparent status bar before init commits them.
 */
package common.util.core

import android.app.Activity
import android.view.View
import com.gyf.immersionbar.ImmersionBar

/**
 * Immersive status bar for the screens (over ImmersionBar): the top bar view is padded by the
 * status-bar height so its content starts below the status bar.
 */
object StatusBarUtils {

    fun attach(activity: Activity, titleBar: View?) {
        // A null title bar is skipped, so no padding is added.
        if (titleBar != null) ImmersionBar.setTitleBar(activity, titleBar)
    }

    /** Transparent status bar, with any further ImmersionBar settings from block. */
    fun init(activity: Activity, block: ImmersionBar.() -> Unit = {}) {
        ImmersionBar.with(activity).transparentStatusBar().apply(block).init()
    }

    /** Transparent status bar with dark icons when dark is true, light icons otherwise. */
    fun setDarkMode(activity: Activity, dark: Boolean) = init(activity) { statusBarDarkFont(dark) }
}
