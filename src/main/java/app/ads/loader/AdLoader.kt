package app.ads.loader

import android.app.Activity
import android.view.View
import android.view.ViewGroup

/** The ad slot: the container is left empty and takes no space. */
object AdLoader {
    fun loadAd(activity: Activity, container: ViewGroup?, type: Int = 0) {
        container?.removeAllViews()
        container?.visibility = View.GONE
    }
}
