/*
 * Checks for a newer app version. A coroutine on the main thread calls the backend, then chooses
 * between a dialog, a toast or silence from the reply, the isForce flag and the result of isNewer.
 */
package com.network.api

import android.app.Activity
import android.app.AlertDialog
import com.common.utils.ToastUtils
import common.util.core.AppVersion
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The update check: asks the backend for the newest version and compares it with the running one.
 */
object UpdateChecker {
    /**
     * A newer version is offered in a dialog. "Up to date" and a failed check are only said when
     * the user asked (isForce).
     */
    fun checkUpdate(activity: Activity, isForce: Boolean) {
        val current = AppVersion.versionName()
        // A fresh scope is made on each call and is not cancelled with the activity, so the result
        // is checked against isFinishing before any UI is shown.
        CoroutineScope(Dispatchers.Main).launch {
            val latest = try {
                // latest is null for any code other than 200, for a 200 without data and for any
                // exception.
                RetrofitClient(1).createService().latestVersion(current).let { if (it.code == 200) it.data else null }
            } catch (e: Exception) {
                null
            }
            when {
                // Checked first, so a closing activity gets neither a dialog nor a toast.
                activity.isFinishing -> {}
                latest == null -> if (isForce) ToastUtils.show("检查更新失败，请稍后重试")
                isNewer(latest.versionName.orEmpty(), current) ->
                    AlertDialog.Builder(activity)
                        .setTitle("发现新版本 V${latest.versionName}")
                        .setMessage(latest.desc)
                        .setPositiveButton("知道了", null)
                        .show()
                isForce -> ToastUtils.show("已是最新版本")
            }
        }
    }

    /** Compares dotted version numbers part by part: "1.10.0" is newer than "1.9". */
    fun isNewer(latest: String, current: String): Boolean {
        // Parts that are not numbers count as 0, so "1.2-beta" reads as [1, 0].
        val a = latest.split('.').map { it.toIntOrNull() ?: 0 }
        val b = current.split('.').map { it.toIntOrNull() ?: 0 }
        for (i in 0 until maxOf(a.size, b.size)) {
            // Missing parts count as 0. "1.10.0" against "1.9" gives 0 at index 0, then 10 − 9 = 1
            // at index 1, so the result is true; "1.0" against "1" finds no difference and returns
            // false.
            val d = a.getOrElse(i) { 0 } - b.getOrElse(i) { 0 }
            if (d != 0) return d > 0
        }
        return false
    }
}
