/*
 * Builds a title bar in code as a horizontal row on top of a one-pixel divider. The setters return
 * the bar, so calls can be chained, and a listener can be attached for the title and the right
 * control.
 */
package com.fiction.baselibrary.widget

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.fiction.baselibrary.util.setVisible
import com.pelvavo.fiction.R

/**
 * A screen's bar: a back control that closes the screen, the title, a right control, and an
 * optional line below. A tap on the title is the listener's left click.
 */
class TitleBar(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    /**
     * Only the title and the right control report here; the back control always closes the screen.
     */
    interface OnToolbarClickListener {
        fun onLeftClick()

        fun onRightClick()
    }

    /**
     * The left control's id comes from resources, so other code can find it by that id.
     */
    private val leftControl = TextView(context).apply { id = R.id.title_bar_left; setText(R.string.back); setPadding(24, 24, 24, 24) }
    private val titleText = TextView(context).apply { gravity = Gravity.CENTER; textSize = 18f }
    private val rightControl = TextView(context).apply { setPadding(24, 24, 24, 24) }
    private val divider = View(context).apply { setBackgroundColor(0x22000000) }

    init {
        orientation = VERTICAL
        addView(LinearLayout(context).apply {
            gravity = Gravity.CENTER_VERTICAL
            addView(leftControl)
            // A width of 0 with weight 1 gives the title all the space the two side controls
            // leave, which keeps the right control at the row's end.
            addView(titleText, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
            addView(rightControl)
        })
        // The divider is exactly one pixel tall and as wide as the bar.
        addView(divider, LayoutParams(LayoutParams.MATCH_PARENT, 1))
        // The cast needs the bar to sit in an Activity's view tree; the tap finishes that
        // Activity.
        leftControl.setOnClickListener { (context as Activity).finish() }
    }

    fun title(text: String) = apply { titleText.text = text }

    fun showBack(show: Boolean) = apply { leftControl.setVisible(show) }

    fun toolbarColor(color: Int) = apply { setBackgroundColor(color) }

    fun showDivider(show: Boolean) = apply { divider.setVisible(show) }

    /**
     * Setting a listener replaces the previous one on both views, and it leaves the back control's
     * finish behaviour unchanged.
     */
    fun setOnToolbarClickListener(listener: OnToolbarClickListener) = apply {
        titleText.setOnClickListener { listener.onLeftClick() }
        rightControl.setOnClickListener { listener.onRightClick() }
    }
}
