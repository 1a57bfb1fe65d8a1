// Stand-in for the GPU, for tests and the launcher only: a Robolectric shadow of GLES20 that
// answers like a plain OpenGL ES 2.0 device. It hands out names, reports that shaders compile and
// link, and draws nothing; every call it does not list stays Robolectric's no-op.
package org.teltanex.touchtilesfree.android.stubs

import android.opengl.GLES20
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.nio.IntBuffer
import java.util.concurrent.atomic.AtomicInteger

@Implements(GLES20::class)
class ShadowGLES20 {
    companion object {
        private val names = AtomicInteger()

        private fun fill(n: Int, array: IntArray, offset: Int) {
            for (i in 0 until n) array[offset + i] = names.incrementAndGet()
        }

        @JvmStatic @Implementation
        fun glCreateShader(type: Int): Int = names.incrementAndGet()

        @JvmStatic @Implementation
        fun glCreateProgram(): Int = names.incrementAndGet()

        @JvmStatic @Implementation
        fun glGenBuffers(n: Int, buffers: IntArray, offset: Int) = fill(n, buffers, offset)

        @JvmStatic @Implementation
        fun glGenTextures(n: Int, textures: IntArray, offset: Int) = fill(n, textures, offset)

        @JvmStatic @Implementation
        fun glGetShaderiv(shader: Int, pname: Int, params: IntBuffer) {
            params.put(params.position(), if (pname == GLES20.GL_COMPILE_STATUS) GLES20.GL_TRUE else 0)
        }

        @JvmStatic @Implementation
        fun glGetProgramiv(program: Int, pname: Int, params: IntBuffer) {
            params.put(params.position(), if (pname == GLES20.GL_LINK_STATUS) GLES20.GL_TRUE else 0)
        }

        @JvmStatic @Implementation
        fun glGetIntegerv(pname: Int, params: IntBuffer) {
            params.put(params.position(), if (pname == GLES20.GL_MAX_TEXTURE_IMAGE_UNITS) 8 else 0)
        }

        @JvmStatic @Implementation
        fun glGetString(name: Int): String = when (name) {
            GLES20.GL_VERSION -> "OpenGL ES 2.0 stand-in"
            GLES20.GL_EXTENSIONS -> ""
            else -> "stand-in"
        }
    }
}
