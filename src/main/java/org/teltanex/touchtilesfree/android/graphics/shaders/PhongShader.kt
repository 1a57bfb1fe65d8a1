/*
 * A DefaultShader that swaps in Phong vertex and fragment GLSL read from internal asset files. It
 * keeps the default prefix of defines built from the renderable and config.
 */
package org.teltanex.touchtilesfree.android.graphics.shaders

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.g3d.Renderable
import com.badlogic.gdx.graphics.g3d.shaders.DefaultShader

class PhongShader @JvmOverloads constructor(renderable: Renderable, config: DefaultShader.Config = DefaultShader.Config()) :
        DefaultShader(renderable, config, DefaultShader.createPrefix(renderable, config), phongVertexShader, phongFragmentShader) {

    companion object {
        /**
         * Read lazily on first use, then shared by every instance.
         */
        private val phongVertexShader by lazy{Gdx.files.internal("phong.vertex.glsl").readString()}
        private val phongFragmentShader by lazy{Gdx.files.internal("phong.fragment.glsl").readString()}
    }
}
