/*
 * Reads this package's versionName, giving empty text when the package info has none. Update
 * checks go straight to UpdateChecker with the caller's activity and force flag.
 */
package common.util.core

import android.app.Activity
import com.network.api.UpdateChecker
import com.xtyts.egyshs.App

object AppVersion {
    /** The installed version name ("1.0.0"), from the PackageManager. */
    fun versionName(): String =
        App.instance.packageManager.getPackageInfo(App.instance.packageName, 0).versionName.orEmpty()

    fun checkUpdate(activity: Activity, isForce: Boolean) = UpdateChecker.checkUpdate(activity, isForce)
}
