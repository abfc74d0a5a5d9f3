package com.cyronia.oefgvc.city

import android.os.Bundle
import android.view.View
import android.widget.TextView
import app.data.city.CityCodes
import com.ys.weather.reflectmoon.R

/**
 * 选择城市页的“分级查询”标签：先选省份，再选城市（直辖市为区）；没有下级的地区直接添加
 */
class LevelQueryFragment : PlaceFragment(R.layout.fragment_level_query) {

    /** 当前选中的省份，null 表示正在显示省份列表 */
    private var province: CityCodes.Place? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        showGrid(view.findViewById(R.id.rv_level)!!, 3)
        adapter.setOnItemClickListener { _, _, position ->
            val place = adapter.data[position]
            val cities = if (province == null) CityCodes.citiesOf(place.code) else emptyList()
            if (cities.isEmpty()) {
                addPlace(place)
            } else {
                showLevel(place, cities)
            }
        }
        // 点击标题回到省份列表
        view.findViewById<TextView>(R.id.tv_level_title)!!.setOnClickListener {
            if (province != null) showLevel(null, CityCodes.provinces())
        }
        showLevel(null, CityCodes.provinces())
    }

    private fun showLevel(province: CityCodes.Place?, places: List<CityCodes.Place>) {
        this.province = province
        view?.findViewById<TextView>(R.id.tv_level_title)?.text =
            if (province == null) "请选择省份" else "全部省份 > ${province.name}"
        adapter.setList(places)
    }
}
