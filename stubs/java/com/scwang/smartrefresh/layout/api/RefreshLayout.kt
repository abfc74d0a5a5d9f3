// Stand-in for SmartRefreshLayout 1.x's com.scwang.smartrefresh.layout.api.RefreshLayout (not served):
// the handle a refresh listener gets to close the indicator.
package com.scwang.smartrefresh.layout.api

interface RefreshLayout {
    fun finishRefresh()
}
