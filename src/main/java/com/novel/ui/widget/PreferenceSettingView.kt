/*
 * Builds a vertical list of group headings, check boxes and a confirm button from a
 * PreferenceTagBean. The checks map links each box to its tag, so the confirm click can turn the
 * checked boxes back into tags.
 */
package com.novel.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import com.github.bean.model.PreferenceTagBean
import com.pelvavo.fiction.R

/** The tags of a [PreferenceTagBean] under their groups' names, each one to check; confirm hands on the checked ones. */
class PreferenceSettingView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    interface ConfirmClickListener {
        fun onConfirmClick(tags: List<PreferenceTagBean.TagBean>)
    }

    private val checks = mutableMapOf<CheckBox, PreferenceTagBean.TagBean>()
    private var listener: ConfirmClickListener? = null

    init {
        orientation = VERTICAL
    }

    /**
     * Each call rebuilds every view and the map, so earlier checks are lost. A null bean leaves
     * only the confirm button.
     */
    fun setPreferenceTag(bean: PreferenceTagBean?) {
        removeAllViews()
        checks.clear()
        // groupBy keeps groups in the order they first appear, and tags keep their order within
        // each group.
        bean?.tags.orEmpty().groupBy { it.group }.forEach { (group, tags) ->
            addView(TextView(context).apply { text = group })
            tags.forEach { tag -> addView(CheckBox(context).apply { text = tag.name }.also { checks[it] = tag }) }
        }
        addView(Button(context).apply {
            setText(R.string.confirm)
            // The map keeps insertion order, so the checked tags are handed on in display order.
            // The listener is read at click time, so it may be set after this call.
            setOnClickListener { listener?.onConfirmClick(checks.filterKeys { it.isChecked }.values.toList()) }
        })
    }

    fun setConfirmClickListener(listener: ConfirmClickListener) {
        this.listener = listener
    }
}
