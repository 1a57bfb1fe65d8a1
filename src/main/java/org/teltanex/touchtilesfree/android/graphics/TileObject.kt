/*
 * Models a tile that sinks along negative z when touched and rises back after a rest. Each update
 * moves a phase t from 0 to 1 while pressed. It holds t for `duration` seconds, then eases it back
 * to 0. The interpolated t places the tile between its resting point and a point `depth` below it.
 * When colorChangeEnabled is set, t also blends the tile's color from color1 to color2. Ray tests
 * use the resting position, and the material setters edit only the first material.
 */
package org.teltanex.touchtilesfree.android.graphics

import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.graphics.g3d.Model
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute
import com.badlogic.gdx.graphics.g3d.attributes.FloatAttribute
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute
import com.badlogic.gdx.math.Interpolation
import com.badlogic.gdx.math.Intersector
import com.badlogic.gdx.math.Vector3
import com.badlogic.gdx.math.collision.Ray

import org.teltanex.touchtilesfree.android.graphics.gameobjects.GameEntity

class TileObject(model: Model, start: Vector3) : GameEntity(model, start.x, start.y, start.z) {
    private var t = 0f
    private val shininess: FloatAttribute = FloatAttribute.createShininess(32f)
    private val specular: ColorAttribute = ColorAttribute.createSpecular(Color.LIGHT_GRAY)
    private val startPosition = Vector3()
    private val endPosition = Vector3()
    var duration = 3f
    var depth = 1f
    private val color1 = Color()
    private val color2 = Color()
    var colorChangeEnabled = false
    var interpolation: Interpolation = Interpolation.smoother
    private var pressed = false
    private var pausedDuration = 0f

    private fun initColors(color1: Color, color2: Color) {
        this.color1.set(color1)
        this.color2.set(color2)
    }

    override fun update(dT: Float) {
        super.update(dT)
        // Pressed tiles sink in; after `duration` seconds of rest they rise back.
        if (pressed) {
            // Each frame adds dT / 0.25, so t reaches 1 after a quarter second of presses; at 60
            // fps that is about 0.067 per frame.
            t += dT / DURATION_MOVING
            if (t > 1) {
                pressed = false
                // Clamping t and zeroing the rest timer starts the hold at full depth.
                t = 1f
                pausedDuration = 0f
            }
        } else {
            pausedDuration += dT
            if (pausedDuration > duration) {
                // Pinning the timer just past `duration` stops it from growing, while each later
                // frame still keeps lowering t until it reaches 0.
                pausedDuration = duration + 1
                t = Math.max(0.0f, t - dT / DURATION_MOVING)
            }
        }
        if (colorChangeEnabled) {
            // tempColor is one scratch color shared by every tile and is read only within this
            // call.
            tempColor.set(color1).lerp(color2, interpolation.apply(t))
            (modelInstance.materials[0].get(ColorAttribute.Diffuse) as ColorAttribute).color.set(tempColor)
            (modelInstance.materials[0].get(ColorAttribute.Ambient) as ColorAttribute).color.set(tempColor)
        } else {
            (modelInstance.materials[0].get(ColorAttribute.Diffuse) as ColorAttribute).color.set(color1)
            (modelInstance.materials[0].get(ColorAttribute.Ambient) as ColorAttribute).color.set(color1)
        }
        // The end point is rebuilt every frame, so a change to depth shows at once.
        endPosition.set(startPosition).add(0f, 0f, -depth)
        position.set(startPosition).lerp(endPosition, interpolation.apply(t))
        transform.setTranslation(position)
    }

    fun applyTouch() {
        pressed = true
    }

    override fun intersectBoundsDistance(ray: Ray): Float {
        // A hit returns the box center's projection onto the ray direction, and a miss returns -1.
        // This overwrites position with the resting center until the next update.
        return if (Intersector.intersectRayBoundsFast(
                        ray,
                        position.set(startPosition).add(center),
                        dimensions)) Vector3.dot(
                position.x - ray.origin.x, position.y - ray.origin.y, position.z - ray.origin.z,
                ray.direction.x, ray.direction.y, ray.direction.z) else -1f
    }

    fun setColor1(c: Color) {
        color1.set(c)
    }

    fun setColor2(c: Color) {
        color2.set(c)
    }

    fun setTexture(texture: Texture?) {
        if (texture != null) {
            val attribute = TextureAttribute.createDiffuse(texture)
            modelInstance.materials[0].set(attribute)
        } else {
            removeMaterialAttribute(TextureAttribute.Diffuse)
        }
    }

    fun setSpecularEnabled(enabled: Boolean) {
        if (enabled)
            modelInstance.materials[0].set(specular, shininess)
        else {
            removeMaterialAttribute(ColorAttribute.Specular)
            removeMaterialAttribute(FloatAttribute.Shininess)
        }
    }

    private fun removeMaterialAttribute(mask: Long) {
        // The has check skips removal when the attribute is absent.
        if (modelInstance.materials[0].has(mask)) modelInstance.materials[0].remove(mask)
    }

    init {
        // Captures the transform's translation at construction as the resting point that all later
        // motion starts from.
        transform.getTranslation(position)
        startPosition.set(position)
    }

    companion object {
        const val DURATION_MOVING = 0.25f
        private val tempColor = Color()
    }
}
