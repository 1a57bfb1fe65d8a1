/*
 * Advances visible entities by the time step; hidden ones keep their last transform.
 */
package org.teltanex.touchtilesfree.android.graphics.gameobjects

class GameWorld : BaseWorld<GameEntity>() {

    fun update(dT: Float) {
        for (entity in entities) {
            if (entity.isVisible)
                entity.update(dT)
        }
    }
}
