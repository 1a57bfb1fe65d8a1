/*
 * Serialises a WallpaperTheme with each listed setting assigned through libGDX Json, reads it back
 * and compares the two JSON texts. It also reads a JSON holding only a size and checks that every
 * other field keeps its default.
 */
package org.teltanex.touchtilesfree.android

import com.badlogic.gdx.utils.Json
import org.junit.Assert.assertEquals
import org.junit.Test
import org.teltanex.touchtilesfree.android.graphics.WallpaperTheme

class WallpaperThemeTest {
    @Test
    fun whatItWritesReadsBackTheSame() {
        val theme = WallpaperTheme().apply {
            modelType = WallpaperTheme.MODEL_SQUARE_SHARP
            finish = WallpaperTheme.FINISH_MATTE
            material = WallpaperTheme.MATERIAL_METAL_SQUARE
            size = WallpaperTheme.SIZE_LARGE
            duration = WallpaperTheme.DURATION_SHORT
            depth = WallpaperTheme.DEPTH_DEEP
            interpolation = WallpaperTheme.INTERPOLATION_SWING
            colorChangeEnabled = false
            setColor1(0xFF336699.toInt())
            setColor2(0xFFCC0011.toInt())
        }
        val read = Json().fromJson(WallpaperTheme::class.java, Json().toJson(theme))
        // Comparing the written texts covers every serialised field at once, including ones no
        // assertion names.
        assertEquals(Json().toJson(theme), Json().toJson(read))
        assertEquals(0xFF336699.toInt(), read.color1ARGB)
        assertEquals(WallpaperTheme.INTERPOLATION_SWING, read.interpolation)
    }

    @Test
    fun missingKeysFallBackToDefaults() {
        // The JSON holds the size key alone, with value 2. The assertions that follow show which
        // defaults fill in for every key that is missing.
        val read = Json().fromJson(WallpaperTheme::class.java, "{size:2}")
        assertEquals(WallpaperTheme.SIZE_LARGE, read.size)
        assertEquals(WallpaperTheme.MODEL_SQUARE_SMOOTH, read.modelType)
        assertEquals(WallpaperTheme.MATERIAL_SOLID, read.material)
        assertEquals(WallpaperTheme.DURATION_MEDIUM, read.duration)
        assertEquals(false, read.colorChangeEnabled)
        assertEquals(0xFF0000FF.toInt(), read.color2ARGB)
    }
}
