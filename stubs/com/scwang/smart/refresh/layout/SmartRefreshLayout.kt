/*
 * Replacement for the pull-to-refresh layout library: the served builds need the old support
 * library, which no registry here serves. It wraps one scrolling child: a drag down while the child
 * is at its top refreshes, a drag up while it is at its end loads more, each when enabled;
 * autoRefresh() and autoLoadMore() do the same from code.
 */
package com.scwang.smart.refresh.layout

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.FrameLayout

class SmartRefreshLayout(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    fun interface OnRefreshListener {
        fun onRefresh(layout: SmartRefreshLayout)
    }

    fun interface OnLoadMoreListener {
        fun onLoadMore(layout: SmartRefreshLayout)
    }

    private var enableRefresh = true
    private var enableLoadMore = true
    private var refreshing = false
    private var loading = false
    private var onRefresh: OnRefreshListener? = null
    private var onLoadMore: OnLoadMoreListener? = null
    private var downY = 0f
    private val slop = ViewConfiguration.get(context).scaledTouchSlop

    fun setEnableRefresh(enable: Boolean) = apply { enableRefresh = enable }

    fun setEnableLoadMore(enable: Boolean) = apply { enableLoadMore = enable }

    fun setOnRefreshListener(listener: OnRefreshListener) = apply { onRefresh = listener }

    fun setOnLoadMoreListener(listener: OnLoadMoreListener) = apply { onLoadMore = listener }

    fun finishRefresh() = apply { refreshing = false }

    fun finishLoadMore() = apply { loading = false }

    fun autoRefresh(): Boolean {
        if (!enableRefresh || refreshing || loading) return false
        refreshing = true
        onRefresh?.onRefresh(this)
        return true
    }

    fun autoLoadMore(): Boolean {
        if (!enableLoadMore || refreshing || loading) return false
        loading = true
        onLoadMore?.onLoadMore(this)
        return true
    }

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        val child = getChildAt(0) ?: return false
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> downY = event.y
            MotionEvent.ACTION_MOVE -> {
                val dy = event.y - downY
                if (dy > slop && !child.canScrollVertically(-1)) return enableRefresh
                if (dy < -slop && !child.canScrollVertically(1)) return enableLoadMore
            }
        }
        return false
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.actionMasked == MotionEvent.ACTION_UP) {
            if (event.y > downY) autoRefresh() else autoLoadMore()
        }
        return true
    }
}
