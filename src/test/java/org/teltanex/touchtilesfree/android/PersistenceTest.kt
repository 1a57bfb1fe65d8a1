/*
 * Writes a theme with the square sharp shape as JSON under PREF_NAME in the app's files dir before
 * any wallpaper starts. It then checks that the built tile's bounds are as high as they are wide.
 * Only a wallpaper that read the file at startup can pass this.
 */
package org.teltanex.touchtilesfree.android

import com.badlogic.gdx.math.collision.BoundingBox
import com.badlogic.gdx.utils.Json
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.teltanex.touchtilesfree.android.graphics.Constants
import org.teltanex.touchtilesfree.android.graphics.WallpaperTheme
import java.io.File

/** In a JVM of its own (see pom.xml), as after a restart of the app's process. */
@RunWith(RobolectricTestRunner::class)
class PersistenceTest {
    @Test
    fun theSavedThemeDecidesTheGridTheWallpaperBuilds() {
        val saved = WallpaperTheme().apply { modelType = WallpaperTheme.MODEL_SQUARE_SHARP }
        // The file must exist before HomeScreen creates the engine.
        File(RuntimeEnvironment.getApplication().filesDir, Constants.PREF_NAME).writeText(Json().toJson(saved))
        val home = Hosts.HomeScreen()
        val tiles = home.builtTiles()
        val bounds = tiles[0].modelInstance.calculateBoundingBox(BoundingBox())
        assertEquals(bounds.width, bounds.height, 0f)
        home.stop()
    }
}
