/* Replacement for the image loader's request options under the obfuscated names the app calls: d() asks for a centre crop, left to the view that shows the image; a0(id) is the placeholder, k(id) the error image. */
package com.bumptech.glide.request

class RequestOptions {
    var centerCrop = false
        private set
    var placeholder = 0
        private set
    var error = 0
        private set

    fun d() = apply { centerCrop = true }

    fun a0(resId: Int) = apply { placeholder = resId }

    fun k(resId: Int) = apply { error = resId }
}
