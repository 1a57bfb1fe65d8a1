/*
 * Makes the default provider build a PhongShader, with the provider's config, whenever it needs a
 * new shader.
 */
package org.teltanex.touchtilesfree.android.graphics.shaders

import com.badlogic.gdx.graphics.g3d.Renderable
import com.badlogic.gdx.graphics.g3d.Shader
import com.badlogic.gdx.graphics.g3d.utils.DefaultShaderProvider

class PhongShaderProvider : DefaultShaderProvider() {

    override fun createShader(renderable: Renderable): Shader {
        return PhongShader(renderable, config)
    }
}
