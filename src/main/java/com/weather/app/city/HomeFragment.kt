/*
 * Shows one weather page per saved city in a ViewPager, under a header with the current city's
 * name and a page indicator. initView reads the city list from CityManager, builds the adapter and
 * registers for CityEvent posts and, when cities exist, for location results. A CityEvent, a later
 * location result or showing the fragment again after a "city_location" event reloads cityList,
 * calls notifyDataSetChanged, moves the pager, rewrites the header and calls updateIndicator. The
 * adapter reads the shared cityList field directly, so every reload assigns that field before
 * notifying. EventBus is released in onDestroy and the location observer in onDestroyView.
 */
package com.weather.app.city

import android.content.Intent
import android.text.TextUtils
import android.util.Log
import android.view.View
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.model.bean.CityEvent
import com.model.bean.LocationInfo
import com.weather.app.base.BaseFragment
import com.ys.weather.reflectmoon.R
import com.xtyts.egyshs.App
import com.cyronia.oefgvc.city.CityManageActivity
import com.cyronia.oefgvc.city.WeatherFragment
import kotlinx.android.synthetic.main.layout_home_vp.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import com.weather.data.city.location.CityRepository as CityManager
import common.util.core.StatusBarUtils
import app.location.service.client.locationutil.LocationUtils as LocationObservable
import com.common.utils.bind
import common.permission.check.PermissionUtil

class HomeFragment : BaseFragment() {
    /**
     * Stays null until initView runs, and every reader uses !!, so the adapter must not be queried
     * before initView assigns this.
     */
    private var cityList: List<LocationInfo>? = null
    private lateinit var viewpagerAdapter: MyViewPagerAdapter
    /**
     * Set only inside the permission callback of onPageSelected. openCityPage and
     * refreshCurrentCity read it as an index into cityList.
     */
    private var selectedPosition = 0

    init {
        ContextCompat.getColor(App.getInstance().applicationContext,
                2131034183
        )
    }

    override fun getLayoutId(): Int {
        return 2131427398
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: CityEvent) {
        // Stays 0 when no city matches event.code, so the header then shows the first city. If
        // several cities share the code, the last match decides both the page and the header.
        var i = 0
        when (event.action) {
            "city_select" -> {
                Log.i("HomeFragment", "===${event.code}")
                cityList = CityManager.getCities()
                // The adapter is notified before setCurrentItem so that the pager already knows
                // the new page count when it jumps.
                viewpagerAdapter.notifyDataSetChanged()

                viewpager.offscreenPageLimit = 1
                for (info in cityList!!) {
                    if (info.cityId == event.code) {
                        i = cityList!!.indexOf(info)
                        viewpager.setCurrentItem(i, false)
                        toolbar.setBackgroundColor(resources.getColor(2131034355))
                        Log.i("HomeFragment", "===to${
                            cityList!!.indexOf(info)
                        }")
                    }
                }
                // The header uses district if it is non-empty, then city, then province. The ?: ""
                // applies only to province. For example, district "" and city "Hangzhou" show
                // "Hangzhou".
                tvHeadAddress.text = if (!TextUtils.isEmpty(
                                cityList!![i].district)) cityList!![i].district else if (
                                !TextUtils.isEmpty(cityList!![i].city)) cityList!![i].city else cityList!![i].province
                                ?: ""



                updateIndicator()
            }
            "city_location" -> {
                Log.i("HomeFragment", "===city_location")
                // The reload is deferred: onHiddenChanged reads this flag the next time the
                // fragment becomes visible.
                locationChanged = true
            }
            "city_select_change" -> {
                Log.i("HomeFragment", "===city_select_change")
                cityList = CityManager.getCities()
                viewpagerAdapter.notifyDataSetChanged()

                viewpager.offscreenPageLimit = 1
                // After a selection change the pager always returns to the first city, whatever
                // page was shown before.
                viewpager.setCurrentItem(0)

                tvHeadAddress.text = if (!TextUtils.isEmpty(cityList!![0].district)) cityList!![0].district else if (
                    !TextUtils.isEmpty(cityList!![0].city)) cityList!![0].city else cityList!![0].province
                ?: ""

                updateIndicator()
            }
        }
    }

    /**
     * Set by a "city_location" event and cleared on the first showing that consumes it, so one
     * event causes one reload.
     */
    private var locationChanged = false
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden && locationChanged) {
            locationChanged = false
            cityList = CityManager.getCities()
            // With no saved city the no-city state that initView set stays.
            if (cityList!!.isEmpty()) return
            viewpagerAdapter.notifyDataSetChanged()

            viewpager.offscreenPageLimit = 1
            viewpager.currentItem = 0

            tvHeadAddress.text = if (!TextUtils.isEmpty(cityList!![0].district)) cityList!![0].district else if (
                    !TextUtils.isEmpty(cityList!![0].city)) cityList!![0].city else cityList!![0].province
                    ?: ""

            updateIndicator()
        }
    }

    /**
     * 根据城市列表是否为空 更新indicator显示状态
     */
    private fun updateIndicator() {
        // Never shows the no-city view, only hides it. The indicator appears only for two or more
        // pages, because a single page has nothing to switch to.
        if (cityList!!.size > 0) ll_net_error.visibility = View.GONE
        if (cityList!!.size == 0 || cityList!!.size == 1) indicator.visibility =
                View.GONE else indicator!!.visibility = View.VISIBLE
    }

    /**
     * 初始化View
     */
    override fun initView() {

        // Pairs with the unregister in onDestroy. onEvent can touch the pager and header only
        // while the fragment is registered.
        EventBus.getDefault().register(this)
        cityList = CityManager.getCities()

        StatusBarUtils.attach(requireActivity(), toolbar)


        viewpagerAdapter = MyViewPagerAdapter(childFragmentManager)

        viewpager.adapter = viewpagerAdapter

        indicator.setViewPager(viewpager)



        toolbar.visibility = View.VISIBLE

        updateIndicator()

        // With no cities, the no-city view and the app name are shown, and location observing is
        // not started.
        if (cityList!!.size == 0) {

            ll_net_error.visibility = View.VISIBLE
            tvHeadAddress.text = getString(R.string.app_name)

        } else {
            ll_net_error.visibility = View.GONE
            viewpager.offscreenPageLimit = 1
            tvHeadAddress.text = if (!TextUtils.isEmpty(cityList!![0].district)) cityList!![0].district else if (
                    !TextUtils.isEmpty(cityList!![0].city)) cityList!![0].city else cityList!![0].province
                    ?: ""
            observeLocation()
        }


        // Registered after setViewPager, so the indicator redraws its dots whenever a reload calls
        // notifyDataSetChanged.
        viewpagerAdapter.registerDataSetObserver(indicator.dataSetObserver)

        viewpager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                // The header update, the stored position and the event post all happen inside this
                // callback, not directly on page selection.
                PermissionUtil.checkPermission(requireActivity()) {
                    selectedPosition = position
                    tvHeadAddress.text = if (!TextUtils.isEmpty(
                                    cityList!![position].district)) cityList!![position].district else if (
                                    !TextUtils.isEmpty(cityList!![position].city)) cityList!![position].city else cityList!![position].province
                                    ?: ""
                    // The "up" action has no branch in onEvent, so this fragment ignores its own
                    // post.
                    EventBus.getDefault().post(CityEvent(
                            cityList!![position].cityId,
                            "up"
                    ))
                }


            }


            override fun onPageScrollStateChanged(state: Int) {


            }
        })

        // The add button and the address row lead to the same permission-gated city page.
        ivHomeAddAddress.bind {
            PermissionUtil.checkPermission(requireActivity()) {
                openCityPage()
            }
        }

        llAddress.bind {
            PermissionUtil.checkPermission(requireActivity()) {
                openCityPage()
            }
        }
    }

    private fun openCityPage() {
        cityList?.let {
            // The selected city goes to CityManager.updateCity only when the index is inside the
            // list. With 3 cities and selectedPosition 3 it is skipped. The activity still starts
            // in every case.
            if (it.size > selectedPosition) {
                CityManager.updateCity(it[selectedPosition])
            }
        }
        startActivity(Intent(activity!!, CityManageActivity::class.java))
    }

    /**
     * 刷新当前选中城市那一页的天气
     */
    fun refreshCurrentCity() {
        // Returns without doing anything when the list is null or the stored position is past its
        // end.
        val cityId = cityList?.getOrNull(selectedPosition)?.cityId ?: return
        for (page in childFragmentManager.fragments) {
            // Only pages currently held by childFragmentManager are found here. Pages the state
            // adapter has already dropped are not refreshed.
            if (page is WeatherFragment && page.cityInfo?.cityId == cityId) page.refreshData()
        }
    }

    /**
     * 设置ToolBar的背景色
     */
    private fun setToolbarBackground() {
        toolbar!!.setBackgroundColor(resources.getColor(2131034355))
    }


    /**
     * 观察定位
     */
    private fun observeLocation() {
        locationObserver = java.util.Observer { observable, _ ->
            val locationResult =
                    (observable as LocationObservable).locationResult
            val state = locationResult.state
            // Only state 1 with checkLocation returning 1 reloads the list. Every other result
            // leaves the pages as they are.
            if (state == 1) {
                if (CityManager.checkLocation(locationResult) == 1) {
                    cityList = CityManager.getCities()

                    viewpagerAdapter.notifyDataSetChanged()
                    viewpager.offscreenPageLimit = 1
                    // A location-driven reload always moves to the first page.
                    viewpager.currentItem = 0
                    tvHeadAddress.text = if (!TextUtils.isEmpty(
                                    cityList!![0].district)) cityList!![0].district else if (
                                    !TextUtils.isEmpty(cityList!![0].city)) cityList!![0].city else cityList!![0].province
                                    ?: ""
                    updateIndicator()
                }
            }
        }
        // The observer is registered before the restart so that the result of the new location
        // request reaches it.
        LocationObservable.instance.registerObserver(locationObserver!!)
        LocationObservable.instance.restartLocation()
    }

    private var locationObserver: java.util.Observer? = null

    override fun onDestroyView() {
        super.onDestroyView()
        // The location observable outlives this view: its observer goes with the view.
        LocationObservable.instance.deleteObserver(locationObserver)
    }

    override fun loadData() {}

    /**
     * 自定义ViewPagerAdapter
     */
    inner class MyViewPagerAdapter
    /**
     * 构造方法
     */
    constructor(fm: FragmentManager
    ) : FragmentStatePagerAdapter(fm) {
        override fun getCount(): Int {
            // Reads the field at each call, so the count follows whichever list the last reload
            // assigned.
            return cityList!!.size
        }

        override fun getItem(position: Int): Fragment {
            // Each page is a new WeatherFragment for the city at that index. The state adapter may
            // recreate it later from saved state.
            return WeatherFragment.newInstance(1, cityList!![position])

        }

        override fun getItemPosition(`object`: Any): Int {
            // POSITION_NONE makes the pager drop and rebuild every page on notifyDataSetChanged.
            // This keeps pages aligned with a reordered or shortened city list.
            return PagerAdapter.POSITION_NONE
        }
    }
}
