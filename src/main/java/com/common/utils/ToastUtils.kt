package com.common.utils

import android.widget.Toast
import com.xtyts.egyshs.App

/** Short toasts from the Application context, so any caller can show one. */
object ToastUtils {
    fun show(msg: String) {
        Toast.makeText(App.instance, msg, Toast.LENGTH_SHORT).show()
    }
}

fun showToast(msg: String) = ToastUtils.show(msg)

@JvmName("showToastOf")
fun String.showToast() = ToastUtils.show(this)
