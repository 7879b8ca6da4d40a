/*
 * A single-line TextView that picks the largest text size, between its starting size and 8 sp, at
 * which the whole text fits the width inside its padding. The size is re-fitted when the width
 * changes and on every text change, stepping down one pixel at a time.
 */
package com.selvavex.util.autosize

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import androidx.appcompat.widget.AppCompatTextView

/**
 * A single-line TextView that shrinks its text size until the text fits its width. The size set
 * in the layout is the largest it uses.
 */
class AutoResizeTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyle) {

    /**
     * Read once at construction, so it is the size from the layout or style. Later setTextSize
     * calls made by fitText don't raise this cap.
     */
    private val maxTextSize = textSize
    /**
     * The floor is 8 sp in pixels. At a scaled density of 3 that is 24 px.
     */
    private val minTextSize = 8f * resources.displayMetrics.scaledDensity

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // A change of height alone keeps the current size.
        if (w != oldw) fitText(w)
    }

    override fun onTextChanged(text: CharSequence?, start: Int, lengthBefore: Int, lengthAfter: Int) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter)
        fitText(width)
    }

    private fun fitText(viewWidth: Int) {
        val available = viewWidth - compoundPaddingLeft - compoundPaddingRight
        // Before layout the width is 0, so nothing is fitted until onSizeChanged gives a real
        // width.
        if (available <= 0) return
        val text = text?.toString() ?: return
        val paint = paint
        var size = maxTextSize
        paint.textSize = size
        // Example: from 48 px down to a 24 px floor, at most 24 measurements are made. Text still
        // too wide at the floor stays at the floor.
        while (size > minTextSize && paint.measureText(text) > available) {
            size -= 1f
            paint.textSize = size
        }
        // Pixel units, because size was measured with the paint in pixels.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, size)
    }
}
