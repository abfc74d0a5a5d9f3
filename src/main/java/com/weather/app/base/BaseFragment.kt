/*
 * Drives each fragment's start-up from the lifecycle. The layout is inflated without attaching it
 * to the container, and the set-up hooks then run once for each created view. lazyLoad runs once
 * per fragment instance, and startCpuScan runs on every resume.
 */
package com.weather.app.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

/**
 * Base of the app's fragments: inflates getLayoutId(); once the view exists it calls the set-up
 * hooks in the order below and loadData(); on the first resume lazyLoad(), and on every resume
 * startCpuScan().
 */
abstract class BaseFragment : Fragment() {
    /**
     * This flag is never reset, so a fragment whose view is destroyed and created again does not
     * call lazyLoad a second time.
     */
    private var lazyLoaded = false

    abstract fun getLayoutId(): Int

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(getLayoutId(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initViews()
        initData()
        onPostCreate()
        initStatusBar()
        loadData()
    }

    override fun onResume() {
        super.onResume()
        if (!lazyLoaded) {
            lazyLoaded = true
            lazyLoad()
        }
        startCpuScan()
    }

    /**
     * Returns null before onCreateView has returned a view and after that view is destroyed.
     */
    fun findCachedViewById(id: Int): View? = view?.findViewById(id)

    fun findView(id: Int): View? = findCachedViewById(id)

    open fun initView() {}

    open fun initViews() {}

    open fun initData() {}

    open fun onPostCreate() {}

    open fun initStatusBar() {}

    open fun loadData() {}

    open fun lazyLoad() {}

    open fun startCpuScan() {}
}
