package com.example.netpas.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * A single-line text that keeps scrolling: a marquee runs only while its view reports focus.
 */
class MarqueeTextview(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {
    override fun isFocused() = true
}
