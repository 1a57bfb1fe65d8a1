/*
 * Embeds a MyWallpaper scene inside an ordinary fragment through libGDX. onCreateView creates a
 * new MyWallpaper each time the view is built and returns the view from initializeForView, which
 * renders that instance.
 */
package org.teltanex.touchtilesfree.android

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.badlogic.gdx.backends.android.AndroidFragmentApplication
import org.teltanex.touchtilesfree.android.graphics.MyWallpaper

class PreviewFragment : AndroidFragmentApplication() {

    companion object {
        fun newInstance(): PreviewFragment {
            return PreviewFragment()
        }
    }

    private lateinit var wallpaperAdapter: MyWallpaper

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        wallpaperAdapter = MyWallpaper()
        return initializeForView(wallpaperAdapter)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }
}
