// Stand-in for SmartRefreshLayout 1.x's OnRefreshLoadMoreListener (not served): pull-down and
// pull-up callbacks of the stand-in SmartRefreshLayout.
package com.scwang.smartrefresh.layout.listener

import com.scwang.smartrefresh.layout.api.RefreshLayout

interface OnRefreshLoadMoreListener {
    fun onRefresh(refreshLayout: RefreshLayout)
    fun onLoadMore(refreshLayout: RefreshLayout)
}
