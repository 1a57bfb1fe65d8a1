/*
 * Wraps a ModelInstance with a bounding box, center and sphere radius that are computed once from
 * the model, and offers frustum and ray tests against them. Each test rebuilds the world-space
 * center as the transform's translation plus the local center, writing it into the shared position
 * vector. Rotation and scale of the transform are therefore ignored, and position holds the last
 * test's result. The bounds methods test the axis-aligned box and the radius methods test the
 * bounding sphere; all of them return -1 on a miss.
 */
package org.teltanex.touchtilesfree.android.graphics.gameobjects

import com.badlogic.gdx.graphics.Camera
import com.badlogic.gdx.graphics.g3d.ModelInstance
import com.badlogic.gdx.math.Intersector
import com.badlogic.gdx.math.Matrix4
import com.badlogic.gdx.math.Vector3
import com.badlogic.gdx.math.collision.BoundingBox
import com.badlogic.gdx.math.collision.Ray
import com.badlogic.gdx.utils.Disposable

abstract class BaseEntity(modelInstance: ModelInstance) : Disposable {
    var modelInstance: ModelInstance = modelInstance
    val dimensions = Vector3()
    val center = Vector3()
    protected val bounds = BoundingBox()
    protected val position = Vector3()
    var isVisible = true
        private set
    /**
     * Set in init to the instance's own matrix, not a copy, so changes made through it move the
     * rendered instance.
     */
    var transform: Matrix4
    val radius: Float
    val rad2: Float

    fun updateVisibility(camera: Camera) {
        transform.getTranslation(position)
        position.add(center)
        isVisible = camera.frustum.boundsInFrustum(position, dimensions)
    }

    /**
     * Returns the squared distance from the box center to the nearest point on the ray's line.
     * position.add(center) inside the call leaves position at the world center for the projection
     * below. For a unit ray along +z from the origin with center (1, 0, 5), dot is 5 and the
     * result is 1.
     */
    fun intersectBounds(ray: Ray): Float {
        transform.getTranslation(position)
        return if (Intersector.intersectRayBoundsFast(ray, position.add(center), dimensions)) {
            val dot = Vector3.dot(position.x - ray.origin.x, position.y - ray.origin.y, position.z - ray.origin.z,
                    ray.direction.x, ray.direction.y, ray.direction.z)
            position.dst2(ray.origin.x + ray.direction.x * dot, ray.origin.y + ray.direction.y * dot, ray.origin.z + ray.direction.z * dot)
        } else -1f
    }

    fun intersectRadius(ray: Ray): Float {
        transform.getTranslation(position)
        position.add(center)
        val dot = Vector3.dot(position.x - ray.origin.x, position.y - ray.origin.y, position.z - ray.origin.z,
                ray.direction.x, ray.direction.y, ray.direction.z)
        // A center at or behind the ray origin counts as a miss, even if the sphere contains the
        // origin.
        if (dot <= 0) return -1f
        val distToCenter2 = position.dst2(ray.origin.x + ray.direction.x * dot, ray.origin.y + ray.direction.y * dot, ray.origin.z + ray.direction.z * dot)
        return if (distToCenter2 <= radius * radius) {
            distToCenter2
        } else -1f
    }

    /**
     * Returns the distance along the ray to the projection of the box center. This can be negative
     * when the center lies behind the origin, and callers filter such values with >= 0.
     */
    open fun intersectBoundsDistance(ray: Ray): Float {
        transform.getTranslation(position)
        return if (Intersector.intersectRayBoundsFast(ray, position.add(center), dimensions)) {
            Vector3.dot(position.x - ray.origin.x, position.y - ray.origin.y, position.z - ray.origin.z,
                    ray.direction.x, ray.direction.y, ray.direction.z)
        } else -1f
    }

    /**
     * Sphere test like intersectRadius, but it returns the distance along the ray instead of the
     * squared offset.
     */
    fun intersectRadiusDistance(ray: Ray): Float {
        transform.getTranslation(position)
        position.add(center)
        val dotToCenter = Vector3.dot(position.x - ray.origin.x, position.y - ray.origin.y, position.z - ray.origin.z,
                ray.direction.x, ray.direction.y, ray.direction.z)
        if (dotToCenter <= 0) return -1f
        val distToCenter2 = position.dst2(ray.origin.x + ray.direction.x * dotToCenter, ray.origin.y + ray.direction.y * dotToCenter, ray.origin.z + ray.direction.z * dotToCenter)
        return if (distToCenter2 <= radius * radius) {
            dotToCenter
        } else -1f
    }

    companion object {
        fun sphereIntersect(e1: BaseEntity, e2: BaseEntity): Boolean {
            val c1 = e1.transform.getTranslation(e1.position).add(e1.center)
            val c2 = e2.transform.getTranslation(e2.position).add(e2.center)
            val r = e1.radius + e2.radius
            // The comparison is strict, so spheres that just touch do not count: radii 1 and 2
            // with centers 3 apart give 9 < 9, which is false.
            return Vector3.dst2(c1.x, c1.y, c1.z, c2.x, c2.y, c2.z) < r * r
        }
    }

    init {
        transform = this.modelInstance.transform
        this.modelInstance.calculateBoundingBox(bounds)
        bounds.getDimensions(dimensions)
        bounds.getCenter(center)
        // Half the box diagonal, so the sphere encloses the box; a 2×2×2 box gives radius √12/2 ≈
        // 1.732 and rad2 = 3.
        radius = dimensions.len() / 2f
        rad2 = radius * radius
    }
}
