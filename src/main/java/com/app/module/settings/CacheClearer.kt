package com.app.module.settings

import android.content.Context

object CacheClearer {
    /** Deletes the contents of the app's internal and external cache directories. */
    fun clear(context: Context) {
        listOfNotNull(context.cacheDir, context.externalCacheDir).forEach { dir ->
            dir.listFiles()?.forEach { it.deleteRecursively() }
        }
    }
}
