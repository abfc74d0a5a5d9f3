/*
 * Adds a lazily created view model to BaseFragment and runs the observer hooks before all of
 * BaseFragment's set-up hooks, so the observers are registered before initView or loadData can
 * produce any data.
 */
package com.weather.app.base

import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModel
import kotlin.reflect.KClass
import org.koin.androidx.viewmodel.ext.android.getViewModel as koinViewModel

/**
 * Base of the fragments with a view model: before BaseFragment's hooks it registers the
 * observers (observeWeather, observeData). The view model is created on first use by
 * createViewModel(), by default getViewModel(), by default Koin's view model of the VM type.
 */
abstract class BaseFragment2<VM : ViewModel> : BaseFragment() {

    /**
     * The getter is renamed on the JVM because its default name would have the same signature as
     * getViewModel() below.
     */
    @get:JvmName("viewModelInstance")
    val viewModel: VM by lazy { createViewModel() }

    /**
     * Returns the same instance as viewModel.
     */
    val mViewModel: VM get() = viewModel

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        observeWeather()
        observeData()
        super.onViewCreated(view, savedInstanceState)
    }

    open fun createViewModel(): VM = getViewModel()

    open fun getViewModel(): VM = getViewModel(viewModelClass(BaseFragment2::class.java))

    /** Koin's view model of the given class, scoped to this fragment. */
    fun <T : ViewModel> getViewModel(clazz: KClass<T>): T = koinViewModel(clazz = clazz)

    open fun observeWeather() {}

    open fun observeData() {}
}
