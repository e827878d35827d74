/*
 * A ViewPager whose pages are image views created by setCount and filled later by setImage. Taps
 * and page changes go to one listener, which receives the slot position. The autoPlay runnable
 * keeps reposting itself on the view, advancing a page each time, until setStop(true) removes it.
 */
package com.novel.ui.widget

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

/** Pages of images, one a slot, that turn by themselves until stopped. */
class BannerView(context: Context, attrs: AttributeSet?) : ViewPager(context, attrs) {

    interface BannerClickListener {
        fun onBannerSelected(pos: Int)

        fun onBannerClick(pos: Int)
    }

    private val images = mutableListOf<ImageView>()
    private var listener: BannerClickListener? = null
    private val autoPlay = object : Runnable {
        override fun run() {
            // The modulo wraps back to the first page. With 3 images the pages go 0, 1, 2, 0. With
            // fewer than two images the page stays put, but the runnable keeps rescheduling.
            if (images.size > 1) currentItem = (currentItem + 1) % images.size
            postDelayed(this, INTERVAL_MS)
        }
    }

    init {
        addOnPageChangeListener(object : SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                listener?.onBannerSelected(position)
            }
        })
    }

    /**
     * Every call throws away the old image views and installs a new adapter, so bitmaps must be
     * set again after it.
     */
    fun setCount(count: Int) {
        images.clear()
        repeat(count) { pos ->
            images.add(ImageView(context).apply {
                scaleType = ImageView.ScaleType.CENTER_CROP
                // Each slot captures its own index, so the click reports that slot no matter which
                // page is shown.
                setOnClickListener { listener?.onBannerClick(pos) }
            })
        }
        adapter = object : PagerAdapter() {
            override fun getCount() = images.size

            override fun isViewFromObject(view: View, obj: Any) = view === obj

            // The image view is both the page and the key object, which is why isViewFromObject
            // compares identity.
            override fun instantiateItem(container: ViewGroup, position: Int) = images[position].also { container.addView(it) }

            override fun destroyItem(container: ViewGroup, position: Int, obj: Any) = container.removeView(obj as View)
        }
    }

    fun setImage(pos: Int, bitmap: Bitmap) {
        // A position with no slot is ignored.
        images.getOrNull(pos)?.setImageBitmap(bitmap)
    }

    fun setOnBannerClickListener(listener: BannerClickListener) {
        this.listener = listener
    }

    fun setStop(stop: Boolean) {
        // Removing first means repeated setStop(false) calls restart one loop instead of stacking
        // several.
        removeCallbacks(autoPlay)
        if (!stop) postDelayed(autoPlay, INTERVAL_MS)
    }

    companion object {
        const val INTERVAL_MS = 3000L
    }
}
