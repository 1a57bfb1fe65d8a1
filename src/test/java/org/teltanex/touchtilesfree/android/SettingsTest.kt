/*
 * Each test gets a new WallpaperTheme installed in Preferences and a started MainActivity with its
 * preview surface; @After pauses, stops and destroys it. The tests click settings rows, choose
 * items in the dialogs those rows open and touch the colour picker. They check the row texts, the
 * shared theme, the file written on pause and the preview's tile shape.
 */
package org.teltanex.touchtilesfree.android

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.badlogic.gdx.math.collision.BoundingBox
import com.badlogic.gdx.utils.Json
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.teltanex.touchtilesfree.android.Hosts.waitFor
import org.teltanex.touchtilesfree.android.graphics.Constants
import org.teltanex.touchtilesfree.android.graphics.Preferences
import org.teltanex.touchtilesfree.android.graphics.WallpaperTheme
import org.teltanex.touchtilesfree.android.views.ColorPickerView
import java.io.File

/** The settings screen and its live preview, as MainActivity shows them. */
@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    /**
     * Fields initialise in order, so the theme is installed before the activity starts, and the
     * activity and preview read this instance. JUnit makes a new instance for each test, so each
     * test gets both anew.
     */
    private val theme = WallpaperTheme().also { Preferences.instance.theme = it }
    private val controller = Hosts.startMainActivity()
    private val activity = controller.get()

    @After
    fun stop() {
        controller.pause().stop().destroy()
    }

    private fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()

    private fun colorOf(view: View) = (view.background as ColorDrawable).color

    /** Taps a settings row and picks an item of the list it opens. */
    private fun pick(row: Int, item: Int) {
        // The wait lets the dialog show. The list item is then clicked with the adapter's own view
        // for that position.
        activity.findViewById<View>(row).performClick()
        waitFor(100)
        val list = (ShadowDialog.getLatestDialog() as AlertDialog).listView
        // The item index is used as the list position, so the tests rely on each dialog listing
        // its options in the order of the theme's constants.
        list.performItemClick(list.adapter.getView(item, null, list), item, list.adapter.getItemId(item))
        waitFor(100)
    }

    @Test
    fun pickingAnItemChangesTheRowAndTheThemeAndPauseSavesIt() {
        waitFor(100)
        // This is the default theme's size before any pick.
        assertEquals("medium", text(R.id.sizeText))
        pick(R.id.sizeLayout, WallpaperTheme.SIZE_LARGE)
        assertEquals("large", text(R.id.sizeText))
        assertEquals(WallpaperTheme.SIZE_LARGE, theme.size)
        // Picking an item both applies it and closes the list dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)

        // Pausing is what writes the theme file. It is read back here with the same Json class.
        controller.pause()
        val saved = Json().fromJson(WallpaperTheme::class.java, File(activity.filesDir, Constants.PREF_NAME).readText())
        assertEquals(WallpaperTheme.SIZE_LARGE, saved.size)
        // Resuming lets the @After sequence of pause, stop and destroy start from the resumed
        // state.
        controller.resume()
    }

    @Test
    fun aTouchOnThePickerColoursTheRowAndTheThemeAndATapOutsideClosesIt() {
        waitFor(100)
        activity.findViewById<View>(R.id.mainColorTouchArea).performClick()
        waitFor(100)
        val dialog = ShadowDialog.getLatestDialog()
        val picker = dialog.findViewById<ColorPickerView>(R.id.colorPicker)
        assertTrue(picker.width > 0)
        // The left edge at mid height is the full hue 0: red.
        val now = SystemClock.uptimeMillis()
        // At x = 0 the hue is 360·0/width = 0. At y = height/2, colorAt takes its lower branch
        // with t = 0, which gives the pure hue itself.
        picker.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0f, picker.height / 2f, 0))
        // The picker's listener has to reach three places: the dialog's preview swatch, the main
        // colour row and the theme's first colour.
        assertEquals(Color.RED, colorOf(dialog.findViewById(R.id.colorPreview)))
        assertEquals(Color.RED, colorOf(activity.findViewById(R.id.mainColorView)))
        assertEquals(Color.RED, theme.color1ARGB)

        dialog.findViewById<View>(R.id.dismissTouchArea).performClick()
        waitFor(100)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun thePreviewDrawsAShapePickedWhileItRuns() {
        // This stays null until the preview's world has an entity, so callers wait on it first.
        fun tileBounds() = Hosts.onGlThread {
            Hosts.previewScreen(activity)?.world?.entities?.firstOrNull()?.modelInstance?.calculateBoundingBox(BoundingBox())
        }
        assertTrue(waitFor { tileBounds() != null })
        // The default theme's tile is not square: its height is 0.866 of its width.
        assertEquals(0.866f, tileBounds()!!.height / tileBounds()!!.width, 0.01f)
        pick(R.id.shapeLayout, WallpaperTheme.MODEL_SQUARE_SHARP)
        // The running preview must rebuild with the new shape on its GL thread. That happens
        // asynchronously, hence the wait until the sides match.
        assertTrue(waitFor { tileBounds()!!.height == tileBounds()!!.width })
    }
}
