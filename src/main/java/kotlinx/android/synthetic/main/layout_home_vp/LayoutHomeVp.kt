// The view accessors the kotlin-android-extensions plugin generated for layout layout_home_vp
// (the plugin does not run under Maven): one property per view the code names, found in the
// fragment's view.
package kotlinx.android.synthetic.main.layout_home_vp

import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.ys.weather.reflectmoon.R
import me.relex.circleindicator.CircleIndicator

/**
 * Same lookup as the fragment_weather accessors, but for fragments whose view holds
 * layout_home_vp. Each access searches again and throws when the view or the id is absent.
 */
val Fragment.toolbar: RelativeLayout get() = requireView().findViewById<RelativeLayout>(R.id.toolbar)!!
val Fragment.llAddress: LinearLayout get() = requireView().findViewById<LinearLayout>(R.id.llAddress)!!
val Fragment.tvHeadAddress: TextView get() = requireView().findViewById<TextView>(R.id.tvHeadAddress)!!
val Fragment.ivHomeAddAddress: ImageView get() = requireView().findViewById<ImageView>(R.id.ivHomeAddAddress)!!
val Fragment.viewpager: ViewPager get() = requireView().findViewById<ViewPager>(R.id.viewpager)!!
val Fragment.indicator: CircleIndicator get() = requireView().findViewById<CircleIndicator>(R.id.indicator)!!
/**
 * A LinearLayout here, while the fragment_weather accessors return a RelativeLayout under the same
 * name, so the two cannot both be imported unqualified into one file.
 */
val Fragment.ll_net_error: LinearLayout get() = requireView().findViewById<LinearLayout>(R.id.ll_net_error)!!
