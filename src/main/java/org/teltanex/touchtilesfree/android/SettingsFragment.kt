/*
 * Shows and edits the wallpaper theme held in `Preferences.instance.theme`. On resume it loads
 * preferences from a local file and posts the theme to the view model's LiveData, whose observer
 * fills the labels and color swatches. Each setting row opens a single-choice dialog, and each
 * swatch opens a child color picker whose result arrives in `onColorSelected`. Both write straight
 * into the shared theme object and update the screen directly, without going through LiveData.
 * Nothing reaches disk until `onPause` saves the same file, and `viewModel` must be assigned in
 * `onActivityCreated` before `onResume` reads it.
 */
package org.teltanex.touchtilesfree.android

import android.content.DialogInterface
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.utils.Json

import kotlinx.coroutines.runBlocking

import org.teltanex.touchtilesfree.android.graphics.Constants
import org.teltanex.touchtilesfree.android.graphics.Preferences
import org.teltanex.touchtilesfree.android.graphics.WallpaperTheme

class SettingsFragment : Fragment(), ColorFragment.OnColorSelectedListener {
    /**
     * Assigned in onActivityCreated and read in onResume, so this relies on the fragment lifecycle
     * running onActivityCreated first; touching it earlier throws for an uninitialized lateinit.
     */
    private lateinit var viewModel: MainViewModel
    // Which color the next color picker result applies to
    private var colorMode = -1
    /**
     * Local copies of the two ARGB colors, passed to the picker as its starting color; they keep
     * -1 until update first runs.
     */
    private var colorMain = -1
    private var colorTouched = -1

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_settings, container, false)
        // A picker still open when the activity was recreated reports to this new fragment.
        savedInstanceState?.let { colorMode = it.getInt(KEY_COLOR_MODE) }
        // colorMode is set before the picker is shown, so onColorSelected knows which swatch and
        // theme color the result belongs to.
        view.findViewById<View>(R.id.mainColorTouchArea).setOnClickListener {
            colorMode = MODE_MAIN_COLOR
            ColorFragment.newInstance(colorMain).show(childFragmentManager, null)
        }
        view.findViewById<View>(R.id.touchedColorTouchArea).setOnClickListener {
            colorMode = MODE_TOUCHED_COLOR
            ColorFragment.newInstance(colorTouched).show(childFragmentManager, null)
        }
        initSettingLayouts(view)
        return view
    }

    /**
     * Only colorMode needs saving, because colorMain and colorTouched are refilled from the theme
     * by update after every resume.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(KEY_COLOR_MODE, colorMode)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The ViewModel is scoped to this fragment, and observing with viewLifecycleOwner limits
        // delivery to the lifetime of the current view, so update runs only while a view exists.
        viewModel = ViewModelProviders.of(this).get(MainViewModel::class.java)
        viewModel.wallpaperTheme.observe(viewLifecycleOwner, { update(it) })
    }

    /**
     * runBlocking holds the calling thread until the file is loaded, so the theme is complete
     * before it is posted. postValue hands it to the observer later on the main thread, which then
     * runs update.
     */
    override fun onResume() {
        super.onResume()
        runBlocking {
            Preferences.instance.loadFromFile(Gdx.files.local(Constants.PREF_NAME).file())
            viewModel.wallpaperTheme.postValue(Preferences.instance.theme)
        }
    }

    /**
     * Saving comes before super.onPause; every change made by the dialogs and the color picker
     * since the last load is written to disk only here.
     */
    override fun onPause() {
        runBlocking {
            Preferences.instance.saveToFile(Gdx.files.local(Constants.PREF_NAME).file())
        }
        super.onPause()
    }

    /**
     * One listener is shared by all seven rows and dispatches on the clicked view's id; a row
     * missing from the when block would be clickable but do nothing.
     */
    private fun initSettingLayouts(view: View) {
        val listener = View.OnClickListener { v: View ->
            when (v.id) {
                R.id.sizeLayout -> handleSizeLayoutClick()
                R.id.shapeLayout -> handleShapeLayoutClick()
                R.id.finishLayout -> handleFinishLayoutClick()
                R.id.materialLayout -> handleMaterialLayoutClick()
                R.id.durationLayout -> handleDurationLayoutClick()
                R.id.depthLayout -> handleDepthLayoutClick()
                R.id.interpolationLayout -> handleInterpolationLayoutClick()
            }
        }
        view.findViewById<View>(R.id.sizeLayout).setOnClickListener(listener)
        view.findViewById<View>(R.id.shapeLayout).setOnClickListener(listener)
        view.findViewById<View>(R.id.finishLayout).setOnClickListener(listener)
        view.findViewById<View>(R.id.materialLayout).setOnClickListener(listener)
        view.findViewById<View>(R.id.durationLayout).setOnClickListener(listener)
        view.findViewById<View>(R.id.depthLayout).setOnClickListener(listener)
        view.findViewById<View>(R.id.interpolationLayout).setOnClickListener(listener)
    }

    /**
     * The current theme value is the preselected row. The chosen position i is stored unchanged as
     * the theme field and also indexes SIZE_NAMES for the label, so list position and stored value
     * must match (e.g. picking the third entry stores 2). The other handlers below follow the same
     * pattern.
     */
    private fun handleSizeLayoutClick() {
        showListDialog("Size", WallpaperTheme.SIZE_NAMES, Preferences.instance.theme.size,
                DialogInterface.OnClickListener { di: DialogInterface, i: Int ->
                    val sizeText = view!!.findViewById<TextView>(R.id.sizeText)
                    sizeText.text = WallpaperTheme.SIZE_NAMES[i]
                    Preferences.instance.theme.size = i
                    di.dismiss()
                })
    }

    private fun handleShapeLayoutClick() {
        showListDialog("Shape", WallpaperTheme.SHAPE_NAMES, Preferences.instance.theme.modelType,
                DialogInterface.OnClickListener { di: DialogInterface, i: Int ->
                    Preferences.instance.theme.modelType = i
                    val shapeText = view!!.findViewById<TextView>(R.id.shapeText)
                    shapeText.text = WallpaperTheme.SHAPE_NAMES[i]
                    di.dismiss()
                })
    }

    private fun handleFinishLayoutClick() {
        showListDialog("Finish", WallpaperTheme.FINISH_NAMES, Preferences.instance.theme.finish,
                DialogInterface.OnClickListener { di: DialogInterface, i: Int ->
                    Preferences.instance.theme.finish = i
                    val finishText = view!!.findViewById<TextView>(R.id.finishText)
                    finishText.text = WallpaperTheme.FINISH_NAMES[i]
                    di.dismiss()
                })
    }

    private fun handleMaterialLayoutClick() {
        showListDialog("Material", WallpaperTheme.MATERIAL_NAMES, Preferences.instance.theme.material,
                DialogInterface.OnClickListener { di: DialogInterface, i: Int ->
                    Preferences.instance.theme.material = i
                    val materialText = view!!.findViewById<TextView>(R.id.materialText)
                    materialText.text = WallpaperTheme.MATERIAL_NAMES[i]
                    di.dismiss()
                })
    }

    private fun handleDurationLayoutClick() {
        showListDialog("Duration", WallpaperTheme.DURATION_NAMES, Preferences.instance.theme.duration,
                DialogInterface.OnClickListener { di: DialogInterface, i: Int ->
                    Preferences.instance.theme.duration = i
                    val durationText = view!!.findViewById<TextView>(R.id.durationText)
                    durationText.text = WallpaperTheme.DURATION_NAMES[i]
                    di.dismiss()
                })
    }

    private fun handleDepthLayoutClick() {
        showListDialog("Touch Depth", WallpaperTheme.DEPTH_NAMES, Preferences.instance.theme.depth,
                DialogInterface.OnClickListener { di: DialogInterface, i: Int ->
                    Preferences.instance.theme.depth = i
                    val depthText = view!!.findViewById<TextView>(R.id.depthText)
                    depthText.text = WallpaperTheme.DEPTH_NAMES[i]
                    di.dismiss()
                })
    }

    private fun handleInterpolationLayoutClick() {
        showListDialog("Interpolation", WallpaperTheme.INTERPOLATION_NAMES,
                Preferences.instance.theme.interpolation,
                DialogInterface.OnClickListener { di: DialogInterface, i: Int ->
                    Preferences.instance.theme.interpolation = i
                    val interpolationText = view!!.findViewById<TextView>(R.id.interpolationText)
                    interpolationText.text = WallpaperTheme.INTERPOLATION_NAMES[i]
                    di.dismiss()
                })
    }

    /**
     * No dialog appears when the fragment has no context (not attached). A tap on an item fires
     * the given listener, which applies the choice and dismisses; Cancel dismisses without
     * changing anything.
     */
    private fun showListDialog(title: String, items: Array<String>, selection: Int, listener: DialogInterface.OnClickListener) {
        val context = context
        if (context != null) {
            val builder = AlertDialog.Builder(context)
            builder.setTitle(title)
                    .setSingleChoiceItems(items, selection, listener)
                    .setNegativeButton(android.R.string.cancel) { di: DialogInterface, i: Int -> di.dismiss() }
                    .create().show()
        }
    }

    /**
     * Each theme field is used directly as an index into its names array, so every stored value
     * must lie within that array's range, or this throws. Labels and swatches are refreshed only
     * when a view exists.
     */
    private fun update(theme: WallpaperTheme) {
        val view = view
        if (view != null) {
            val sizeText = view.findViewById<TextView>(R.id.sizeText)
            sizeText.text = WallpaperTheme.SIZE_NAMES[theme.size]
            val shapeText = view.findViewById<TextView>(R.id.shapeText)
            shapeText.text = WallpaperTheme.SHAPE_NAMES[theme.modelType]
            val finishText = view.findViewById<TextView>(R.id.finishText)
            finishText.text = WallpaperTheme.FINISH_NAMES[theme.finish]
            val materialText = view.findViewById<TextView>(R.id.materialText)
            materialText.text = WallpaperTheme.MATERIAL_NAMES[theme.material]
            val durationText = view.findViewById<TextView>(R.id.durationText)
            durationText.text = WallpaperTheme.DURATION_NAMES[theme.duration]
            val depthText = view.findViewById<TextView>(R.id.depthText)
            depthText.text = WallpaperTheme.DEPTH_NAMES[theme.depth]
            val interpolationText = view.findViewById<TextView>(R.id.interpolationText)
            interpolationText.text = WallpaperTheme.INTERPOLATION_NAMES[theme.interpolation]
            colorMain = theme.color1ARGB
            view.findViewById<View>(R.id.mainColorView).setBackgroundColor(colorMain)
            colorTouched = theme.color2ARGB
            view.findViewById<View>(R.id.touchedColorView).setBackgroundColor(colorTouched)
        }
        // The theme is logged as pretty-printed JSON even when there is no view.
        Log.d("json", Json().prettyPrint(theme))
    }

    /**
     * A colorMode of -1 or any other value not handled below ignores the result. The new color is
     * shown at once and written into the shared theme, but it is persisted only at the next
     * onPause.
     */
    override fun onColorSelected(color: Int) {
        when (colorMode) {
            MODE_MAIN_COLOR -> {
                colorMain = color
                view!!.findViewById<View>(R.id.mainColorView).setBackgroundColor(color)
                Preferences.instance.theme.setColor1(color)
            }
            MODE_TOUCHED_COLOR -> {
                colorTouched = color
                view!!.findViewById<View>(R.id.touchedColorView).setBackgroundColor(color)
                Preferences.instance.theme.setColor2(color)
            }
        }
    }

    companion object {
        /**
         * Both modes differ from the default -1, so a result arriving before either swatch was
         * tapped matches neither branch.
         */
        private const val MODE_MAIN_COLOR = 1
        private const val MODE_TOUCHED_COLOR = 2
        private const val KEY_COLOR_MODE = "colorMode"

        /**
         * JvmStatic exposes newInstance as a static method for Java callers as well as Kotlin
         * ones.
         */
        @JvmStatic
        fun newInstance(): SettingsFragment {
            return SettingsFragment()
        }
    }
}
