/*
 * Adds simple motion to GameEntity. Forces go in through applyForce and build up in acceleration.
 * update applies friction, folds acceleration into velocity and moves location by velocity times
 * dT. It then rebuilds the transform and clears acceleration, so forces must be applied again
 * before each update.
 */
package org.teltanex.touchtilesfree.android.graphics.gameobjects

import com.badlogic.gdx.graphics.g3d.Model
import com.badlogic.gdx.graphics.g3d.ModelInstance
import com.badlogic.gdx.math.Matrix4
import com.badlogic.gdx.math.Vector3

class MovingObject : GameEntity {

    val velocity = Vector3()
    val acceleration = Vector3()
    val friction = Vector3()
    var mass = 1f
    var coeff = 0.01f

    constructor(model: Model, x: Float, y: Float, z: Float) : super(model, x, y, z) {
        init()
    }

    constructor(model: Model, transform: Matrix4) : super(model, transform) {
        init()
    }

    constructor(modelInstance: ModelInstance) : super(modelInstance) {
        init()
    }

    private fun init() {
        // Copies the starting matrix into the fields; without this the first update would reset
        // the entity to the origin.
        transform.getTranslation(location)
        transform.getRotation(rotation)
        transform.getScale(scale)
    }

    fun applyForce(force: Vector3) {
        // Example: a force of 2 on mass 4 adds 0.5; the copy into tempV leaves the caller's vector
        // unchanged.
        acceleration.add(tempV.set(force).scl(1f / mass))
    }

    override fun update(dT: Float) {
        // Friction has fixed size coeff against the velocity; at zero velocity nor leaves it zero.
        friction.set(velocity).scl(-1f).nor().scl(coeff)
        applyForce(friction)
        velocity.add(acceleration)
        location.add(tempV.set(velocity).scl(dT))
        super.update(dT)
        acceleration.setZero()
    }

}
