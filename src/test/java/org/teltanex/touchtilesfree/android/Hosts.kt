package org.teltanex.touchtilesfree.android

import android.graphics.PixelFormat
import android.opengl.GLSurfaceView
import android.os.Looper
import android.os.SystemClock
import android.service.wallpaper.WallpaperService
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import com.badlogic.gdx.Gdx
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.teltanex.touchtilesfree.android.graphics.MyWallpaper
import org.teltanex.touchtilesfree.android.graphics.TileObject
import org.teltanex.touchtilesfree.android.graphics.TilesWallpaper
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit

/** What Android's launcher, window system and home screen do for the app, for tests and the launcher. */
object Hosts {
    /** Runs the main looper while the GL thread works, until the condition holds or the time is up. */
    fun waitFor(millis: Long = 10000, condition: () -> Boolean = { false }): Boolean {
        val end = System.currentTimeMillis() + millis
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return true
            Thread.sleep(10)
        }
        return condition()
    }

    /** Runs the block between two frames on the GL thread, which builds and changes the tiles. */
    fun <T> onGlThread(block: () -> T): T {
        val result = CompletableFuture<Result<T>>()
        Gdx.app.postRunnable { result.complete(runCatching(block)) }
        waitFor { result.isDone }
        return result.get(1, TimeUnit.SECONDS).getOrThrow()
    }

    /** Starts MainActivity as the launcher does, and gives the preview its surface as the window system does. */
    fun startMainActivity(width: Int = 1080, height: Int = 800): ActivityController<MainActivity> {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val preview = findGl(controller.get().findViewById(R.id.previewContainer))!!
        preview.surfaceCreated(preview.holder)
        preview.surfaceChanged(preview.holder, PixelFormat.RGBA_8888, width, height)
        return controller
    }

    fun previewScreen(activity: MainActivity): TilesWallpaper? {
        val fragment = activity.supportFragmentManager.findFragmentById(R.id.previewContainer) as PreviewFragment
        return (fragment.applicationListener as MyWallpaper).screen as? TilesWallpaper
    }

    private fun findGl(view: View): GLSurfaceView? = when (view) {
        is GLSurfaceView -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findGl(view.getChildAt(it)) }
        else -> null
    }

    /** The home screen: creates the service's engine, gives it a surface and shows it. */
    class HomeScreen(width: Int = 1080, height: Int = 1920) {
        val service: MyWallpaperService = Robolectric.setupService(MyWallpaperService::class.java)
        val engine: WallpaperService.Engine = service.onCreateEngine()
        val listener: MyWallpaper

        init {
            engine.onCreate(engine.surfaceHolder)
            engine.onSurfaceCreated(engine.surfaceHolder)
            engine.onSurfaceChanged(engine.surfaceHolder, PixelFormat.RGBA_8888, width, height)
            engine.onVisibilityChanged(true)
            listener = Gdx.app.applicationListener as MyWallpaper
        }

        val screen: TilesWallpaper?
            get() = listener.screen as? TilesWallpaper

        val tiles: List<TileObject>
            get() = onGlThread { screen?.world?.entities?.filterIsInstance<TileObject>() ?: emptyList() }

        /** Waits until the GL thread has built the grid, and gives its tiles. */
        fun builtTiles(): List<TileObject> {
            waitFor { tiles.isNotEmpty() }
            waitFor(500)
            return tiles
        }

        /** A finger goes down (ACTION_DOWN, or ACTION_POINTER_DOWN for the second) at the given points. */
        fun touch(action: Int, vararg points: Pair<Float, Float>) {
            val now = SystemClock.uptimeMillis()
            val properties = Array(points.size) { MotionEvent.PointerProperties().apply { id = it } }
            val coords = Array(points.size) { MotionEvent.PointerCoords().apply { x = points[it].first; y = points[it].second } }
            val index = points.size - 1
            val masked = if (action == MotionEvent.ACTION_POINTER_DOWN || action == MotionEvent.ACTION_POINTER_UP)
                action or (index shl MotionEvent.ACTION_POINTER_INDEX_SHIFT) else action
            engine.onTouchEvent(MotionEvent.obtain(now, now, masked, points.size, properties, coords, 0, 0, 1f, 1f, 0, 0, 0, 0))
        }

        fun stop() {
            engine.onVisibilityChanged(false)
            engine.onSurfaceDestroyed(engine.surfaceHolder)
            engine.onDestroy()
            service.onDestroy()
        }
    }
}
