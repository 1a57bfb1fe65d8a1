/*
 * Checks GameWorld and its per-type constructors, MovingObject driven by a Spring, sphere overlap,
 * ray picking among visible entities, and TileObject's sink, hold and rise timing. Every test
 * builds its objects from the Model of a tile that a real wallpaper built. start() brings that
 * wallpaper up in a HomeScreen host before each test, and stop() tears it down afterwards.
 */
package org.teltanex.touchtilesfree.android

import com.badlogic.gdx.graphics.PerspectiveCamera
import com.badlogic.gdx.graphics.g3d.Model
import com.badlogic.gdx.math.Interpolation
import com.badlogic.gdx.math.Vector3
import com.badlogic.gdx.math.collision.Ray
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.teltanex.touchtilesfree.android.graphics.TileObject
import org.teltanex.touchtilesfree.android.graphics.gameobjects.BaseEntity
import org.teltanex.touchtilesfree.android.graphics.gameobjects.GameEntityConstructor
import org.teltanex.touchtilesfree.android.graphics.gameobjects.GameWorld
import org.teltanex.touchtilesfree.android.graphics.gameobjects.MovingObject
import org.teltanex.touchtilesfree.android.graphics.gameobjects.Spring

/** The game-object toolkit and the tile, with the tile model the running wallpaper loaded. */
@RunWith(RobolectricTestRunner::class)
class GameObjectsTest {
    private lateinit var home: Hosts.HomeScreen
    private lateinit var model: Model

    @Before
    fun start() {
        home = Hosts.HomeScreen()
        // This waits until the grid is built, then takes the first tile's Model. The tests make
        // their own instances from it instead of loading a model themselves.
        model = home.builtTiles()[0].modelInstance.model
    }

    /**
     * Stopping the host after each test lets the next test's HomeScreen start from a new service
     * and engine.
     */
    @After
    fun stop() = home.stop()

    @Test
    fun worldBuildsEntitiesByTypeNameAndSpringsPullTowardTheAnchor() {
        val world = GameWorld()
        // The type name "tile" is what add() looks up below, so this registration must come before
        // any add("tile", ...).
        world.addConstructor("tile", GameEntityConstructor(model))
        val entity = world.add("tile", 1f, 2f, -3f)
        assertEquals(Vector3(1f, 2f, -3f), entity.transform.getTranslation(Vector3()))
        assertSame(entity, world.entities.first())

        val moving = MovingObject(model, 5f, 0f, 0f)
        val spring = Spring(0f, 0f, 0f, 1f)
        // Ten steps of 0.1 s give one simulated second. In each step the spring pulls before the
        // object moves, with the object starting at x = 5 and the spring built at the origin.
        repeat(10) {
            spring.connect(moving)
            moving.update(0.1f)
        }
        // A pull toward the origin from x = 5 must give a negative x velocity and a position left
        // of 5.
        assertTrue(moving.velocity.x < 0f)
        assertTrue(moving.location.x < 5f)
        // The transform has to follow the moved location, or the drawn tile would stay where it
        // started.
        assertEquals(moving.location.x, moving.transform.getTranslation(Vector3()).x, 1e-5f)
    }

    @Test
    fun spheresOverlapByTheirPlacedCentersAndTheSumOfTheirRadii() {
        val world = GameWorld()
        world.addConstructor("tile", GameEntityConstructor(model))
        val tile = world.add("tile", 0f, 0f, 0f)
        // Overlap needs a centre distance below the sum of the radii, 2r. At 1.7r along x the
        // spheres overlap; at 3.4r along y they do not.
        val gap = tile.radius * 1.7f
        assertTrue(BaseEntity.sphereIntersect(tile, world.add("tile", gap, 0f, 0f)))
        assertFalse(BaseEntity.sphereIntersect(tile, world.add("tile", 0f, gap * 2f, 0f)))
    }

    @Test
    fun touchPicksTheNearestVisibleEntityAlongTheRay() {
        val world = GameWorld()
        world.addConstructor("tile", GameEntityConstructor(model))
        // Two tiles sit on the ray's line at z = -10 and z = -5. The third, at x = 3, lies off
        // that line.
        val farTile = world.add("tile", 0f, 0f, -10f)
        val nearTile = world.add("tile", 0f, 0f, -5f)
        world.add("tile", 3f, 0f, -3f)
        // The ray starts at the origin and points down negative z, through both on-line tiles.
        val ray = Ray(Vector3(), Vector3(0f, 0f, -1f))
        // A near plane of 1 and a far plane of 20 put both on-line tiles inside the frustum.
        val camera = PerspectiveCamera(60f, 1f, 1f).apply { near = 1f; far = 20f; update() }
        world.updateVisibleEntities(camera)
        assertSame(nearTile, world.getClosestTouchedObject(ray))

        // With the near plane at 7, the tile at z = -5 is in front of the frustum and drops out of
        // the visible set. The pick then falls through to the tile at -10.
        camera.near = 7f
        camera.update()
        world.updateVisibleEntities(camera)
        assertSame(farTile, world.getClosestTouchedObject(ray))
    }

    @Test
    fun tileSinksInDurationMovingWaitsItsDurationAndRises() {
        // The tile starts at the origin with a 1 s hold, a depth of 1 and linear easing, so its z
        // is exactly the fraction of the sink done, negated.
        val tile = TileObject(model, Vector3())
        tile.duration = 1f
        tile.depth = 1f
        tile.interpolation = Interpolation.linear
        fun z() = tile.transform.getTranslation(Vector3()).z
        // This advances in 0.05 s steps. The step count is rounded, so 0.15 s gives 3 steps and
        // 0.9 s gives 18.
        fun run(seconds: Float) = repeat(Math.round(seconds / 0.05f)) { tile.update(0.05f) }
        tile.applyTouch()
        // Under linear easing, 60 % of DURATION_MOVING gives z = -0.6. The next 0.15 s must reach
        // the full depth of -1.
        run(TileObject.DURATION_MOVING * 0.6f)
        assertEquals(-0.6f, z(), 0.01f)
        run(0.15f)
        assertEquals(-1f, z(), 0.001f)
        // The tile is still at full depth 0.9 s later, inside the 1 s duration.
        run(0.9f)
        assertEquals(-1f, z(), 0.001f)
        // Half a second more covers the rest of the duration and the rise, so the tile is back at
        // z = 0.
        run(0.5f)
        assertEquals(0f, z(), 0.001f)
    }
}
