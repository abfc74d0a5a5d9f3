package h7tmp

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import com.cyronia.oefgvc.wirdc.air.AirQualityFragment
import com.cyronia.oefgvc.wirdc.air.AirQualityTest
import com.ys.weather.reflectmoon.R
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class H7ShotTmp {
    @Test
    fun shot() {
        AirQualityTest.startBackend()
        AirQualityTest.storeLocation("朝阳区")
        val f = AirQualityTest.host(AirQualityFragment()) { it.requireView().findViewById<android.widget.TextView>(R.id.tv_count).text.toString() != "--" }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        for ((name, v) in listOf("air" to f.requireActivity().window.decorView, "chart" to f.requireView().findViewById<android.view.View>(R.id.linechartview))) {
            val bmp = Bitmap.createBitmap(v.width, v.height, Bitmap.Config.ARGB_8888)
            v.draw(Canvas(bmp))
            File("/tmp/h7-$name.png").outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        val d = f.requireView().findViewById<chart.LineChartView>(R.id.linechartview).data!!
        println("H7 entries " + d.dataSets[0].entries.map { it.x to it.y })
    }
}
