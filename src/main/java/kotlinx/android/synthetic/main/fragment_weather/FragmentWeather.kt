// The view accessors the kotlin-android-extensions plugin generated for layout fragment_weather
// (the plugin does not run under Maven): one property per view the code names, found in the
// fragment's view.
package kotlinx.android.synthetic.main.fragment_weather

import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.ys.weather.reflectmoon.R

/**
 * Every access runs a new findViewById on the fragment's view, and nothing is cached. requireView
 * throws IllegalStateException before onCreateView or after the view is destroyed. The !! throws
 * NullPointerException when the layout has no view with that id.
 */
val Fragment.refreshLayout: SmartRefreshLayout get() = requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)!!
/**
 * Typed RelativeLayout here but LinearLayout under the same name in the layout_home_vp package, so
 * a file must import the one whose layout its fragment inflates.
 */
val Fragment.ll_net_error: RelativeLayout get() = requireView().findViewById<RelativeLayout>(R.id.ll_net_error)!!
val Fragment.iv_error: ImageView get() = requireView().findViewById<ImageView>(R.id.iv_error)!!
val Fragment.tv_net_error: TextView get() = requireView().findViewById<TextView>(R.id.tv_net_error)!!
val Fragment.tv_try_again: TextView get() = requireView().findViewById<TextView>(R.id.tv_try_again)!!
val Fragment.iv_weather_icon: ImageView get() = requireView().findViewById<ImageView>(R.id.iv_weather_icon)!!
val Fragment.iv_weather_icon1: ImageView get() = requireView().findViewById<ImageView>(R.id.iv_weather_icon1)!!
val Fragment.tv_city_weather_tem: TextView get() = requireView().findViewById<TextView>(R.id.tv_city_weather_tem)!!
/**
 * The declared type is cast at the call, so a view of another class in the layout fails with
 * ClassCastException on use.
 */
val Fragment.tv_temp: TextView get() = requireView().findViewById<TextView>(R.id.tv_temp)!!
val Fragment.tv_city_weather_text: TextView get() = requireView().findViewById<TextView>(R.id.tv_city_weather_text)!!
val Fragment.tv_wind_level: TextView get() = requireView().findViewById<TextView>(R.id.tv_wind_level)!!
val Fragment.tv_wind_dir: TextView get() = requireView().findViewById<TextView>(R.id.tv_wind_dir)!!
val Fragment.tv_humidity: TextView get() = requireView().findViewById<TextView>(R.id.tv_humidity)!!
val Fragment.tv_pressure: TextView get() = requireView().findViewById<TextView>(R.id.tv_pressure)!!
val Fragment.tv_three_week: TextView get() = requireView().findViewById<TextView>(R.id.tv_three_week)!!
/**
 * Valid only on fragments that inflate fragment_weather.
 */
val Fragment.tv_15day_title: TextView get() = requireView().findViewById<TextView>(R.id.tv_15day_title)!!
