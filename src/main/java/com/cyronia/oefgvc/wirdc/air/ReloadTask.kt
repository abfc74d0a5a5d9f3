/*
 * A Runnable that calls reload() on the listener it was built with.
 */
package com.cyronia.oefgvc.wirdc.air

import common.reload.core.base.callback.ReloadListener

class ReloadTask(private val listener: ReloadListener) : Runnable {

    override fun run() {
        listener.reload()
    }

}
