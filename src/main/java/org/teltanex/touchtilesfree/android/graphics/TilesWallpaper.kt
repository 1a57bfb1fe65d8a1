/*
 * Builds a 3D grid of touchable tiles for a wallpaper screen and keeps it in step with the current
 * WallpaperTheme. resize() sets the camera viewport, reads the theme from Preferences and rebuilds
 * the grid through setupWallpaper() when the surface size changes. render() compares the cached
 * last* values with the theme each frame and pushes only the changed settings to the existing
 * tiles. It rebuilds the whole grid instead when the tile size or model type changes. update()
 * casts pick rays for up to two touch pointers, and setOffset() pans the camera sideways.
 */
package org.teltanex.touchtilesfree.android.graphics

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.Camera
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.PerspectiveCamera
import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.graphics.g3d.Model
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute
import com.badlogic.gdx.graphics.g3d.environment.BaseLight
import com.badlogic.gdx.graphics.g3d.environment.DirectionalLight
import com.badlogic.gdx.math.Interpolation
import com.badlogic.gdx.math.Vector3
import com.badlogic.gdx.math.collision.BoundingBox
import com.badlogic.gdx.math.collision.Ray
import com.badlogic.gdx.utils.Array
import com.badlogic.gdx.utils.ObjectMap

/**
 * models is looked up by theme.modelType and textures by theme.material, so each theme id the code
 * uses needs an entry in its map.
 */
class TilesWallpaper(
        game: Game3D,
        private val models: ObjectMap<Int, Model>,
        private val textures: ObjectMap<Int, Texture>) : Screen3D(game) {

    /**
     * Pointer index, kept as a field and reset to zero by update() each frame.
     */
    private var i = 0
    /**
     * Set only by setupCameraViewport(): true when the surface is at least as wide as it is tall.
     */
    var isLandscape = false
        private set
    private var lastHeight: Int = 0
    private var lastWidth: Int = 0
    /**
     * Horizontal camera shift from setupWallpaper(), the half-range that setOffset() pans across;
     * it stays zero in landscape.
     */
    private var offset = 0f
    private var ray: Ray? = null
    private var theme: WallpaperTheme? = null
    /**
     * Z plane where every tile is placed, negative so the tiles lie in front of the camera, which
     * sits at z = 2 looking toward -Z.
     */
    private var startZ = -3.0f
    private var span = 10f
    private var useHexagons = true
    /**
     * The -1 sentinels never match a theme id, so the first comparison after construction always
     * differs.
     */
    private var lastModelType = -1
    private var lastTileSize = -1
    private var lastFinish = -1
    private var lastMaterial = -1
    private var lastDuration = -1
    private var lastDepth = -1
    private var lastInterpolation = -1
    private var lastColorChangeEnabled = true
    private var lastColor1 = -1
    private var lastColor2 = -1

    init {
        this.bgColor.set(0.1f, 0.1f, 0.1f, 1.0f)
    }

    override fun update(delta: Float) {
        i = 0
        while (i < 2) {
            // Only pointers 0 and 1 are checked, so at most two simultaneous touches affect tiles
            // per frame.
            if (Gdx.input.isTouched(i)) {
                ray = camera.getPickRay(Gdx.input.getX(i).toFloat(), Gdx.input.getY(i).toFloat())
                val tile = world.getClosestTouchedObject(ray!!)
                (tile as TileObject).applyTouch()
            }
            i++
        }
    }

    /**
     * Recomputed on every access, so each loop in render() filters the world's entities afresh.
     */
    private val tileObjects: List<TileObject>
        get() = world.entities.filterIsInstance<TileObject>()

    override fun render(delta: Float) {
        // theme stays null until the first resize(), so nothing is applied or rebuilt before then.
        if (theme != null) {
            // A change of size or model type rebuilds the whole grid, and setupWallpaper() records
            // every last value but the interpolation, so only that check below then applies.
            if (lastTileSize != theme!!.size) {
                setupWallpaper()
            }
            if (lastModelType != theme!!.modelType) {
                setupWallpaper()
            }
            if (lastColorChangeEnabled != theme!!.colorChangeEnabled) {
                for (tileObject in tileObjects) {
                    tileObject.colorChangeEnabled = theme!!.colorChangeEnabled
                }
                lastColorChangeEnabled = theme!!.colorChangeEnabled
            }
            if (lastMaterial != theme!!.material) {
                for (tileObject in tileObjects) {
                    // The solid material clears the texture with null, and any other id is looked
                    // up in textures.
                    val texture: Texture? = if (theme!!.material == WallpaperTheme.MATERIAL_SOLID) null else textures[theme!!.material]
                    tileObject.setTexture(texture)
                }
                lastMaterial = theme!!.material
            }
            if (lastDuration != theme!!.duration) {
                for (tileObject in tileObjects) {
                    // Maps the theme constant to 1, 3 or 8, and an unknown value falls back to 1.
                    val duration = when (theme!!.duration) {
                        WallpaperTheme.DURATION_SHORT -> 1.0f
                        WallpaperTheme.DURATION_MEDIUM -> 3.0f
                        WallpaperTheme.DURATION_LONG -> 8.0f
                        else -> 1.0f
                    }
                    tileObject.duration = duration
                }
                lastDuration = theme!!.duration
            }
            if (lastFinish != theme!!.finish) {
                for (tileObject in tileObjects) {
                    tileObject.setSpecularEnabled(theme!!.finish == WallpaperTheme.FINISH_GLOSS)
                }
                lastFinish = theme!!.finish
            }
            if (lastColor1 != theme!!.color1ARGB) {
                for (tileObject in tileObjects) {
                    tileObject.setColor1(theme!!.color1)
                }
                lastColor1 = theme!!.color1ARGB
            }
            if (lastColor2 != theme!!.color2ARGB) {
                for (tileObject in tileObjects) {
                    tileObject.setColor2(theme!!.color2)
                }
                lastColor2 = theme!!.color2ARGB
            }
            if (lastDepth != theme!!.depth) {
                for (tileObject in tileObjects) {
                    // An unrecognised depth gives 0, the same fallback setupWallpaper() uses.
                    val height = when (theme!!.depth) {
                        WallpaperTheme.DEPTH_SHALLOW -> 0.5f
                        WallpaperTheme.DEPTH_MEDIUM -> 1.0f
                        WallpaperTheme.DEPTH_DEEP -> 2.0f
                        else -> 0.0f
                    }
                    tileObject.depth = height
                }
                lastDepth = theme!!.depth
            }

            if (lastInterpolation != theme!!.interpolation) {
                for (tileObject in tileObjects) {
                    // Any unknown interpolation id falls back to linear easing.
                    val interp = when (theme!!.interpolation) {
                        WallpaperTheme.INTERPOLATION_LINEAR -> Interpolation.linear
                        WallpaperTheme.INTERPOLATION_SMOOTH -> Interpolation.smoother
                        WallpaperTheme.INTERPOLATION_SINE -> Interpolation.sine
                        WallpaperTheme.INTERPOLATION_ELASTIC -> Interpolation.elastic
                        WallpaperTheme.INTERPOLATION_SWING -> Interpolation.swing
                        else -> Interpolation.linear
                    }
                    tileObject.interpolation = interp
                }
                lastInterpolation = theme!!.interpolation
            }
        }
        // The base screen renders only after all theme changes have reached the tiles in this
        // frame.
        super.render(delta)
    }

    override fun createCamera(): Camera {
        return PerspectiveCamera()
    }

    private fun setupWallpaper() {
        world.clearWorld()
        useHexagons = theme!!.modelType == WallpaperTheme.MODEL_HEXAGON_SHARP || theme!!.modelType == WallpaperTheme.MODEL_HEXAGON_SMOOTH
        // Any size outside these three keeps the previous span.
        when (theme!!.size) {
            WallpaperTheme.SIZE_SMALL -> span = 12.0f
            WallpaperTheme.SIZE_MEDIUM -> span = 10.0f
            WallpaperTheme.SIZE_LARGE -> span = 7.0f
        }
        // Resets the first material of every model to white diffuse and ambient before tiles are
        // built from them.
        for (mat in models.values()) {
            val material = mat.materials.get(0)
            material.clear()
            material.set(ColorAttribute.createDiffuse(Color.WHITE), ColorAttribute.createAmbient(Color.WHITE))
        }
        val b = BoundingBox()
        models[theme!!.modelType]!!.calculateBoundingBox(b)
        // Widening the step by 0.5% leaves a small gap between neighbouring tiles.
        var hexWidth = b.width * 1.005f
        val aspect = camera.viewportWidth / camera.viewportHeight
        // With span 10 and hexWidth 1, h is 5; portrait keeps w at 5, while landscape with aspect
        // 1.6 gives w = 5 / 1.6 = 3.125.
        val w = if (isLandscape) span * hexWidth * 0.5f / aspect else span * hexWidth * 0.5f
        val h = span * hexWidth * 0.5f
        (camera as PerspectiveCamera).fieldOfView = if (isLandscape) 40.0f else 55f
        // With w = 5 and the 55 degree portrait FOV, a height of 7.5 gives 3.75 / tan(27.5°) ≈
        // 7.2, so startZ ≈ -7.2.
        startZ = -distanceFromCamera(w * 1.5f)
        // Portrait with aspect 0.5 and w = h = 5 gives -(2.5 - 5) * 0.5 = 1.25, the room
        // setOffset() can pan over.
        offset = -(aspect * w - h) * 0.5f
        if (isLandscape) offset = 0.0f
        camera.position.set(-offset, 0.0f, 2.0f)
        camera.lookAt(-offset, 0.0f, 0.0f)
        // The clip planes are derived from startZ, so startZ ≈ -7.2 gives near ≈ 5.2 and far ≈
        // 17.2.
        camera.far = Math.abs(startZ) + 10.0f
        camera.near = Math.max(0.1f, Math.abs(startZ) - 2.0f)
        obliqueCamera(camera, -offset, 0.0f)
        camera.update()
        // Hexagon rows step by sqrt(3)/4 ≈ 0.433 of the tile width, and columns by 1.5 widths;
        // squares step one width both ways.
        val yInc = hexWidth * if (useHexagons) HEX_RATIO else 1.0f
        val xInc = hexWidth * if (useHexagons) 1.5f else 1.0f
        // Each bound is widened by two steps, so partial tiles still fill the screen edges.
        val yStart = -w - yInc * 2.0f
        val yEnd = w + yInc * 2f
        val xStart = -h - xInc * 2f
        val xEnd = h + xInc * 2f
        var row = 0
        var y = yStart
        while (y <= yEnd) {
            var x = xStart
            // hexagon rows alternate by half a tile
            val xShift = if (useHexagons && row % 2 == 0) xInc * 0.5f else 0.0f
            while (x <= xEnd) {
                // tempV is a shared companion vector, reset for each tile before it is passed in.
                val tile = TileObject(models[theme!!.modelType],
                        tempV.set(x + xShift, y, startZ))
                tile.depth = when (theme!!.depth) {
                    WallpaperTheme.DEPTH_SHALLOW -> 0.5f
                    WallpaperTheme.DEPTH_MEDIUM -> 1.0f
                    WallpaperTheme.DEPTH_DEEP -> 2.0f
                    else -> 0.0f
                }
                tile.setColor1(theme!!.color1)
                tile.setColor2(theme!!.color2)
                tile.colorChangeEnabled = theme!!.colorChangeEnabled
                tile.setSpecularEnabled(theme!!.finish == WallpaperTheme.FINISH_GLOSS)
                val duration = when (theme!!.duration) {
                    WallpaperTheme.DURATION_SHORT -> 1f
                    WallpaperTheme.DURATION_MEDIUM -> 3f
                    WallpaperTheme.DURATION_LONG -> 8f
                    else -> 1f
                }
                tile.duration = duration
                world.add(tile)
                // The solid material leaves a new tile without any texture call.
                if (theme!!.material != WallpaperTheme.MATERIAL_SOLID)
                    tile.setTexture(textures[theme!!.material])
                x += xInc
            }
            ++row
            y += yInc
        }
        // Recording these values stops render() from reapplying the same settings on the next
        // frame.
        lastModelType = theme!!.modelType
        lastFinish = theme!!.finish
        lastMaterial = theme!!.material
        lastTileSize = theme!!.size
        lastDuration = theme!!.duration
        lastDepth = theme!!.depth
        lastColorChangeEnabled = theme!!.colorChangeEnabled
        lastColor1 = theme!!.color1ARGB
        lastColor2 = theme!!.color2ARGB
        // New tiles have the default easing until render() applies the theme's interpolation.
        lastInterpolation = -1
    }

    private fun setupCameraViewport() {
        // A 1080×1920 surface gives ratio 0.5625, a viewport of 0.5625 × 1 and portrait mode; any
        // ratio of 1 or more counts as landscape.
        val ratio = Gdx.graphics.width.toFloat() / Gdx.graphics.height.toFloat()
        when {
            ratio < 1f -> {
                camera.viewportWidth = 1.0f * ratio
                camera.viewportHeight = 1.0f
                isLandscape = false
            }
            else -> {
                camera.viewportWidth = 1.0f
                camera.viewportHeight = 1.0f / ratio
                isLandscape = true
            }
        }
    }

    override fun addLights(lights: Array<BaseLight<*>>) {
        enviroment.set(ColorAttribute(ColorAttribute.AmbientLight, Color.GRAY))
        lights.add(DirectionalLight().set(Color.LIGHT_GRAY, Vector3(0.5f, -0.5f, -1f).nor()))
    }

    override fun resize(width: Int, height: Int) {
        setupCameraViewport()
        // The theme is fetched again on every resize, but the grid rebuilds only when the size
        // changed.
        theme = Preferences.instance.theme
        // Rebuilds when the width or the height differs from the last build.
        if (width != lastWidth || height != lastHeight) {
            setupWallpaper()
            lastWidth = width
            lastHeight = height
        }
    }

    /**
     * Returns the distance at which the given height fills the camera's vertical field of view:
     * half the height over tan(fov / 2).
     */
    private fun distanceFromCamera(height: Float): Float {
        val h = height * 0.5f
        val fov = (camera as PerspectiveCamera).fieldOfView
        return h / Math.tan(Math.toRadians(fov.toDouble()) * 0.5).toFloat()
    }

    override fun show() {

    }

    override fun pause() {

    }

    override fun resume() {

    }

    override fun hide() {

    }

    fun setOffset(xOffset: Float) {
        // Maps xOffset 0 to -offset, 0.5 to 0 and 1 to +offset; with offset 1.25, an xOffset of
        // 0.25 gives -0.625.
        var xOff = 2.0f * xOffset * offset - offset
        if (isLandscape) xOff = 0.0f
        camera.position.set(xOff, 0.0f, 2.0f)
        camera.lookAt(xOff, 0.0f, 0.0f)
        obliqueCamera(camera, xOff, 0.0f)
        camera.update()
    }

    companion object {

        private val tempV = Vector3()
        /**
         * sqrt(3)/4 ≈ 0.433, the row pitch factor for the hexagon layout.
         */
        private val HEX_RATIO = Math.sqrt(3.0).toFloat() / 4.0f

        // Skews the projection matrix so the view is shifted off-center.
        private fun obliqueCamera(camera: Camera, x: Float, y: Float) {
            // Indices 8 and 9 are M02 and M12 in libGDX's column-major Matrix4, the entries that
            // shear clip-space x and y by view depth.
            camera.projection.values[8] = x
            camera.projection.values[9] = y
        }
    }
}
