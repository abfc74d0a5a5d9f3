/*
 * Lists search hits and colours every match of the current keyword in each row's name. search
 * narrows the rows already shown, and convert redraws the highlight from the stored keyword.
 */
package com.weather.app.city.adapter

import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.model.bean.LocationInfo
import com.ys.weather.reflectmoon.R

/**
 * 城市搜索结果：每行“区 市 省”，输入的文字高亮
 */
class SearchAdapter(layoutResId: Int) : BaseQuickAdapter<LocationInfo, BaseViewHolder>(layoutResId) {

    private var keyword = ""

    /** 记下关键字，先在当前结果里筛选，随后由完整的搜索结果替换 */
    fun search(keyword: String) {
        this.keyword = keyword
        setList(data.filter { fullName(it).contains(keyword) })
    }

    /**
     * Empty parts are dropped and repeats removed, so a city whose name equals its province's
     * appears only once.
     */
    private fun fullName(item: LocationInfo): String =
        listOf(item.district, item.city, item.province).filter { !it.isNullOrEmpty() }.distinct().joinToString(" ")

    override fun convert(holder: BaseViewHolder, item: LocationInfo) {
        val text = fullName(item)
        val span = SpannableString(text)
        // An empty keyword skips the loop, which would otherwise never advance, since indexOf of
        // empty text keeps returning start.
        var start = if (keyword.isEmpty()) -1 else text.indexOf(keyword)
        while (start >= 0) {
            span.setSpan(
                ForegroundColorSpan(Color.parseColor("#1976D2")), start, start + keyword.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            start = text.indexOf(keyword, start + keyword.length)
        }
        holder.setText(R.id.tv_address, span)
    }
}
