package com.widget.scroll

import android.content.Context
import android.util.AttributeSet
import androidx.core.widget.NestedScrollView

/**
 * 天气页的纵向滚动容器；内嵌的横向列表（15日、24小时）自行处理横向滑动
 */
class ScrollView2 @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    NestedScrollView(context, attrs)
