/*
 * Replacement for the image loader, whose calls the app makes under obfuscated names that the
 * served library does not have: with(context).asBitmap().load(url).apply(options).m().into(target)
 * really loads the image, a file path or an http URL, on a background thread, decodes it with the
 * platform, and hands the bitmap to the target on the main thread; the error image's bitmap when
 * it can't. m() lets the request go on unchanged.
 */
package com.bumptech.glide

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import androidx.core.content.ContextCompat
import com.bumptech.glide.request.RequestOptions
import com.fiction.baselibrary.util.ThreadUtils
import j0.i
import java.net.URL

object Glide {
    @JvmStatic
    fun with(context: Context) = RequestManager(context.applicationContext)
}

class RequestManager(private val context: Context) {
    fun asBitmap() = RequestBuilder(context)
}

class RequestBuilder(private val context: Context) {
    private var url: String? = null
    private var options = RequestOptions()

    fun load(url: String?) = apply { this.url = url }

    fun apply(options: RequestOptions) = apply { this.options = options }

    fun m() = this

    fun into(target: i<Bitmap>) {
        val source = url
        ThreadUtils.get().background().execute {
            val bitmap = try {
                when {
                    source.isNullOrEmpty() -> null
                    source.startsWith("http") -> URL(source).openStream().use { BitmapFactory.decodeStream(it) }
                    else -> BitmapFactory.decodeFile(source.removePrefix("file://"))
                }
            } catch (e: Exception) {
                null
            }
            ThreadUtils.runOnMain { (bitmap ?: error(target))?.let { target.b(it, null) } }
        }
    }

    private fun error(target: i<Bitmap>): Bitmap? {
        val drawable = (if (options.error != 0) ContextCompat.getDrawable(context, options.error) else null) ?: return null
        return Bitmap.createBitmap(maxOf(target.width, 1), maxOf(target.height, 1), Bitmap.Config.ARGB_8888).also {
            drawable.setBounds(0, 0, it.width, it.height)
            drawable.draw(Canvas(it))
        }
    }
}
