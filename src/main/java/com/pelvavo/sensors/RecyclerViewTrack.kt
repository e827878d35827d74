/*
 * Turns the changing range of a LinearLayoutManager's visible positions into enter and leave
 * callbacks by diffing it against the positions already reported. Scrolls and lifecycle events
 * both end in refreshVisibleItems. A pause clears active so that the whole range counts as gone,
 * and a resume reports what is on screen again.
 */
package com.pelvavo.sensors

import android.os.SystemClock
import androidx.lifecycle.GenericLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Tells when a list's items come into view and when they leave it, with how long they were shown;
 * every item leaves when the lifecycle pauses, and those in view come back when it resumes.
 */
class RecyclerViewTrack(private val recyclerView: RecyclerView) {

    interface OnItemVisibilityListener {
        fun onItemViewVisible(position: Int)

        fun onItemViewInvisible(position: Int, showTime: Long)
    }

    /**
     * Position to the uptime at which it was reported visible; its keys are exactly the positions
     * that have entered and not yet left.
     */
    private val shownSince = mutableMapOf<Int, Long>()
    private var listener: OnItemVisibilityListener? = null
    private var active = true

    fun attach(lifecycle: Lifecycle, listener: OnItemVisibilityListener) {
        this.listener = listener
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) = refreshVisibleItems()
        })
        lifecycle.addObserver(GenericLifecycleObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_RESUME -> { active = true; refreshVisibleItems() }
                Lifecycle.Event.ON_PAUSE -> { active = false; refreshVisibleItems() }
                else -> {}
            }
        })
    }

    fun refreshVisibleItems() {
        val manager = recyclerView.layoutManager as? LinearLayoutManager ?: return
        val first = manager.findFirstVisibleItemPosition()
        // A first position below zero means nothing is laid out, so every shown item leaves.
        val visible = if (!active || first < 0) IntRange.EMPTY else first..manager.findLastVisibleItemPosition()
        val now = SystemClock.uptimeMillis()
        // filter copies the keys before removal, so the map is not changed while iterated. With
        // 3..5 shown and 4..7 now visible, 3 leaves with its time on screen, then 6 and 7 enter.
        shownSince.keys.filter { it !in visible }.forEach { listener?.onItemViewInvisible(it, now - shownSince.remove(it)!!) }
        visible.filter { it !in shownSince }.forEach {
            shownSince[it] = now
            listener?.onItemViewVisible(it)
        }
    }
}
