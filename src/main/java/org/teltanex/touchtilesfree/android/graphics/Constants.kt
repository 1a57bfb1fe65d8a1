/*
 * Holds the preference file name, the keys for stored settings, and a shared lock object.
 */
package org.teltanex.touchtilesfree.android.graphics

object Constants {
    val PREF_NAME = "tilelivewallpaper.prefs"
    val KEY_THEME_ID = "themeID"
    val KEY_THEME = "theme"
    val KEY_SIZE = "size"
    val KEY_DURATION = "duration"
    val sDataLock = Any()
}
