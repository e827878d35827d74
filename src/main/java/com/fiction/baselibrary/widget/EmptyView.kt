package com.fiction.baselibrary.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

/** What a list shows in its place when it has nothing: an image and a line of text. */
class EmptyView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    private val image = ImageView(context)
    private val text = TextView(context)

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER
        addView(image)
        addView(text)
    }

    fun showState(textRes: Int, imageRes: Int) {
        text.setText(textRes)
        image.setImageResource(imageRes)
    }
}
