/*
 * Provides an extension that colours, styles and makes clickable the first occurrence of a phrase
 * in a SpannableStringBuilder, returning that same builder for chaining.
 */
package com.selvavex.util

import android.graphics.Typeface
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.View

fun SpannableStringBuilder.makeClickable(
    partOfText: String,
    text: String,
    color: Int? = null,
    style: Int = Typeface.NORMAL,
    onClick: () -> Unit
): SpannableStringBuilder {
    return also {
        // Offsets are taken from text, so the builder must hold text at the same positions. For
        // "Read the terms" with "terms", every span covers 9 until 14. An absent phrase leaves the
        // builder unchanged.
        if (text.contains(partOfText)) {
            if (color != null) it.setSpan(
                ForegroundColorSpan(color),
                text.indexOf(partOfText),
                text.indexOf(partOfText) + partOfText.length,
                SpannableString.SPAN_INCLUSIVE_INCLUSIVE
            )

            // INCLUSIVE_INCLUSIVE lets characters inserted at either edge join all three spans.
            it.setSpan(object : MyClickableSpan() {
                override fun onTextClick(widget: View) {
                    onClick()
                }
            }, text.indexOf(partOfText), text.indexOf(partOfText) + partOfText.length,
                SpannableString.SPAN_INCLUSIVE_INCLUSIVE)

            it.setSpan(
                StyleSpan(style), text.indexOf(partOfText), text.indexOf(partOfText) + partOfText.length,
                SpannableString.SPAN_INCLUSIVE_INCLUSIVE)
        }
    }
}
