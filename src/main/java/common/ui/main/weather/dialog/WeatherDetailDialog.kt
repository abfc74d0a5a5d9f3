/*
 * Fills a dialog with no title once, when it is created. The place and the optional index card go
 * straight into their views. Today's forecast line is looked up in the two lists and then shown or
 * hidden.
 */
package common.ui.main.weather.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import com.model.bean.AlertItemCard
import com.model.bean.DailyForecast
import com.ys.weather.reflectmoon.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 生活指数详情弹窗：地点、指数名称与等级、建议，以及今天的天气
 */
class WeatherDetailDialog(
    activity: Activity,
    private val place: String,
    private val item: AlertItemCard?,
    private val dailyForecasts: List<DailyForecast>?,
    private val forecasts: List<DailyForecast>?
) : Dialog(activity) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.h5_dialog_weather_detail)
        findViewById<TextView>(R.id.tv_detail_place)!!.text = place
        // Without a card the layout's own icon stays, while the three texts below are set to null
        // and show empty.
        item?.let { findViewById<ImageView>(R.id.iv_detail_icon)!!.setImageResource(it.icon) }
        findViewById<TextView>(R.id.tv_detail_title)!!.text = item?.title
        findViewById<TextView>(R.id.tv_detail_status)!!.text = item?.status
        findViewById<TextView>(R.id.tv_detail_desc)!!.text = item?.desc
        // Today's day from either forecast list, whichever holds it.
        val today = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(Date())
        // The match is on exact yyyy-MM-dd text from the device clock. dailyForecasts comes first,
        // so it wins when both lists hold today, and a null list counts as empty.
        val day = (dailyForecasts.orEmpty() + forecasts.orEmpty()).firstOrNull { it.predictDate == today }
        findViewById<TextView>(R.id.tv_detail_today)!!.apply {
            visibility = if (day == null) View.GONE else View.VISIBLE
            // A day with conditionDay 多云, tempNight 12 and tempDay 20 reads "今天 多云 12~20°".
            text = day?.let { "今天 ${it.conditionDay} ${it.tempNight}~${it.tempDay}°" }
        }
        findViewById<TextView>(R.id.tv_detail_close)!!.setOnClickListener { dismiss() }
    }
}
