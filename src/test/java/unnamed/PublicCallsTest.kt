/*
 * Checks app classes under Robolectric, one behaviour per test: fragment lifecycle forwarding, the
 * reload and location runnables, the forecast click listeners, InputValidator and the Koin graph.
 * The location test registers this object on the default EventBus, so on() appends every CityEvent
 * posted meanwhile to events.
 */
package unnamed

import android.app.Activity
import android.view.View
import app.RouteBuilder.library.internal.lifecycle.LifecycleFragment
import app.RouteBuilder.library.internal.lifecycle.FragmentLifecycleAdapter
import app.data.storage.cache.common.InputValidator
import app.navigation.router.FirstRouter
import app.navigation.router.FourthRouter
import app.navigation.router.SecondaryRouter
import app.navigation.router.ThirdRouter
import app.navigation.router.primary.PrimaryRouter
import app.routing.model.RouteResult
import app.routing.model.target.RouteTarget
import com.cyronia.oefgvc.city.PostCityLocationRunnable
import com.cyronia.oefgvc.city.PostLocationRunnable
import com.cyronia.oefgvc.city.SelectItemClickListener
import com.cyronia.oefgvc.city.SingleSelectClickListener
import com.cyronia.oefgvc.wirdc.air.LocationPostTask
import com.cyronia.oefgvc.wirdc.air.ReloadTask
import com.dornenex.feedback.FeedbackDao
import com.dornenex.feedback.FeedbackRepository
import com.dornenex.feedback.SettingsRepository
import com.dornenex.feedback.WeatherViewModel
import com.model.bean.CityEvent
import com.model.bean.DailyForecast
import com.weather.ui.home.adapter.ForecastAdapter
import common.reload.core.base.callback.ReloadListener
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PublicCallsTest {
    /**
     * JUnit makes a new instance for each test, so this list starts empty every time, and only the
     * location test fills it.
     */
    private val events = mutableListOf<CityEvent>()

    @Subscribe
    fun on(event: CityEvent) {
        events += event
    }

    @Test
    fun lifecycleFragmentForwardsEvents() {
        val seen = mutableListOf<String>()
        val fragment = LifecycleFragment()
        fragment.setCallbacks(object : FragmentLifecycleAdapter() {
            override fun onStart() { seen += "start" }
            override fun onStop() { seen += "stop" }
            override fun onDestroyView() { seen += "destroyView" }
            override fun onDestroy() { seen += "destroy" }
        })
        val controller = Robolectric.buildActivity(Activity::class.java).setup()
        controller.get().fragmentManager.beginTransaction().add(fragment, "f").commitNow()
        // The fragment already saw start when commitNow added it to the resumed activity; teardown
        // must then give stop, destroyView and destroy in that order.
        controller.pause().stop().destroy()
        assertEquals(listOf("start", "stop", "destroyView", "destroy"), seen)
    }

    @Test
    fun reloadTaskRunsReload() {
        var reloads = 0
        ReloadTask(object : ReloadListener { override fun reload() { reloads++ } }).run()
        assertEquals(1, reloads)
    }

    @Test
    fun locationTasksPostCityLocation() {
        EventBus.getDefault().register(this)
        try {
            listOf(PostLocationRunnable, PostCityLocationRunnable, LocationPostTask).forEach { it.run() }
        } finally {
            EventBus.getDefault().unregister(this)
        }
        // Each object posts one CityEvent, so three equal events in run order are expected, and
        // the comparison goes through CityEvent's equals.
        assertEquals(List(3) { CityEvent(-1, "city_location") }, events)
    }

    @Test
    fun clickListenersSelectOnlyTappedDay() {
        val adapter = ForecastAdapter()
        // All three days start selected, so the test sees the listener clear the others and not
        // only set the tapped day.
        adapter.setList(List(3) { DailyForecast().apply { isSelected = true } })
        val view = View(RuntimeEnvironment.getApplication())
        SelectItemClickListener.onItemClick(adapter, view, 1)
        assertEquals(listOf(false, true, false), adapter.data.map { it.isSelected })
        SingleSelectClickListener.onItemClick(adapter, view, 2)
        assertEquals(listOf(false, false, true), adapter.data.map { it.isSelected })
    }

    @Test
    fun inputValidatorFollowsComments() {
        // The expected results per input are these: "12" and "7" are ints and numbers, and "1.5"
        // is a double and a number. Exponent form, 3000000000 (above Int.MAX_VALUE, 2147483647)
        // and letters pass none of the three checks.
        val inputs = listOf("12", "1.5", "7", "1e3", "3000000000", "abc")
        assertEquals(listOf(true, true, true, false, false, false), inputs.map(InputValidator::isNumber))
        assertEquals(listOf(true, false, true, false, false, false), inputs.map(InputValidator::isInt))
        assertEquals(listOf(false, true, false, false, false, false), inputs.map(InputValidator::isDouble))
    }

    @Test
    fun koinResolvesAppModules() {
        // GlobalContext.get() throws unless Koin has been started, so this test needs the started
        // graph before it runs.
        val koin = GlobalContext.get()
        // Two lookups giving one instance show that PrimaryRouter is a single.
        assertSame(koin.get<PrimaryRouter>(), koin.get<PrimaryRouter>())
        listOf(koin.get<SecondaryRouter>(), koin.get<ThirdRouter>(), koin.get<FourthRouter>(), koin.get<FirstRouter>())
            .forEach(::assertNotNull)
        // RouteResult must carry the same RouteTarget instance that Koin resolves directly.
        assertSame(koin.get<RouteTarget>(), koin.get<RouteResult>().target)
        listOf(koin.get<FeedbackDao>(), koin.get<SettingsRepository>(), koin.get<FeedbackRepository>(),
            koin.get<WeatherViewModel>()).forEach(::assertNotNull)
    }
}
