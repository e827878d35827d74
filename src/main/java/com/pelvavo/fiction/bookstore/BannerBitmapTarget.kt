package com.pelvavo.fiction.bookstore

import android.graphics.Bitmap
import com.novel.ui.widget.BannerView
import j0.i
import k0.d_2

class BannerBitmapTarget(
    private val banner: BannerView,
    private val position: Int,
    width: Int,
    height: Int
) : i<Bitmap>(width, height) {

    /**
     * A bitmap that has already been recycled is never handed to the banner.
     */
    override fun b(resource: Bitmap, transition: d_2<in Bitmap>?) {
        if (!resource.isRecycled) {
            banner.setImage(position, resource)
        }
    }
}
