/*
 * Receives a Glide bitmap for one banner slot and passes it to the banner at that slot's position.
 * Bitmaps that are already recycled are ignored.
 */
package com.pelvavo.fiction.bookstore

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.novel.ui.widget.BannerView

class BannerBitmapTarget(
    private val banner: BannerView,
    private val position: Int,
    width: Int,
    height: Int
) : CustomTarget<Bitmap>(width, height) {

    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
        if (!resource.isRecycled) {
            banner.setImage(position, resource)
        }
    }

    /**
     * Nothing is removed from the banner when the request is cleared.
     */
    override fun onLoadCleared(placeholder: Drawable?) {}
}
