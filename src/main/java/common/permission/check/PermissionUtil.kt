/*
 * Runs the action at once on the caller's thread, or drops it silently while the activity is
 * finishing. The Activity extension takes the same path.
 */
package common.permission.check

import android.app.Activity

/**
 * The gate around a user action: it runs the action straight away unless the activity is
 * finishing.
 */
object PermissionUtil {
    fun checkPermission(activity: Activity, action: () -> Unit) {
        if (!activity.isFinishing) action()
    }
}

/** The same gate for code inside an activity. */
fun Activity.showAgreement(action: () -> Unit) = PermissionUtil.checkPermission(this, action)
