/*
 * Runs the live wallpaper in HomeScreen hosts and checks several behaviours. These are the grid
 * built from the theme, a rebuild when shape and size change, frames that keep coming without
 * render errors, tiles sinking and returning under touches with a colour change, camera panning
 * from page offsets, interpolation swaps, and reframing when only the height changes. Each test
 * installs a new theme in Preferences and changes it while the wallpaper runs. Since the wallpaper
 * reacts on its GL thread, the results are awaited with waitFor. Every host started is kept in a
 * list, so @After stops it even if an assertion fails.
 */
package org.teltanex.touchtilesfree.android

import android.graphics.PixelFormat
import android.view.MotionEvent
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute
import com.badlogic.gdx.math.Interpolation
import com.badlogic.gdx.math.Intersector
import com.badlogic.gdx.math.Plane
import com.badlogic.gdx.math.Vector3
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.teltanex.touchtilesfree.android.Hosts.waitFor
import org.teltanex.touchtilesfree.android.graphics.Preferences
import org.teltanex.touchtilesfree.android.graphics.TileObject
import org.teltanex.touchtilesfree.android.graphics.WallpaperTheme
import java.io.ByteArrayOutputStream
import java.io.PrintStream

/** The live wallpaper as the home screen runs it. */
@RunWith(RobolectricTestRunner::class)
class WallpaperTest {
    /**
     * The wallpaper reads this instance, so setting its fields mid-test changes the running
     * wallpaper.
     */
    private val theme = WallpaperTheme().also { Preferences.instance.theme = it }
    private val homes = mutableListOf<Hosts.HomeScreen>()

    private fun start(width: Int = 1080, height: Int = 1920) = Hosts.HomeScreen(width, height).also { homes.add(it) }

    @After
    fun stop() = homes.forEach { it.stop() }

    private fun position(tile: TileObject) = tile.transform.getTranslation(Vector3())

    private fun assertDiffuse(expected: Color, tile: TileObject) {
        // Only red, green and blue of the first material's diffuse colour are compared, within
        // 0.01. Alpha is ignored.
        val diffuse = (tile.modelInstance.materials[0].get(ColorAttribute.Diffuse) as ColorAttribute).color
        assertArrayEquals(floatArrayOf(expected.r, expected.g, expected.b), floatArrayOf(diffuse.r, diffuse.g, diffuse.b), 0.01f)
    }

    @Test
    fun buildsTheGridOfTheThemeAndKeepsDrawing() {
        // Standard error is captured so render errors printed by the GL loop can be looked for.
        // The finally block restores it even if an assertion fails.
        val errors = ByteArrayOutputStream()
        val err = System.err
        System.setErr(PrintStream(errors, true))
        try {
            theme.modelType = WallpaperTheme.MODEL_SQUARE_SHARP
            theme.size = WallpaperTheme.SIZE_SMALL
            val home = start()
            val squares = home.builtTiles()
            // Square tiles 1 wide stand on a grid 1.005 apart.
            val xs = squares.map { position(it).x }.distinct().sorted()
            assertEquals(1.005f, xs[1] - xs[0], 0.001f)
            // A full rectangle of tiles has exactly (distinct x) × (distinct y) members.
            assertEquals(squares.size, xs.size * squares.map { position(it).y }.distinct().size)

            theme.modelType = WallpaperTheme.MODEL_HEXAGON_SMOOTH
            theme.size = WallpaperTheme.SIZE_LARGE
            // A rebuild is recognised once the first tile is no longer one of the square grid's
            // objects.
            assertTrue(waitFor { home.tiles.firstOrNull().let { it != null && it !in squares } })
            val hexagons = home.builtTiles()
            // Large hexagons need fewer tiles than small squares to fill the same surface.
            assertTrue(hexagons.size < squares.size)
            // Hexagon rows alternate by three quarters of a tile.
            val rows = hexagons.groupBy { position(it).y }.values.sortedBy { position(it[0]).y }
            // The first tiles of two neighbouring rows differ by 0.75 × 1.005 = 0.75375 in x.
            assertEquals(0.75f * 1.005f, Math.abs(position(rows[0][0]).x - position(rows[1][0]).x), 0.001f)

            val frame = Gdx.graphics.frameId
            // More than ten further frames show the render loop goes on after the rebuild.
            assertTrue(waitFor { Gdx.graphics.frameId > frame + 10 })
        } finally {
            System.setErr(err)
        }
        // The captured text is the failure message, so any error shows up in the report.
        assertTrue(errors.toString(), !errors.toString().contains("Screen3D.render"))
    }

    @Test
    fun touchSinksTheTileUnderTheFingerByTheDepthUntilTheDurationIsOver() {
        theme.depth = WallpaperTheme.DEPTH_MEDIUM
        theme.duration = WallpaperTheme.DURATION_SHORT
        val home = start()
        val tiles = home.builtTiles()
        val start = tiles.associateWith { position(it).z }
        // A tile counts as sunk once it sits more than 0.999 below its start. With the medium
        // depth that means the full drop of 1.
        fun sunk() = tiles.filter { start.getValue(it) - position(it).z > 0.999f }

        home.touch(MotionEvent.ACTION_DOWN, 300f to 500f)
        assertTrue(waitFor { sunk().size == 1 })
        val first = sunk()[0]
        // The medium depth sinks the touched tile by exactly 1.
        assertEquals(1f, start.getValue(first) - position(first).z, 0.001f)
        // Colour change is on: a sunk tile has blended to the touched colour.
        assertDiffuse(theme.color2, first)
        // The finger's ray meets the plane of the tiles within the touched tile's half width.
        val underFinger = Vector3()
        // A plane with normal +Z and distance -z0 holds the points where z = z0, the touched
        // tile's starting depth.
        Intersector.intersectRayPlane(home.screen!!.camera.getPickRay(300f, 500f),
                Plane(Vector3.Z, -start.getValue(first)), underFinger)
        // The hit point must lie within half a tile, 0.5, of that tile's centre, so the tile that
        // sank is the one under the finger.
        assertEquals(position(first).x, underFinger.x, 0.5f)
        assertEquals(position(first).y, underFinger.y, 0.5f)

        // The second finger comes with pointer index 1 and must sink a second tile while the first
        // stays down.
        home.touch(MotionEvent.ACTION_POINTER_DOWN, 300f to 500f, 800f to 1400f)
        assertTrue(waitFor { sunk().size == 2 })
        home.touch(MotionEvent.ACTION_POINTER_UP, 300f to 500f, 800f to 1400f)
        home.touch(MotionEvent.ACTION_UP, 300f to 500f)
        waitFor(400)
        // 400 ms after both fingers lift, both tiles are still down. The return does not start at
        // the lift.
        assertEquals(2, sunk().size)
        // Once the short duration is over, every tile is back at its starting depth within 0.001.
        assertTrue(waitFor { tiles.all { Math.abs(start.getValue(it) - position(it).z) < 0.001f } })
        // The returned tile has blended back to the theme's first colour.
        assertDiffuse(theme.color1, first)
    }

    @Test
    fun pageOffsetsPanTheCameraInPortraitOnly() {
        val portrait = start()
        portrait.builtTiles()
        val camera = portrait.screen!!.camera
        val startX = camera.position.x
        // At offset 0 the portrait camera starts left of the grid's centre.
        assertTrue(startX < -0.5f)
        portrait.engine.onOffsetsChanged(1f, 0f, 0.25f, 0f, 0, 0)
        // An offset of 1 mirrors the camera to the right, to exactly -startX. Going back to 0
        // restores startX.
        assertTrue(waitFor { camera.position.x == -startX })
        portrait.engine.onOffsetsChanged(0f, 0f, 0.25f, 0f, 0, 0)
        assertTrue(waitFor { camera.position.x == startX })
        portrait.stop()
        // The list is cleared so @After does not stop this host a second time.
        homes.clear()

        // In landscape the offset is ignored and the camera stays at x = 0.
        val landscape = start(1920, 1080)
        landscape.builtTiles()
        landscape.engine.onOffsetsChanged(1f, 0f, 0.25f, 0f, 0, 0)
        // Asked on the GL thread after the offset it was posted behind.
        assertEquals(0f, Hosts.onGlThread { landscape.screen!!.camera.position.x }, 0f)
    }

    @Test
    fun sineInterpolationIsLibGdxSine() {
        val home = start()
        val tiles = home.builtTiles()
        theme.interpolation = WallpaperTheme.INTERPOLATION_SINE
        // The tile objects captured before the change must switch their easing in place, with no
        // grid rebuild.
        assertTrue(waitFor { tiles.all { it.interpolation === Interpolation.sine } })
        theme.interpolation = WallpaperTheme.INTERPOLATION_SMOOTH
        assertTrue(waitFor { tiles.all { it.interpolation === Interpolation.smoother } })
    }

    @Test
    fun aSurfaceWhoseHeightAloneChangesIsFramedLikeANewOne() {
        // A host started at 1080x1500 gives the reference camera x for that size.
        val fresh = start(1080, 1500)
        fresh.builtTiles()
        val framed = fresh.screen!!.camera.position.x
        fresh.stop()
        homes.clear()

        val home = start()
        home.builtTiles()
        assertNotEquals(framed, home.screen!!.camera.position.x)
        // Only the height changes, from 1920 to 1500. The camera must still move to the x of a
        // surface that started at that size.
        home.engine.onSurfaceChanged(home.engine.surfaceHolder, PixelFormat.RGBA_8888, 1080, 1500)
        assertTrue(waitFor { home.screen!!.camera.position.x == framed })
    }
}
