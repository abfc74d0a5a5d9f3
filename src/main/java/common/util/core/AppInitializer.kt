/*
 * The prepared flag makes later calls return at once. App.instance must already be set, so call
 * this only after App.onCreate. The key comes from string resources and the channel is fixed.
 */
package common.util.core

import com.umeng.commonsdk.UMConfigure
import com.xtyts.egyshs.App
import com.ys.weather.reflectmoon.R

object AppInitializer {
    private var prepared = false

    /** Pre-initialises the Umeng analytics SDK once; it sends nothing before a full init. */
    fun prepare() {
        if (prepared) return
        prepared = true
        UMConfigure.preInit(App.instance, App.instance.getString(R.string.umeng_app_key), "official")
    }
}
