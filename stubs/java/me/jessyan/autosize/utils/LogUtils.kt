// Stand-in for AndroidAutoSize's LogUtils (me.jessyan.autosize, not served): error log lines
// under the tag "AndroidAutoSize".
package me.jessyan.autosize.utils

import android.util.Log

object LogUtils {
    fun e(msg: String) {
        Log.e("AndroidAutoSize", msg)
    }
}
