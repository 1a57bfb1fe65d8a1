/*
 * Runs the tiles scene as a libGDX live wallpaper. onCreateApplication turns off the accelerometer
 * and wakelock and asks for touch events. It then starts WallpaperListener, which is a MyWallpaper
 * that also receives the wallpaper system's callbacks. Of those callbacks, only home screen offset
 * changes are acted on, and only while the current screen is a TilesWallpaper.
 */
package org.teltanex.touchtilesfree.android

import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration
import com.badlogic.gdx.backends.android.AndroidLiveWallpaperService
import com.badlogic.gdx.backends.android.AndroidWallpaperListener
import org.teltanex.touchtilesfree.android.graphics.MyWallpaper
import org.teltanex.touchtilesfree.android.graphics.TilesWallpaper

class MyWallpaperService : AndroidLiveWallpaperService() {

    override fun onCreateApplication() {
        super.onCreateApplication()
        val config = AndroidApplicationConfiguration()
        config.useAccelerometer = false
        config.useWakelock = false
        config.getTouchEventsForLiveWallpaper = true
        initialize(WallpaperListener(), config)
    }

    class WallpaperListener : MyWallpaper(), AndroidWallpaperListener {
        private var offset = 0f
        private var camOffset = 0f

        override fun offsetChange(xOffset: Float, yOffset: Float, xOffsetStep: Float, yOffsetStep: Float, xPixelOffset: Int, yPixelOffset: Int) {
            // Forward the home screen scroll position to the tiles scene
            val s = screen
            if (s is TilesWallpaper) {
                // Only the horizontal offset is passed on. It runs from 0 at the leftmost home
                // screen page to 1 at the rightmost.
                s.setOffset(xOffset)
            }
        }

        override fun previewStateChange(isPreview: Boolean) {
        }

        override fun iconDropped(x: Int, y: Int) {
        }
    }
}
