/*
 * Shows the user's followed cities from CityRepository in a SwipeRecyclerView through
 * CityPresenter, which has one header row, and lets the user delete a city, set the default, drag
 * rows into a new order in edit mode, or pick a city. Deletes and default changes go to the
 * repository first and the list is then reloaded from it, while a drag writes the presenter's
 * reordered data back to the repository. Picking a city, or leaving after editing, posts a
 * CityEvent on EventBus from a main-looper handler 100 ms later and finishes the page. cityChanged
 * and editModeEntered decide what a back press posts, and selectEventQueued stops a second pick
 * from queuing another event.
 */
package com.cyronia.oefgvc.city

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.model.bean.CityEvent
import com.model.bean.LocationInfo
import com.dornenex.feedback.WeatherViewModel
import com.app.ui.city.adapter.CityPresenter
import com.weather.app.base.BaseCityActivity
import com.umeng.analytics.MobclickAgent
import com.yanzhenjie.recyclerview.SwipeRecyclerView
import com.ys.weather.reflectmoon.R
import org.greenrobot.eventbus.EventBus
import java.util.Collections
import com.weather.data.city.location.CityRepository
import org.koin.androidx.viewmodel.ext.android.getViewModel
import common.util.core.StatusBarUtils
import com.common.utils.ClickHelper as ClickBinder
import com.common.utils.PreferenceStore
import com.common.utils.ToastUtils
import common.permission.check.PermissionUtil as ActivityHelper
import app.ads.loader.AdLoader
import com.yanzhenjie.recyclerview.touch.OnItemMoveListener

/**
 * 城市管理页面
 * 管理用户关注的城市列表，支持添加、删除、拖拽排序和选择默认城市
 */
class CityManageActivity : BaseCityActivity<WeatherViewModel>() {

    /**
     * Set on the first row pick so that a repeated tap before the page closes cannot queue a
     * second city_select event. Nothing shown resets it.
     */
    var selectEventQueued = false

    private var editModeEntered = false

    private val presenter by lazy { CityPresenter() }

    /** 是否设置过默认城市 */
    var cityChanged = false
    /**
     * Runs the delayed EventBus posts on the main thread. onDestroy keeps them queued when the
     * page is finishing.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    override fun getLayoutId(): Int = R.layout.activity_city_manage

    override fun createViewModel(): WeatherViewModel {
        return getViewModel<WeatherViewModel>()
    }

    /**
     * 返回（物理返回键和返回按钮都走这里）
     * 进入过编辑模式或城市列表为空时，延迟发送城市选择事件，然后关闭页面
     */
    override fun onBackPressed() {
        // super.onBackPressed() is not called. finish() below closes the page, so the event
        // decision here runs for both the hardware key and the back button.
        val cities = CityRepository.getCities()
        if (editModeEntered || cities.isEmpty()) {
            // 找到默认城市
            val defaultCity = cities.find { it.isDefault }
            // A cityId of 0 falls through to the -1 event. With an empty list, defaultCity is null
            // and the -1 event is posted. Example: after editing with cityChanged set and default
            // id 5, CityEvent(5, "city_select") is posted 100 ms later.
            if (cityChanged && defaultCity != null && defaultCity.cityId != 0) {
                // 默认城市有变化，选中默认城市
                mainHandler.postDelayed({
                    EventBus.getDefault().post(CityEvent(defaultCity.cityId, "city_select"))
                }, 100L)
            } else {
                // 否则只通知城市选择变化（传 -1）
                mainHandler.postDelayed({
                    EventBus.getDefault().post(CityEvent(-1, "city_select_change"))
                }, 100L)
            }
        }
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Passing null removes every callback and message still queued on this handler, unless the
        // page is finishing: the city event posted just before finish() must still go out.
        if (!isFinishing) mainHandler.removeCallbacksAndMessages(null)
    }

    /**
     * Both base-class hooks are left empty, so all setup happens in initView.
     */
    override fun onLoadDone() {}
    override fun onDataReady() {}
    /**
     * Sets up the page in this order: status bar, preference flags, initial button state, ad,
     * list, click handlers, drag handling, then the first load.
     */
    override fun initView(savedInstanceState: Bundle?) {

        val llContainer: LinearLayout = findViewById(R.id.ll_top)

        StatusBarUtils.attach(this, llContainer)


        // These three flags are written as true every time this page is created.
        PreferenceStore.put("isFirst", true)
        PreferenceStore.put("isFirst1", true)
        PreferenceStore.put("isWeather_Native", true)

        // The starting state is non-edit mode: add and edit are shown and finish is hidden. The
        // edit and finish handlers toggle exactly these three views.
        findViewById<ImageView>(R.id.btn_add).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.tv_edit).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.btn_finish).visibility = View.GONE
        val adContainer: FrameLayout = findViewById(R.id.fl_a_container)

        AdLoader.loadAd(this, adContainer)

            findViewById<SwipeRecyclerView>(R.id.recycler_city).layoutManager =
                LinearLayoutManager(this)
            findViewById<SwipeRecyclerView>(R.id.recycler_city).adapter = presenter


            // 添加删除动画
            val animator = DefaultItemAnimator().apply {
                // Add and remove animations run for 1000 ms, so a deleted row fades out visibly
                // after reloadCityList.
                addDuration = 1000
                removeDuration = 1000
            }
            findViewById<SwipeRecyclerView>(R.id.recycler_city).itemAnimator = animator

        // The header becomes adapter position 0, which is why onItemMove blocks position 0 and
        // subtracts headerLayoutCount.
        presenter.setHeaderLayout(R.layout.full_view1)


        presenter.setOnItemChildClickListener { adapter, view, position ->
                val city = adapter.data[position] as LocationInfo
                when (view.id) {
                    // Deletion is refused, in this order, for the location city, the default city
                    // and the only remaining city. The list is reloaded only when removeCity
                    // reports success.
                    R.id.iv_delete -> {
                        if (city.isLocation) {
                            ToastUtils.show("不能删除定位城市")
                            return@setOnItemChildClickListener
                        }
                        if (city.isDefault) {
                            ToastUtils.show("不能删除默认城市")
                            return@setOnItemChildClickListener
                        }
                        if (CityRepository.getCities().size == 1) {
                            ToastUtils.show("城市不能为空")
                            return@setOnItemChildClickListener
                        }
                        if (CityRepository.removeCity(city)) {
                            reloadCityList()
                        }
                    }

                    R.id.layout_main -> {
                        // Picks are ignored while the presenter reports it is busy or an event is
                        // already queued.
                        if (presenter.isBusy())
                            return@setOnItemChildClickListener
                        if (selectEventQueued) return@setOnItemChildClickListener
                        selectEventQueued = true
                        // The event fires 100 ms after finish() is requested. This works because
                        // onDestroy does not clear the handler while finishing.
                        mainHandler.postDelayed({
                            EventBus.getDefault()
                                .post(CityEvent(city.cityId, "city_select"))
                        }, 100L)
                        finish()

                    }

                    R.id.btn_set_default -> {
                        // A failed setDefaultCity leaves both the flag and the list unchanged.
                        if (CityRepository.setDefaultCity(city)) {
                            // This flag makes a later back press post the default city's id rather
                            // than -1, but only when editModeEntered is set or the list is empty.
                            cityChanged = true
                            reloadCityList()
                        }
                    }
                }
            }


        findViewById<SwipeRecyclerView>(R.id.recycler_city).setOnItemMoveListener(object : OnItemMoveListener {
            // Swipe dismissal does nothing, so removal happens only through the delete button.
            override fun onItemDismiss(srcHolder: RecyclerView.ViewHolder?) {}

            override fun onItemMove(
                srcHolder: RecyclerView.ViewHolder?,
                targetHolder: RecyclerView.ViewHolder?
            ): Boolean {
                val fromPosition = srcHolder!!.adapterPosition
                val toPosition = targetHolder!!.adapterPosition
                // Returning false stops any move into or out of the header row.
                if (fromPosition == 0 || toPosition == 0) return false

                // Adapter positions include header rows, so they are shifted to data indices.
                // Example: with one header, dragging from position 3 to 2 swaps data items 2 and
                // 1. The new order is saved on every step of the drag, before the move is
                // animated.
                Collections.swap(presenter.data, fromPosition - presenter.headerLayoutCount, toPosition - presenter.headerLayoutCount)
                CityRepository.saveCities(presenter.data)
                presenter.notifyItemMoved(fromPosition, toPosition)
                return true
            }
        })



        val btnBack = findViewById<ImageButton>(R.id.ibn_back)

        // Routes through onBackPressed so the button posts the same event as the system back key.
        ClickBinder.bind(btnBack) {
            onBackPressed()

        }

        val lSearch = findViewById<LinearLayout>(R.id.ll_search)


        // This path calls finish() directly, so none of the back-press event logic runs.
        ClickBinder.bind(lSearch) {
            SelectAddressActivity.start(this, 1)
            finish()
        }


        val btnAdd = findViewById<ImageView>(R.id.btn_add)
        ClickBinder.bind(btnAdd) {
            // The analytics event and navigation run only inside the permission callback.
            ActivityHelper.checkPermission(this) {

                MobclickAgent.onEvent(this, "wxtq_tjcs")

                SelectAddressActivity.start(this, 1)
                finish()
            }
        }
        // 编辑按钮：进入拖拽排序模式
        val btnEdit = findViewById<ImageView>(R.id.tv_edit)
        ClickBinder.bind(btnEdit) {
            ActivityHelper.checkPermission(this) {
                MobclickAgent.onEvent(this, "wxtq_bjcs")
                // editModeEntered is only ever set to true, so once editing has been entered, a later
                // back press always posts an event, even after Finish is tapped.
                editModeEntered = true
                presenter.isEdit = true
                presenter.notifyDataSetChanged()
                findViewById<ImageView>(R.id.btn_add).visibility = View.GONE
                findViewById<ImageView>(R.id.tv_edit).visibility = View.GONE
                findViewById<ImageView>(R.id.btn_finish).visibility = View.VISIBLE

                // Long-press dragging is the only way onItemMove is reached, and it is enabled
                // only here.
                findViewById<SwipeRecyclerView>(R.id.recycler_city).setLongPressDragEnabled(true)
            }
        }

        // 完成按钮：退出拖拽排序模式
        val btnFinish = findViewById<ImageView>(R.id.btn_finish)
        // Leaving edit mode needs no permission check. It restores the starting button state and
        // turns dragging off.
        ClickBinder.bind(btnFinish) {
            presenter.isEdit = false
            presenter.notifyDataSetChanged()
            findViewById<ImageView>(R.id.btn_add).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.tv_edit).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.btn_finish).visibility = View.GONE
            findViewById<SwipeRecyclerView>(R.id.recycler_city).setLongPressDragEnabled(false)
        }

        // 加载城市列表
        reloadCityList()
    }

    /**
     * 重新加载城市列表到RecyclerView
     */
    private fun reloadCityList() {
        // Replaces the rows with the repository's current list, so the display follows whatever
        // removeCity, setDefaultCity or saveCities last stored.
        presenter.setCities(CityRepository.getCities())
    }
}
