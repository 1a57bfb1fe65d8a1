// Stand-in for the GPU, for tests and the launcher only: EGL10's own static fields construct an
// EGLContextImpl, and Android's needs a native library that Robolectric does not have.
package com.google.android.gles_jni

import javax.microedition.khronos.egl.EGLContext
import javax.microedition.khronos.opengles.GL

class EGLContextImpl(private val handle: Long) : EGLContext() {
    override fun getGL(): GL = throw UnsupportedOperationException("the GPU stand-in has no GL for EGL contexts")
}
