package com.selvavex.util

import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View

//use this span for hook click listener on TextView
internal abstract class MyClickableSpan : ClickableSpan() {

    override fun onClick(widget: View) {
            onTextClick(widget)
    }

    abstract fun onTextClick(widget: View)

    override fun updateDrawState(ds: TextPaint) {
        ds.isUnderlineText = false
    }
}
