/*
 * Adds a second round of hooks that use the view model, run only after BaseActivity.onCreate has
 * set the layout and run all of its own hooks. The view model is resolved lazily through Koin from
 * the subclass's own type argument. A subclass can override createViewModel or createPresenter to
 * supply it some other way.
 */
package com.weather.app.base

import android.os.Bundle
import androidx.lifecycle.ViewModel
import kotlin.reflect.KClass
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier
import org.koin.androidx.viewmodel.ext.android.getViewModel as koinViewModel

/**
 * Base of the activities with a view model: after BaseActivity's hooks it calls the view and
 * data hooks below. The view model is created on first use by createViewModel(), by default
 * createPresenter(), by default Koin's view model of the VM type argument.
 */
abstract class BaseCityActivity<VM : ViewModel> : BaseActivity() {

    val viewModel: VM by lazy { createViewModel() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupViews(savedInstanceState)
        onLoadDone()
        onLoadDone(savedInstanceState)
        setListeners()
        initObserver()
        loadWeatherData()
        onDataReady()
    }

    open fun createViewModel(): VM = createPresenter()

    /**
     * viewModelClass climbs to the class that extends BaseCityActivity directly and reads its VM
     * argument; the call goes to Koin through the aliased import, because a bare getViewModel here
     * would resolve to this class's own member.
     */
    open fun createPresenter(): VM = getViewModel(viewModelClass(BaseCityActivity::class.java))

    /** Koin's view model of the given class for this activity. */
    fun <T : ViewModel> getViewModel(clazz: KClass<T>, qualifier: Qualifier? = null, parameters: ParametersDefinition? = null): T =
        koinViewModel(qualifier, clazz = clazz, parameters = parameters)

    open fun setupViews(savedInstanceState: Bundle?) {}

    open fun onLoadDone() {}

    open fun onLoadDone(savedInstanceState: Bundle?) {}

    open fun setListeners() {}

    open fun initObserver() {}

    open fun loadWeatherData() {}

    open fun onDataReady() {}
}
