/*
 * Keeps position, orientation and scale as separate fields and rebuilds the transform from them in
 * update, so callers edit these fields rather than the matrix itself.
 */
package org.teltanex.touchtilesfree.android.graphics.gameobjects

import com.badlogic.gdx.graphics.g3d.Model
import com.badlogic.gdx.graphics.g3d.ModelInstance
import com.badlogic.gdx.math.Matrix4
import com.badlogic.gdx.math.Quaternion
import com.badlogic.gdx.math.Vector3

open class GameEntity : BaseEntity {

    val location = Vector3()
    val rotation = Quaternion().idt()
    val scale = Vector3(1f, 1f, 1f)

    constructor(model: Model, x: Float, y: Float, z: Float) : super(ModelInstance(model, x, y, z))

    constructor(model: Model, transform: Matrix4) : super(ModelInstance(model, transform))

    constructor(modelInstance: ModelInstance) : super(modelInstance)

    open fun update(dT: Float) {
        // Starting from identity discards any direct matrix edits, and the order translate,
        // rotate, scale means scaling and rotation happen about the entity's own origin.
        transform.idt().translate(location).rotate(rotation).scale(scale.x, scale.y, scale.z)
    }

    override fun dispose() {

    }

    companion object {
        @JvmStatic
        protected val tempV = Vector3()
    }
}
