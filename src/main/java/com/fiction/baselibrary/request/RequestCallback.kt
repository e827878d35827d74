package com.fiction.baselibrary.request

import android.widget.Toast
import com.fiction.baselibrary.util.ContextHolder
import com.fiction.baselibrary.util.JsonUtils
import com.google.gson.JsonElement
import logging.Logger
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.lang.reflect.TypeVariable

/**
 * What the three callback bases share: the reply's data is read as the subclass's type argument,
 * and a failure not handled otherwise is logged and shown.
 */
abstract class RequestCallback<T> {

    abstract fun deliver(result: HttpResult<*>, data: T?)

    abstract fun fail(e: ApiException)

    /** Reads the envelope's data as T; a reply that does not fit T fails the call. */
    @Suppress("UNCHECKED_CAST")
    fun answer(envelope: HttpResult<JsonElement>) {
        val data: T? = try {
            envelope.data?.takeUnless { it.isJsonNull }?.let { JsonUtils.fromJson<T>(it, dataType()) }
        } catch (e: RuntimeException) {
            return fail(ApiException(ApiException.NETWORK_ERROR, e.message, e.toString()))
        }
        deliver(HttpResult(envelope.code, envelope.msg, data), data)
    }

    private fun dataType(): Type {
        var c: Class<*> = javaClass
        while (true) {
            val s = c.genericSuperclass
            if (s is ParameterizedType) {
                val arg = s.actualTypeArguments[0]
                return if (arg is TypeVariable<*>) Any::class.java else arg
            }
            c = c.superclass
        }
    }

    protected fun defaultFailure(e: ApiException?) {
        Logger.warn("request failed: " + e?.getDetailMessage())
        val message = e?.getErrorMessage()
        if (!message.isNullOrEmpty()) {
            Toast.makeText(ContextHolder.getContext(), message, Toast.LENGTH_SHORT).show()
        }
    }
}
