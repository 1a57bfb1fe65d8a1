/*
 * Holds the selected wallpaper theme as observable LiveData, created on first access and kept
 * across configuration changes.
 */
package org.teltanex.touchtilesfree.android

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import org.teltanex.touchtilesfree.android.graphics.WallpaperTheme

class MainViewModel : ViewModel() {
    val wallpaperTheme by lazy { MutableLiveData<WallpaperTheme>() }
}
