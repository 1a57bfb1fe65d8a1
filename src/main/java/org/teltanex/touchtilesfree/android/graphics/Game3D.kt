/*
 * Base game that creates a model batch with a Phong shader provider, a model builder and an asset
 * manager, and has subclasses queue assets in loadAssets during create. Each frame polls the
 * manager until loading finishes, then calls doneLoading exactly once and sets isLoaded. The
 * current screen renders every frame, even while assets are still loading.
 */
package org.teltanex.touchtilesfree.android.graphics

import com.badlogic.gdx.Game
import com.badlogic.gdx.assets.AssetManager
import com.badlogic.gdx.graphics.g3d.ModelBatch
import com.badlogic.gdx.graphics.g3d.utils.ModelBuilder
import org.teltanex.touchtilesfree.android.graphics.shaders.PhongShaderProvider

abstract class Game3D : Game() {
    lateinit var modelBatch: ModelBatch
    lateinit var modelBuilder: ModelBuilder
    private lateinit var assetManager: AssetManager
    var isLoaded: Boolean = false
        private set

    override fun create() {
        assetManager = AssetManager()
        modelBatch = ModelBatch(PhongShaderProvider())
        modelBuilder = ModelBuilder()
        loadAssets(assetManager)
    }

    override fun render() {
        if (!isLoaded) {
            // update loads a step and returns true only once every queued asset is ready.
            if (assetManager.update()) {
                doneLoading(assetManager)
                isLoaded = true
            }
        }
        super.render()
    }

    override fun dispose() {
        super.dispose()
        try {
            modelBatch.dispose()
            assetManager.dispose()
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    abstract fun loadAssets(assetManager: AssetManager)
    abstract fun doneLoading(assetManager: AssetManager)
}
