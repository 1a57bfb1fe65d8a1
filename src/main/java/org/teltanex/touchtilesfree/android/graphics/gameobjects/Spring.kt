/*
 * Models a spring from a fixed anchor acting on a MovingObject by Hooke's law. connect turns the
 * entity's distance from its rest length into a force and passes it to applyForce, so it belongs
 * before the entity's update each frame.
 */
package org.teltanex.touchtilesfree.android.graphics.gameobjects

import com.badlogic.gdx.math.Vector3

class Spring {
    var restLength = 0f
    val anchor = Vector3()
    var k = 0.1f

    constructor() {}

    constructor(x: Float, y: Float, z: Float, restLength: Float) {
        anchor.set(x, y, z)
        this.restLength = restLength
    }

    constructor(x: Float, y: Float, z: Float, restLength: Float, k: Float) {
        anchor.set(x, y, z)
        this.restLength = restLength
        this.k = k
    }

    constructor(anchor: Vector3, restLength: Float) {
        this.anchor.set(anchor)
        this.restLength = restLength
    }

    constructor(anchor: Vector3, restLength: Float, k: Float) {
        this.anchor.set(anchor)
        this.restLength = restLength
        this.k = k
    }

    fun connect(entity: MovingObject) {
        force.set(entity.location).sub(anchor)
        val len = force.len()
        force.nor()
        // Example: k 0.1, rest 2, distance 5 gives -0.3 along anchor-to-entity, pulling the entity
        // back toward the anchor.
        force.scl(-k * (len - restLength))
        entity.applyForce(force)
    }

    companion object {

        /**
         * Shared by all Spring instances and overwritten by every connect call.
         */
        val force = Vector3()
    }
}
