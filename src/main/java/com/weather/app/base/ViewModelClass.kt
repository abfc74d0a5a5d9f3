/*
 * Finds a view model class by reflection: from the runtime class it climbs to the class that
 * extends base directly and returns that class's first generic argument. For example, MyActivity :
 * BaseCityActivity<MyViewModel> gives MyViewModel.
 */
package com.weather.app.base

import androidx.lifecycle.ViewModel
import java.lang.reflect.ParameterizedType
import kotlin.reflect.KClass

/** The view-model class that this object's class gives as the type argument of [base]. */
@Suppress("UNCHECKED_CAST")
internal fun <VM : ViewModel> Any.viewModelClass(base: Class<*>): KClass<VM> {
    var cls: Class<*> = javaClass
    while (cls.superclass != base) cls = cls.superclass
    return ((cls.genericSuperclass as ParameterizedType).actualTypeArguments[0] as Class<VM>).kotlin
}
