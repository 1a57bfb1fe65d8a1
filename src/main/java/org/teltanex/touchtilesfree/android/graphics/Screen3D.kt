/*
 * Base 3D screen that owns a game world, a camera, lights and a list of objects to dispose.
 * Construction calls the subclass's createCamera and addLights from the initializer, so those
 * overrides run before any subclass fields are set. Each frame clears the screen, then inside one
 * model batch pass culls the world to the camera, runs the subclass update, updates the world and
 * draws it.
 */
package org.teltanex.touchtilesfree.android.graphics

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.Screen
import com.badlogic.gdx.graphics.Camera
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.GL20
import com.badlogic.gdx.graphics.g3d.Environment
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute
import com.badlogic.gdx.graphics.g3d.environment.BaseLight
import com.badlogic.gdx.graphics.g3d.utils.ModelBuilder
import com.badlogic.gdx.utils.Array
import com.badlogic.gdx.utils.Disposable
import org.teltanex.touchtilesfree.android.graphics.gameobjects.GameWorld
import kotlin.math.min

abstract class Screen3D protected constructor(var game: Game3D) : Screen {
    var world: GameWorld = GameWorld()
    private val disposables = Array<Disposable>()
    var bgColor: Color = Color(Color.DARK_GRAY)
    var camera: Camera = createCamera()
    var enviroment: Environment = Environment()

    init {
        enviroment.set(ColorAttribute(ColorAttribute.AmbientLight, Color.DARK_GRAY))
        val lights = Array<BaseLight<*>>()
        addLights(lights)
        enviroment.add(lights)
        addDisposables(world)
    }

    val modelBuilder: ModelBuilder
        get() = game.modelBuilder

    abstract fun createCamera(): Camera
    abstract fun addLights(lights: Array<BaseLight<*>>)
    protected abstract fun update(delta: Float)

    override fun render(delta: Float) {
        // Clamping caps a long pause, so a delta of 0.5 becomes about 0.033 and one frame never
        // advances the simulation by a huge step.
        val dt = min(MAX_DELTA, delta)
        Gdx.gl.glViewport(0, 0, Gdx.graphics.width, Gdx.graphics.height)
        Gdx.gl.glClearColor(bgColor.r, bgColor.g, bgColor.b, bgColor.a)
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT or GL20.GL_DEPTH_BUFFER_BIT)
        try {
            // ModelBatch.begin refuses to start while a camera is still set. Clearing it recovers
            // from a pass that an exception left without end.
            if (game.modelBatch.camera != null) game.modelBatch.camera = null
            game.modelBatch.begin(camera)
            world.updateVisibleEntities(camera)
            update(dt)
            world.update(dt)
            world.render(game.modelBatch, enviroment)
            game.modelBatch.end()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun addDisposables(vararg d: Disposable) {
        disposables.addAll(*d)
    }

    override fun dispose() {
        // Disposes everything registered, including the world added at construction, then empties
        // the list so a second call does nothing.
        for (disposable in disposables) disposable.dispose()
        disposables.clear()
    }

    companion object {
        // Upper bound for the per-frame time step
        private const val MAX_DELTA = 1f / 30f
    }
}
