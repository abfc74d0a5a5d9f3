package com.cyronia.oefgvc.city

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener

/**
 * Replaces the adapter's rows with the given list; null leaves it empty.
 */
fun <T> BaseQuickAdapter<T, *>.ㅞㅖㅎㅞㅎㆀㆀㅞ(list: Collection<T>?) = setList(list)

/**
 * Sets the row click listener.
 */
fun BaseQuickAdapter<*, *>.ㅞㅖㅖㅞㆀㅖ(listener: OnItemClickListener) = setOnItemClickListener(listener)
