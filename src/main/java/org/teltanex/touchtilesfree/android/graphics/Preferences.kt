/*
 * Process-wide holder of the current wallpaper theme, read from and written to a JSON file with
 * libGDX's Json. The single instance is created lazily. After one successful read, later loads
 * return at once. saveToFile always rewrites the file from the theme held in memory.
 */
package org.teltanex.touchtilesfree.android.graphics

import com.badlogic.gdx.utils.Json
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.File
import java.io.FileReader
import java.io.FileWriter
import java.io.IOException

class Preferences private constructor() {
    var isLoaded = false
        private set
    var theme: WallpaperTheme = WallpaperTheme()

    suspend fun loadFromFile(file: File) {
        if (isLoaded) return
        var bufReader: BufferedReader? = null
        try {
            bufReader = BufferedReader(FileReader(file))
            val json = Json()
            // A null result keeps the current theme. isLoaded is set only when no IOException
            // occurs, so a missing file leaves it false and a later call tries again.
            theme = json.fromJson(WallpaperTheme::class.java, bufReader) ?: theme
            isLoaded = true
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            try {
                bufReader?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

    suspend fun saveToFile(file: File) {
        var bufWriter: BufferedWriter? = null
        try {
            bufWriter = BufferedWriter(FileWriter(file))
            val json = Json()
            json.setWriter(bufWriter)
            json.writeValue(theme, WallpaperTheme::class.java)
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            try {
                bufWriter?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

    companion object {
        val instance: Preferences by lazy { Preferences() }
    }
}
