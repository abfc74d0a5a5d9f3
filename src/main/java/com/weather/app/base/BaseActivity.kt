/*
 * Gives every activity one fixed onCreate: the layout from getLayoutId() is set first, so its
 * views can be found by the time any hook runs, and subclasses override only the empty hooks they
 * need.
 */
package com.weather.app.base

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

/**
 * Base of the app's activities: sets the layout of getLayoutId(), then calls the
 * set-up hooks that subclasses override, in this order.
 */
abstract class BaseActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        initData()
        // Both variants of each hook run, the plain one first; savedInstanceState is null on a
        // fresh start.
        initData(savedInstanceState)
        initView()
        initViews()
        initView(savedInstanceState)
        bindListeners()
    }

    abstract fun getLayoutId(): Int

    open fun initData() {}

    open fun initData(savedInstanceState: Bundle?) {}

    open fun initView() {}

    open fun initViews() {}

    open fun initView(savedInstanceState: Bundle?) {}

    open fun bindListeners() {}
}
