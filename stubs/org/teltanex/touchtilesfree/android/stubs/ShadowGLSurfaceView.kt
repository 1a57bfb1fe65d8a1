// Stand-in for the GPU, for tests and the launcher only: a Robolectric shadow of GLSurfaceView
// whose GL thread is a plain thread. It calls the renderer as Android's GL thread does:
// onSurfaceCreated once, onSurfaceChanged when the size changes, and onDrawFrame about every
// 16 ms while there is a surface and the view is not paused, queued events first.
package org.teltanex.touchtilesfree.android.stubs

import android.opengl.GLES20
import android.opengl.GLSurfaceView
import android.view.SurfaceHolder
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowSurfaceView
import java.lang.reflect.Proxy
import java.util.concurrent.ConcurrentLinkedQueue
import javax.microedition.khronos.egl.EGL10
import javax.microedition.khronos.egl.EGLContext
import javax.microedition.khronos.opengles.GL10

/**
 * Runs the renderer on a daemon thread that polls the callback flags every 16 ms. Unlike Android,
 * requestRender and setRenderMode are ignored, so frames draw continuously; onSurfaceCreated runs
 * only once, even after a pause; and with no chooser set, the config passed is null.
 */
@Implements(GLSurfaceView::class)
class ShadowGLSurfaceView : ShadowSurfaceView() {
    private var chooser: GLSurfaceView.EGLConfigChooser? = null
    private val events = ConcurrentLinkedQueue<Runnable>()
    @Volatile private var hasSurface = false
    @Volatile private var paused = false
    @Volatile private var detached = false
    @Volatile private var width = 0
    @Volatile private var height = 0

    @Implementation
    fun setEGLConfigChooser(configChooser: GLSurfaceView.EGLConfigChooser) {
        chooser = configChooser
    }

    @Implementation
    fun setRenderer(renderer: GLSurfaceView.Renderer) {
        Thread({ run(renderer) }, "GLThread stand-in").apply { isDaemon = true }.start()
    }

    @Implementation
    fun surfaceCreated(holder: SurfaceHolder) {
        hasSurface = true
    }

    @Implementation
    fun surfaceChanged(holder: SurfaceHolder, format: Int, w: Int, h: Int) {
        width = w
        height = h
    }

    @Implementation
    fun surfaceDestroyed(holder: SurfaceHolder) {
        hasSurface = false
    }

    @Implementation
    fun onPause() {
        paused = true
    }

    @Implementation
    fun onResume() {
        paused = false
    }

    @Implementation
    fun queueEvent(r: Runnable) {
        events.add(r)
    }

    @Implementation
    fun requestRender() {
    }

    @Implementation
    fun setRenderMode(renderMode: Int) {
    }

    @Implementation
    protected fun onDetachedFromWindow() {
        detached = true
    }

    private fun run(renderer: GLSurfaceView.Renderer) {
        // This GL10 answers only glGetString; every other call returns null, unlike the working GL
        // object that Android passes.
        val gl = Proxy.newProxyInstance(GL10::class.java.classLoader, arrayOf(GL10::class.java)) { _, method, args ->
            if (method.name == "glGetString") GLES20.glGetString(args[0] as Int) else null
        } as GL10
        var created = false
        var drawnWidth = 0
        var drawnHeight = 0
        while (!detached) {
            while (true) events.poll()?.run() ?: break
            if (hasSurface && !paused && width > 0 && height > 0) {
                if (!created) {
                    val egl = EGLContext.getEGL() as EGL10
                    renderer.onSurfaceCreated(gl, chooser?.chooseConfig(egl, egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY)))
                    created = true
                }
                if (width != drawnWidth || height != drawnHeight) {
                    drawnWidth = width
                    drawnHeight = height
                    renderer.onSurfaceChanged(gl, drawnWidth, drawnHeight)
                }
                renderer.onDrawFrame(gl)
            }
            Thread.sleep(16)
        }
    }
}
