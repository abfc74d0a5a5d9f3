package com.cyronia.oefgvc.city

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.data.city.CityCodes
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.common.utils.ToastUtils
import com.model.bean.CityEvent
import com.weather.app.MainActivity
import com.weather.data.city.location.CityRepository
import com.ys.weather.reflectmoon.R
import org.greenrobot.eventbus.EventBus

/**
 * 选择城市页的“热门城市”标签：点击一个城市即添加
 */
class HotCityFragment : PlaceFragment(R.layout.fragment_hot_city) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        showGrid(view.findViewById(R.id.rv_hot_city)!!, 4)
        adapter.setList(HOT_CITIES.mapNotNull { name -> CityCodes.places.firstOrNull { it.name == name } })
        adapter.setOnItemClickListener { _, _, position -> addPlace(adapter.data[position]) }
    }

    private companion object {
        val HOT_CITIES = listOf(
            "北京市", "上海市", "广州市", "深圳市", "天津市", "重庆市", "成都市", "杭州市", "武汉市", "西安市",
            "南京市", "苏州市", "长沙市", "郑州市", "青岛市", "沈阳市", "厦门市", "昆明市", "哈尔滨市", "合肥市"
        )
    }
}

/** 城市表中的地点，一格一个名称 */
class PlaceAdapter : BaseQuickAdapter<CityCodes.Place, BaseViewHolder>(R.layout.item_city_name) {
    override fun convert(holder: BaseViewHolder, item: CityCodes.Place) {
        holder.setText(R.id.tv_name, item.name)
    }
}

/** 热门城市和分级查询共用的城市网格 */
abstract class PlaceFragment(layoutId: Int) : Fragment(layoutId) {

    private var keyType = 1
    protected val adapter = PlaceAdapter()

    fun setKeyType(keyType: Int) {
        this.keyType = keyType
    }

    protected fun showGrid(recyclerView: RecyclerView, spanCount: Int) {
        recyclerView.layoutManager = GridLayoutManager(requireContext(), spanCount)
        recyclerView.adapter = adapter
    }

    /**
     * 添加规则与搜索结果相同：最多 10 个城市、不能重复；添加后回到首页，100 ms 后发出选中该城市的事件。
     * keyType 0（首次进入）带上与返回键相同的 splash 参数。
     */
    protected fun addPlace(place: CityCodes.Place) {
        val cityInfo = CityRepository.searchCities(place.name).firstOrNull { it.code == place.code } ?: return
        // 直辖市等省级地点没有市名，用省名作市名
        if (cityInfo.city.isNullOrEmpty()) cityInfo.city = cityInfo.province
        val cities = CityRepository.getCities()
        if (cities.size >= 10) {
            ToastUtils.show("最多只能添加10个城市")
            return
        }
        if (cities.any { TextUtils.equals(it.code, cityInfo.code) }) {
            ToastUtils.show("当前城市已存在")
            return
        }
        CityRepository.addCity(cityInfo)
        Handler(Looper.getMainLooper()).postDelayed({
            EventBus.getDefault().post(CityEvent(cityInfo.cityId, "city_select"))
        }, 100)
        val intent = Intent(requireContext(), MainActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        if (keyType == 0) {
            intent.putExtra("tag", "splash")
            intent.putExtra("fromTag", 1)
        }
        startActivity(intent)
        requireActivity().finish()
    }
}
