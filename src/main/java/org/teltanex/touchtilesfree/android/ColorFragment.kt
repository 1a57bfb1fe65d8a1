/*
 * Shows a color picker in a dialog and reports each color the user picks to a listener.
 * newInstance stores the starting color in the arguments bundle, and initViews reads it back to
 * set up both the picker and the preview swatch. Each picker change repaints the preview and is
 * passed to the listener. onAttach finds that listener and onDetach clears it, so picks are
 * reported to the host only while the fragment is attached.
 */
package org.teltanex.touchtilesfree.android

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import org.teltanex.touchtilesfree.android.views.ColorPickerView

class ColorFragment : DialogFragment() {

    private var mListener: OnColorSelectedListener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_color, container, false)
        initViews(view)
        return view
    }

    private fun initViews(view: View) {
        val colorPickerView = view.findViewById<ColorPickerView>(R.id.colorPicker)
        val colorPreviewView = view.findViewById<View>(R.id.colorPreview)
        var currentColor = Color.GRAY
        // Falls back to gray when there is no arguments bundle or no stored color. Instances built
        // through newInstance always carry one.
        arguments?.let { currentColor = it.getInt(COLOR_KEY, Color.GRAY) }
        colorPickerView.setCurrentColor(currentColor)
        colorPreviewView.setBackgroundColor(currentColor)
        val dismissTouchArea = view.findViewById<View>(R.id.dismissTouchArea)
        // Tapping this area closes the dialog without reporting a color.
        dismissTouchArea.setOnClickListener { dismiss() }
        // Fires for every color change, not only a final choice, so the host may receive many
        // calls during a single drag.
        colorPickerView.setListener { color: Int ->
            colorPreviewView.setBackgroundColor(color)
            mListener!!.onColorSelected(color)
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The listener may be the host activity, the parent fragment or the target fragment
        mListener = when {
            // Checked in this order, so the host context wins when several candidates implement
            // the interface. If none does, attaching fails with a RuntimeException.
            context is OnColorSelectedListener -> context
            parentFragment is OnColorSelectedListener -> parentFragment as OnColorSelectedListener
            targetFragment is OnColorSelectedListener -> targetFragment as OnColorSelectedListener
            else -> throw RuntimeException("$context must implement OnColorSelectedListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Cleared so the detached fragment no longer holds a reference to its host.
        mListener = null
    }

    interface OnColorSelectedListener {
        fun onColorSelected(color: Int)
    }

    companion object {

        private const val COLOR_KEY = "color"

        fun newInstance(color: Int): ColorFragment {
            val fragment = ColorFragment()
            // Removes the dialog title bar. It is set here because the style must be in place
            // before the dialog is created.
            fragment.setStyle(STYLE_NO_TITLE, 0)
            val args = Bundle()
            args.putInt(COLOR_KEY, color)
            fragment.arguments = args
            return fragment
        }
    }
}
