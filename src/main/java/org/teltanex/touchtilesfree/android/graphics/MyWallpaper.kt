/*
 * Wallpaper game that reads the saved theme from a local preferences file at startup and queues
 * four tile models and two textures. Once they load, it hands them to a TilesWallpaper screen in
 * maps keyed by WallpaperTheme IDs. The preferences read blocks, so create returns only after the
 * theme is read or the read fails.
 */
package org.teltanex.touchtilesfree.android.graphics

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.assets.AssetManager
import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.graphics.g3d.Model
import com.badlogic.gdx.utils.ObjectMap
import kotlinx.coroutines.runBlocking

open class MyWallpaper : Game3D() {

    override fun create() {
        super.create()
        // super.create has already queued the assets, and runBlocking then waits for the
        // suspending file read on this thread.
        runBlocking {
            Preferences.instance.loadFromFile(Gdx.files.local(Constants.PREF_NAME).file())
        }
    }

    override fun loadAssets(assetManager: AssetManager) {
        assetManager.load(SQUARE_SHARP_FILE_NAME, Model::class.java)
        assetManager.load(SQUARE_SMOOTH_FILE_NAME, Model::class.java)
        assetManager.load(HEX_SHARP_FILE_NAME, Model::class.java)
        assetManager.load(HEX_SMOOTH_FILE_NAME, Model::class.java)
        assetManager.load(CARBON_FIBER_FILE_NAME, Texture::class.java)
        assetManager.load(METAL_SQUARE_FILE_NAME, Texture::class.java)
    }

    /**
     * Game3D calls this only after every queued asset is ready, so each get below finds a loaded
     * asset.
     */
    override fun doneLoading(assetManager: AssetManager) {
        val models = ObjectMap<Int, Model>()
        val textures = ObjectMap<Int, Texture>()
        models.put(WallpaperTheme.MODEL_SQUARE_SHARP, assetManager.get(SQUARE_SHARP_FILE_NAME, Model::class.java))
        models.put(WallpaperTheme.MODEL_SQUARE_SMOOTH, assetManager.get(SQUARE_SMOOTH_FILE_NAME, Model::class.java))
        models.put(WallpaperTheme.MODEL_HEXAGON_SHARP, assetManager.get(HEX_SHARP_FILE_NAME, Model::class.java))
        models.put(WallpaperTheme.MODEL_HEXAGON_SMOOTH, assetManager.get(HEX_SMOOTH_FILE_NAME, Model::class.java))
        textures.put(WallpaperTheme.MATERIAL_CARBON_FIBER, assetManager.get(CARBON_FIBER_FILE_NAME, Texture::class.java))
        // Repeat wrapping makes texture coordinates outside zero to one tile the image instead of
        // clamping at the edge.
        textures.get(WallpaperTheme.MATERIAL_CARBON_FIBER).setWrap(Texture.TextureWrap.Repeat, Texture.TextureWrap.Repeat)
        textures.put(WallpaperTheme.MATERIAL_METAL_SQUARE, assetManager.get(METAL_SQUARE_FILE_NAME, Texture::class.java))
        textures.get(WallpaperTheme.MATERIAL_METAL_SQUARE).setWrap(Texture.TextureWrap.Repeat, Texture.TextureWrap.Repeat)
        setScreen(TilesWallpaper(this, models, textures))
    }

    companion object {
        /**
         * These paths are used both to queue and to fetch assets, so each load and get pair must
         * name the same file.
         */
        val SQUARE_SHARP_FILE_NAME = "square_sharp.g3db"
        val SQUARE_SMOOTH_FILE_NAME = "square.g3db"
        val HEX_SHARP_FILE_NAME = "hex_sharp.g3db"
        val HEX_SMOOTH_FILE_NAME = "hex.g3db"
        val CARBON_FIBER_FILE_NAME = "carbon_fiber.png"
        val METAL_SQUARE_FILE_NAME = "metal_square2.png"
    }
}
