package org.teltanex.touchtilesfree.android

import android.graphics.PixelFormat
import android.opengl.GLSurfaceView
import android.os.Looper
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class Launch {
    @Test
    fun launch() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val view = activity.findViewById<android.view.ViewGroup>(R.id.previewContainer).getChildAt(0)
        println("preview view: $view")
        val gl = findGl(view)!!
        gl.surfaceCreated(gl.holder)
        gl.surfaceChanged(gl.holder, PixelFormat.RGBA_8888, 1080, 720)
        for (i in 0 until 200) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) }
        for (id in listOf(R.id.sizeText, R.id.shapeText)) println(activity.findViewById<TextView>(id).text)
    }

    private fun findGl(v: android.view.View): GLSurfaceView? = when (v) {
        is GLSurfaceView -> v
        is android.view.ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { findGl(v.getChildAt(it)) }
        else -> null
    }
}
