/*
 * Renders one app screen without a device and reports what it shows. LaunchMain starts the stub
 * backend on port 8765 and runs ShowActivity through JUnitCore. It then prints any failure traces,
 * stops the backend and exits with 0 on success or 1 otherwise, so the backend is up for the whole
 * run. ShowActivity fully sets up the activity and drains the main looper while real time passes.
 * It then prints the visible texts and draws the decor view into the PNG named by shot.file.
 */
package com.ys.weather.reflectmoon

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import stubs.server.StubBackend
import java.io.File
import kotlin.system.exitProcess

/**
 * Starts the app under Robolectric (not a surefire test: the name does not end in Test).
 * Launches the activity named by -Dactivity (MainActivity by default) as the manifest declares
 * it, lets it settle, writes a PNG of the screen and prints the texts shown.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ShowActivity {
    @Test
    fun show() {
        val name = System.getProperty("activity", "com.weather.app.MainActivity")
        @Suppress("UNCHECKED_CAST")
        val activity = Robolectric.buildActivity(Class.forName(name) as Class<Activity>).setup().get()
        repeat(30) { // about 3 s for the backend's replies
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(100)
        }
        val root = activity.window.decorView
        texts(root).forEach { println("text: $it") }
        // The bitmap takes the decor view's laid-out size, so a zero width or height makes
        // createBitmap throw.
        val bmp = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bmp))
        val out = File(System.getProperty("shot.file", "target/shot.png"))
        out.outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("wrote $out")
    }

    /**
     * A view that is not shown cuts off its whole subtree, and blank texts are dropped.
     */
    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}

object LaunchMain {
    @JvmStatic
    fun main(args: Array<String>) {
        val backend = StubBackend.start(8765)
        val r = JUnitCore.runClasses(ShowActivity::class.java)
        r.failures.forEach { println(it.trace) }
        backend.stop(0)
        exitProcess(if (r.wasSuccessful()) 0 else 1)
    }
}
