/*
 * Keeps a list of entities and a registry of named Constructor factories that build them, and
 * collects each model those factories carry once. Callers register constructors with
 * addConstructor, create entities by type name, call updateVisibleEntities with the camera, then
 * render or pick. render and both pick methods skip entities whose isVisible flag is false.
 * dispose disposes the entities and constructors.
 */
package org.teltanex.touchtilesfree.android.graphics.gameobjects

import com.badlogic.gdx.graphics.Camera
import com.badlogic.gdx.graphics.g3d.Environment
import com.badlogic.gdx.graphics.g3d.Model
import com.badlogic.gdx.graphics.g3d.ModelBatch
import com.badlogic.gdx.math.Matrix4
import com.badlogic.gdx.math.Vector3
import com.badlogic.gdx.math.collision.Ray
import com.badlogic.gdx.utils.Array
import com.badlogic.gdx.utils.Disposable
import com.badlogic.gdx.utils.ObjectMap

open class BaseWorld<T : BaseEntity> : Disposable {
    val entities = Array<T>()
    private val constructors = ObjectMap<String, Constructor<T>>()
    /**
     * Each distinct model, compared by identity, that a registered constructor carries.
     */
    private val models = Array<Model>()

    /**
     * Registering a name again replaces the old constructor, but the old constructor's model stays
     * in models.
     */
    fun addConstructor(name: String, constructor: Constructor<T>) {
        constructors.put(name, constructor)
        if (constructor.model != null && !models.contains(constructor.model, true)) {
            models.add(constructor.model)
        }
    }

    fun getConstructor(name: String): Constructor<T> {
        return constructors.get(name)
    }

    fun add(entity: T) {
        entities.add(entity)
    }

    /**
     * type must already be registered through addConstructor; otherwise the lookup yields null and
     * the construct call throws.
     */
    fun add(type: String, x: Float, y: Float, z: Float): T {
        val entity = constructors.get(type).construct(x, y, z)
        add(entity)
        return entity
    }

    fun add(type: String, transform: Matrix4): T {
        val entity = constructors.get(type).construct(transform)
        add(entity)
        return entity
    }

    fun add(type: String, position: Vector3): T {
        val entity = constructors.get(type).construct(position.x, position.y, position.z)
        add(entity)
        return entity
    }

    /**
     * Entities are disposed before the list is emptied, since after clear they can no longer be
     * reached from here.
     */
    fun clearWorld() {
        disposeEntities()
        entities.clear()
    }

    fun updateVisibleEntities(camera: Camera) {
        for (entity in entities) {
            entity.updateVisibility(camera)
        }
    }

    @JvmOverloads
    fun render(batch: ModelBatch, lights: Environment, entities: Iterable<T> = this.entities) {
        for (entity in entities) {
            if (entity.isVisible) {
                render(batch, lights, entity)
            }
        }
    }

    fun render(batch: ModelBatch, lights: Environment, entity: T) {
        batch.render(entity.modelInstance, lights)
    }

    /**
     * Loop counter shared by getTouchedObject, getClosestTouchedObject and disposeEntities. Each
     * resets it first, so these must not run nested or on different threads at once.
     */
    private var i = 0
    /**
     * Picks the visible hit whose box center lies nearest the ray's line, not nearest the camera.
     * The strict < keeps the earlier entity on a tie, and null means nothing was hit.
     */
    fun getTouchedObject(ray: Ray): BaseEntity? {
        var closestDist = Float.MAX_VALUE
        var closestIndex = -1
        i = 0
        while (i < entities.size) {
            val entity = entities[i]
            if (!entity.isVisible) {
                i++
                continue
            }
            val distance = entity.intersectBounds(ray)
            if (distance >= 0f && distance < closestDist) {
                closestDist = distance
                closestIndex = i
            }
            i++
        }
        return if (closestIndex >= 0) {
            entities[closestIndex]
        } else null
    }

    /**
     * Picks the visible hit whose center projects closest along the ray. Centers behind the origin
     * give a negative distance and are skipped by the >= 0 check.
     */
    fun getClosestTouchedObject(ray: Ray): BaseEntity? {
        var closestDist = Float.MAX_VALUE
        var closestIndex = -1
        i = 0
        while (i < entities.size) {
            val entity = entities[i]
            if (!entity.isVisible) {
                i++
                continue
            }
            val distance = entity.intersectBoundsDistance(ray)
            if (distance >= 0f && distance < closestDist) {
                closestDist = distance
                closestIndex = i
            }
            i++
        }
        return if (closestIndex >= 0) {
            entities[closestIndex]
        } else null
    }

    /**
     * Models are only removed from the list here, not disposed.
     */
    override fun dispose() {
        clearWorld()
        for (c in constructors.values()) {
            c.dispose()
        }
        constructors.clear()
        models.clear()
    }

    private fun disposeEntities() {
        i = 0
        while (i < entities.size) {
            entities[i].dispose()
            i++
        }
    }

    /**
     * Factory for one entity type; model is optional and, when set, is recorded by addConstructor.
     */
    abstract class Constructor<T : BaseEntity> : Disposable {
        var model: Model? = null
        abstract fun construct(transform: Matrix4): T
        abstract fun construct(x: Float, y: Float, z: Float): T
    }
}
