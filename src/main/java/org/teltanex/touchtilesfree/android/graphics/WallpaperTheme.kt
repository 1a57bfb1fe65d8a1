/*
 * Holds a set of appearance settings as small integer codes from the companion constants, plus two
 * mutable colors and a color-change flag, and serializes them with libGDX Json. write stores both
 * colors as packed ARGB ints and every other setting as its raw code under a fixed key. read
 * restores them, sending the colors through setColor1 and setColor2. Each code also indexes the
 * matching names array in the companion, so a code and its array must stay in step.
 */
package org.teltanex.touchtilesfree.android.graphics

import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.utils.Json
import com.badlogic.gdx.utils.JsonValue

class WallpaperTheme : Json.Serializable {
    var modelType = MODEL_HEXAGON_SMOOTH
    var finish = FINISH_GLOSS
    var material = MATERIAL_CARBON_FIBER
    var size = SIZE_MEDIUM
    var duration = DURATION_MEDIUM
    var depth = DEPTH_MEDIUM
    var interpolation = INTERPOLATION_SMOOTH
    /**
     * Copied so that later set calls on this instance do not change the shared DARK_GRAY constant.
     */
    val color1: Color = Color.DARK_GRAY.cpy()
    val color2 = Color(0x10D8FAFF)
    var colorChangeEnabled = true

    /**
     * Packs the color with alpha in the top byte via Color.argb8888, and write stores this packed
     * value.
     */
    val color1ARGB: Int
        get() = Color.argb8888(color1)
    val color2ARGB: Int
        get() = Color.argb8888(color2)

    /**
     * Takes only the low 24 bits as RGB and forces alpha to 1, so any alpha byte in the input is
     * dropped; for example 0xFF8000 gives r = 1, g = 128/255 ≈ 0.502, b = 0.
     */
    fun setColor1(color: Int) {
        val r = (color shr 16 and 0xFF) / 255f
        val g = (color shr 8 and 0xFF) / 255f
        val b = (color and 0xFF) / 255f
        color1.set(r, g, b, 1f)
    }

    /**
     * Same unpacking as setColor1, applied to color2.
     */
    fun setColor2(color: Int) {
        val r = (color shr 16 and 0xFF) / 255f
        val g = (color shr 8 and 0xFF) / 255f
        val b = (color and 0xFF) / 255f
        color2.set(r, g, b, 1f)
    }

    override fun write(json: Json) {
        json.writeValue(KEY_COLOR_1, color1ARGB)
        json.writeValue(KEY_COLOR_2, color2ARGB)
        json.writeValue(KEY_COLOR_CHANGE_ENABLED, colorChangeEnabled)
        json.writeValue(KEY_DURATION, duration)
        json.writeValue(KEY_DEPTH, depth)
        json.writeValue(KEY_FINISH, finish)
        json.writeValue(KEY_MATERIAL, material)
        json.writeValue(KEY_MODEL_TYPE, modelType)
        json.writeValue(KEY_SIZE, size)
        json.writeValue(KEY_INTERPOLATION, interpolation)
    }

    /**
     * A missing key falls back to the default passed in that call.
     */
    override fun read(json: Json, jsonData: JsonValue) {
        // These fallbacks differ from the field initializers for color2, colorChangeEnabled,
        // material and modelType. A document lacking those keys therefore yields blue, false,
        // MATERIAL_SOLID and MODEL_SQUARE_SMOOTH rather than the values a fresh instance starts
        // with.
        setColor1(json.readValue(KEY_COLOR_1, Int::class.javaPrimitiveType, Color.argb8888(Color.DARK_GRAY), jsonData))
        setColor2(json.readValue(KEY_COLOR_2, Int::class.javaPrimitiveType, Color.argb8888(Color.BLUE), jsonData))
        colorChangeEnabled = json.readValue(KEY_COLOR_CHANGE_ENABLED, Boolean::class.javaPrimitiveType, false, jsonData)
        duration = json.readValue(KEY_DURATION, Int::class.javaPrimitiveType, DURATION_MEDIUM, jsonData)
        depth = json.readValue(KEY_DEPTH, Int::class.javaPrimitiveType, DEPTH_MEDIUM, jsonData)
        finish = json.readValue(KEY_FINISH, Int::class.javaPrimitiveType, FINISH_GLOSS, jsonData)
        material = json.readValue(KEY_MATERIAL, Int::class.javaPrimitiveType, MATERIAL_SOLID, jsonData)
        modelType = json.readValue(KEY_MODEL_TYPE, Int::class.javaPrimitiveType, MODEL_SQUARE_SMOOTH, jsonData)
        size = json.readValue(KEY_SIZE, Int::class.javaPrimitiveType, SIZE_MEDIUM, jsonData)
        interpolation = json.readValue(KEY_INTERPOLATION, Int::class.javaPrimitiveType, INTERPOLATION_SMOOTH, jsonData)
    }

    fun notifyChangeHandled() {}

    companion object {
        const val SIZE_SMALL = 0
        const val SIZE_MEDIUM = 1
        const val SIZE_LARGE = 2
        /**
         * Indexed by the SIZE_ codes, so SIZE_NAMES[SIZE_LARGE] is "large".
         */
        val SIZE_NAMES = arrayOf("small", "medium", "large")
        const val MODEL_SQUARE_SHARP = 0
        const val MODEL_SQUARE_SMOOTH = 1
        const val MODEL_HEXAGON_SHARP = 2
        const val MODEL_HEXAGON_SMOOTH = 3
        /**
         * Indexed by the MODEL_ codes, so MODEL_HEXAGON_SMOOTH (3) maps to "smooth hexagon".
         */
        val SHAPE_NAMES = arrayOf("beveled square", "smooth square", "beveled hexagon", "smooth hexagon")
        const val FINISH_MATTE = 0
        const val FINISH_GLOSS = 1
        val FINISH_NAMES = arrayOf("matte", "gloss")
        const val MATERIAL_SOLID = 0
        const val MATERIAL_CARBON_FIBER = 1
        const val MATERIAL_METAL_SQUARE = 2
        val MATERIAL_NAMES = arrayOf("solid", "carbon fiber", "metal box")
        const val DURATION_SHORT = 0
        const val DURATION_MEDIUM = 1
        const val DURATION_LONG = 2
        val DURATION_NAMES = arrayOf("short", "medium", "long")
        const val DEPTH_SHALLOW = 0
        const val DEPTH_MEDIUM = 1
        const val DEPTH_DEEP = 2
        val DEPTH_NAMES = arrayOf("shallow", "medium", "deep")
        const val INTERPOLATION_LINEAR = 0
        const val INTERPOLATION_SMOOTH = 1
        const val INTERPOLATION_SINE = 2
        const val INTERPOLATION_ELASTIC = 3
        const val INTERPOLATION_SWING = 4
        val INTERPOLATION_NAMES = arrayOf("linear", "smooth", "sine", "elastic", "swing")
        /**
         * JSON field names shared by write and read; if one is renamed, data stored under the old
         * name is read back as the fallback.
         */
        private const val KEY_COLOR_1 = "color1"
        private const val KEY_COLOR_2 = "color2"
        private const val KEY_COLOR_CHANGE_ENABLED = "colorChangeEnabled"
        private const val KEY_DURATION = "duration"
        private const val KEY_DEPTH = "depth"
        private const val KEY_FINISH = "finish"
        private const val KEY_MATERIAL = "material"
        private const val KEY_MODEL_TYPE = "modelType"
        private const val KEY_SIZE = "size"
        private const val KEY_INTERPOLATION = "interpolation"
    }
}
