/*
 * When run, posts a CityEvent with -1 and "city_location" to the default EventBus.
 */
package com.cyronia.oefgvc.city

import com.model.bean.CityEvent
import org.greenrobot.eventbus.EventBus

object PostLocationRunnable :Runnable{
    override fun run() {
        EventBus.getDefault().post(CityEvent(-1, "city_location"))
    }
}
