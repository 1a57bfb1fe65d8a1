// Stand-in for the home screen, for tests and the launcher only: Robolectric hosts no wallpaper
// engine, and WallpaperService.Engine.isPreview() reads a field that only the home screen's attach
// sets. This shadow answers that the engine runs on the home screen, not in a preview. The rest
// of the home screen's part (onCreate, the surface callbacks, visibility, touches and offsets) is
// played by whoever drives the engine.
package org.teltanex.touchtilesfree.android.stubs

import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@Implements(className = "android.service.wallpaper.WallpaperService\$Engine")
class ShadowWallpaperEngine {
    @Implementation
    fun isPreview(): Boolean = false
}
