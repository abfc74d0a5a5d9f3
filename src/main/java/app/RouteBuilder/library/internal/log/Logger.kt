package app.RouteBuilder.library.internal.log

import android.util.Log

/** The app's debug log, over android.util.Log with one tag. */
object Logger {
    private const val TAG = "Weather"

    @JvmStatic
    fun log(msg: String) {
        Log.d(TAG, msg)
    }
}
