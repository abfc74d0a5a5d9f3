/*
 * Running it posts CityEvent(-1, "city_location") to the default EventBus.
 */
package com.cyronia.oefgvc.wirdc.air

import com.model.bean.CityEvent
import org.greenrobot.eventbus.EventBus

object LocationPostTask : Runnable {

    override fun run() {
        EventBus.getDefault().post(CityEvent(-1, "city_location"))
    }

}
