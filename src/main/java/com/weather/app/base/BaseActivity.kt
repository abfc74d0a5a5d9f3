package com.weather.app.base

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

/**
 * Base of the app's activities: sets the layout of getLayoutId() (none when 0), then calls the
 * set-up hooks that subclasses override, in this order.
 */
abstract class BaseActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (getLayoutId() != 0) setContentView(getLayoutId())
        initData()
        initData(savedInstanceState)
        initView()
        initViews()
        initView(savedInstanceState)
        bindListeners()
    }

    open fun getLayoutId(): Int = 0

    open fun initData() {}

    open fun initData(savedInstanceState: Bundle?) {}

    open fun initView() {}

    open fun initViews() {}

    open fun initView(savedInstanceState: Bundle?) {}

    open fun bindListeners() {}
}
