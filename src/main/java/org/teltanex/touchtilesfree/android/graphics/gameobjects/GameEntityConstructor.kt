/*
 * Builds GameEntity instances from one model, placed either at a point or by a matrix; init stores
 * the model so each construct call can rely on it.
 */
package org.teltanex.touchtilesfree.android.graphics.gameobjects

import com.badlogic.gdx.graphics.g3d.Model
import com.badlogic.gdx.math.Matrix4

class GameEntityConstructor(model: Model) : BaseWorld.Constructor<GameEntity>() {

    init {
        this.model = model
    }

    override fun construct(x: Float, y: Float, z: Float): GameEntity {
        // Throws if model is null; init sets model from the constructor.
        return GameEntity(model!!, x, y, z)
    }

    override fun construct(transform: Matrix4): GameEntity {
        return GameEntity(model!!, transform)
    }

    override fun dispose() {

    }
}
