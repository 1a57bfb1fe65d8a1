package org.teltanex.touchtilesfree.android.views

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

/**
 * Colour field: the hue runs across the width; from the top to the middle white blends into the
 * full hue, from the middle to the bottom the full hue blends into black. A ring marks the current
 * colour, and touching or dragging moves it and reports the colour under the finger.
 */
class ColorPickerView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    private var listener: ((Int) -> Unit)? = null
    private var field: Bitmap? = null
    private val markPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE; strokeWidth = 4f }
    private var markX = 0f
    private var markY = 0f
    private var currentColor = Color.GRAY

    fun setListener(listener: (Int) -> Unit) {
        this.listener = listener
    }

    /**
     * Moves the mark to the place in the field that is nearest the colour: its hue gives x, and
     * its saturation (upper half) or brightness (lower half) gives y.
     */
    fun setCurrentColor(color: Int) {
        currentColor = color
        placeMark()
        invalidate()
    }

    private fun placeMark() {
        val hsv = FloatArray(3)
        Color.colorToHSV(currentColor, hsv)
        val half = height / 2f
        markX = hsv[0] / 360f * width
        markY = if (hsv[1] < hsv[2]) hsv[1] * half else half + (1f - hsv[2]) * half
    }

    private fun colorAt(x: Float, y: Float): Int {
        val hue = Color.HSVToColor(floatArrayOf(360f * x / width, 1f, 1f))
        val half = height / 2f
        val from = if (y < half) Color.WHITE else hue
        val to = if (y < half) hue else Color.BLACK
        val t = if (y < half) y / half else (y - half) / half
        fun mix(a: Int, b: Int) = (a + (b - a) * t).toInt()
        return Color.rgb(mix(Color.red(from), Color.red(to)), mix(Color.green(from), Color.green(to)),
                mix(Color.blue(from), Color.blue(to)))
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        field = null
        if (w > 0 && h > 0) {
            val pixels = IntArray(w * h)
            for (y in 0 until h) for (x in 0 until w) pixels[y * w + x] = colorAt(x.toFloat(), y.toFloat())
            field = Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888)
        }
        placeMark()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        field?.let { canvas.drawBitmap(it, 0f, 0f, null) }
        markPaint.color = if (markY < height / 2f) Color.BLACK else Color.WHITE
        canvas.drawCircle(markX, markY, 12f, markPaint)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> {
                markX = event.x.coerceIn(0f, width - 1f)
                markY = event.y.coerceIn(0f, height - 1f)
                currentColor = colorAt(markX, markY)
                invalidate()
                listener?.invoke(currentColor)
            }
        }
        return true
    }
}
