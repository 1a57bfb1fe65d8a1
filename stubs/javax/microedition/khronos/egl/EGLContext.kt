// Stand-in for the GPU, for tests and the launcher only: Android's EGLContext reaches a native EGL
// library that Robolectric does not have. getEGL() hands out an EGL10 with one display and one
// config (red, green, blue 8, alpha 0, depth 16, stencil 0), which is what libGDX asks for.
package javax.microedition.khronos.egl

import com.google.android.gles_jni.EGLContextImpl
import java.lang.reflect.Proxy
import javax.microedition.khronos.opengles.GL

abstract class EGLContext {
    abstract fun getGL(): GL

    companion object {
        private val display = object : EGLDisplay() {}
        private val config = object : EGLConfig() {}
        private val context = EGLContextImpl(1L)
        private val surface = object : EGLSurface() {}
        private val attributes = mapOf(EGL10.EGL_RED_SIZE to 8, EGL10.EGL_GREEN_SIZE to 8, EGL10.EGL_BLUE_SIZE to 8,
                EGL10.EGL_ALPHA_SIZE to 0, EGL10.EGL_DEPTH_SIZE to 16, EGL10.EGL_STENCIL_SIZE to 0)

        private val egl = Proxy.newProxyInstance(EGL10::class.java.classLoader, arrayOf(EGL10::class.java)) { _, method, args ->
            when (method.name) {
                "eglGetDisplay" -> display
                "eglChooseConfig" -> {
                    val configs = args[2] as Array<EGLConfig?>?
                    if (configs != null && args[3] as Int > 0) configs[0] = config
                    (args[4] as IntArray)[0] = 1
                    true
                }
                "eglGetConfigAttrib" -> {
                    (args[3] as IntArray)[0] = attributes[args[2] as Int] ?: 0
                    true
                }
                "eglCreateContext", "eglGetCurrentContext" -> context
                "eglCreateWindowSurface", "eglCreatePbufferSurface", "eglGetCurrentSurface" -> surface
                "eglGetError" -> EGL10.EGL_SUCCESS
                "eglQueryString" -> ""
                else -> true
            }
        } as EGL10

        @JvmStatic
        fun getEGL(): EGL = egl
    }
}
