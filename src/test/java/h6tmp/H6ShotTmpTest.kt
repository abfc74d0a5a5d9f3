package h6tmp

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.widget.ScrollView
import com.cyronia.oefgvc.city.WeatherActivity
import com.model.bean.LocationResult
import com.weather.base.module.location.LocationStore
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import stubs.server.StubBackend
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "xxhdpi")
class H6ShotTmpTest {
    @Test
    fun shot() {
        StubBackend.start(8765)
        LocationStore.save(LocationResult().apply { state = 1; province = "广东省"; city = "广州市"; district = "" })
        val a = Robolectric.buildActivity(WeatherActivity::class.java).setup().get()
        repeat(30) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(100) }
        val sv = a.findViewById<ScrollView>(com.ys.weather.reflectmoon.R.id.sl_suc)!!
        val content = sv.getChildAt(0)
        content.measure(android.view.View.MeasureSpec.makeMeasureSpec(sv.width, android.view.View.MeasureSpec.EXACTLY), 0)
        content.layout(0, 0, content.measuredWidth, content.measuredHeight)
        val bmp = Bitmap.createBitmap(content.width, content.height, Bitmap.Config.ARGB_8888)
        bmp.eraseColor(-1)
        content.draw(Canvas(bmp))
        File("/tmp/h6shot.png").outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
