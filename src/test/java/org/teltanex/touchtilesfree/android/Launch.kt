/*
 * Starts MainActivity the way a launcher does, then prints the settings rows, the preview's entity
 * count and a PNG of the window. Next it closes the activity and runs the wallpaper in a
 * HomeScreen host: one touch, how far the touched tile sank and came back, and the camera's x at
 * three page offsets. Native graphics mode lets the decor view draw real pixels into a Bitmap.
 */
package org.teltanex.touchtilesfree.android

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.MotionEvent
import android.widget.TextView
import com.badlogic.gdx.math.Vector3
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.teltanex.touchtilesfree.android.Hosts.waitFor
import org.teltanex.touchtilesfree.android.graphics.TileObject
import java.io.File

/**
 * The app's start, run by the README's start command; not a test. It starts MainActivity as the
 * launcher would and the wallpaper as the home screen would, and prints what they show.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
class Launch {
    @Test
    fun launch() {
        val controller = Hosts.startMainActivity()
        val activity = controller.get()
        // This gives the main looper and the preview's GL thread time to inflate the rows and
        // build the preview grid before anything is read.
        waitFor(3000)
        println("== Settings screen")
        val rows = mapOf("Size" to R.id.sizeText, "Shape" to R.id.shapeText, "Finish" to R.id.finishText,
                "Material" to R.id.materialText, "Duration" to R.id.durationText, "Touch depth" to R.id.depthText,
                "Interpolation" to R.id.interpolationText)
        for ((label, id) in rows) println("$label: ${activity.findViewById<TextView>(id).text}")
        // The world is read on the GL thread, because that thread builds and changes it.
        println("Preview tiles: ${Hosts.onGlThread { Hosts.previewScreen(activity)?.world?.entities?.size }}")
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // The path is relative to the working directory the run starts in.
        val png = File("target/launch-settings.png")
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: ${png.absolutePath}")
        // The activity and its preview are closed before the home-screen host starts its own
        // engine.
        controller.pause().stop().destroy()

        println("== Wallpaper on the home screen (1080x1920)")
        val home = Hosts.HomeScreen()
        val tiles = home.builtTiles()
        println("Tiles: ${tiles.size}")
        fun z(tile: TileObject) = tile.transform.getTranslation(Vector3()).z
        // Start depths are taken before the touch. drop() then gives the largest sink among all
        // tiles, so the code never has to know which tile is under the finger.
        val startZ = tiles.map { z(it) }
        fun drop() = tiles.indices.maxOf { startZ[it] - z(tiles[it]) }
        // This is the centre of the 1080x1920 surface.
        home.touch(MotionEvent.ACTION_DOWN, 540f to 960f)
        waitFor(500)
        home.touch(MotionEvent.ACTION_UP, 540f to 960f)
        val sank = drop()
        println("Touched tile sank by: ${"%.2f".format(sank)}")
        waitFor(4000)
        // Subtracting the later drop from the first sink means a full return prints the sink's
        // value again, and no return prints 0.
        println("After the theme's duration it came back by: ${"%.2f".format(sank - drop())}")
        for (offset in listOf(0f, 0.5f, 1f)) {
            // The x offsets 0, 0.5 and 1, with a step of 0.25, stand for the first, middle and
            // last of five home pages.
            home.engine.onOffsetsChanged(offset, 0f, 0.25f, 0f, 0, 0)
            val x = Hosts.onGlThread { home.screen!!.camera.position.x }
            println("Offset $offset: camera x = ${"%.2f".format(x)}")
        }
        home.stop()
    }
}
