package com.common.utils

import android.content.Context
import android.net.ConnectivityManager
import com.xtyts.egyshs.App

object NetworkUtils {
    /** True when the device has a connected network. */
    @Suppress("DEPRECATION")
    fun isNetworkAvailable(): Boolean {
        val manager = App.instance.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        return manager?.activeNetworkInfo?.isConnected == true
    }
}
