/*
 * Sends one request and routes its answer. The parameters become a form-encoded query, the cache
 * is read for calls that are not NET_ONLY, and the network call runs on a background thread. The
 * raw body is parsed into an envelope, and the body of a successful GET is stored under its key.
 * Answers, failures and done are all posted to the main handler, with done running before the
 * network callback.
 */
package com.fiction.baselibrary.request

import android.content.Context
import com.fiction.baselibrary.util.ContextHolder
import com.fiction.baselibrary.util.ThreadUtils
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import config.AppConfig
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/**
 * Real HTTP to [AppConfig.baseUrl]: form-encoded parameters, the reply envelope read into
 * [HttpResult], GET replies kept in a response cache for [DataEnum]; every answer on the main thread.
 */
object HttpClient {

    private fun cache() = ContextHolder.getContext().getSharedPreferences("http_cache", Context.MODE_PRIVATE)

    fun request(
        method: String, path: String, params: Map<String, Any>, dataEnum: DataEnum,
        cacheCallback: RequestCallback<*>, callback: RequestCallback<*>, done: () -> Unit
    ) {
        // Keys and values are URL-encoded as UTF-8; each value is turned into text with toString.
        val query = params.entries.joinToString("&") {
            URLEncoder.encode(it.key, "UTF-8") + "=" + URLEncoder.encode(it.value.toString(), "UTF-8")
        }
        // Joins with exactly one slash: base "a/" and path "/b" give "a/b".
        val url = AppConfig.baseUrl.trimEnd('/') + "/" + path.trimStart('/')
        // The cache key is the URL plus the parameters sorted by key and left unencoded. For
        // example, {b=2, a=1} gives "url?a=1&b=2", so the same parameters in any order share one
        // entry.
        val key = "$url?" + params.toSortedMap().entries.joinToString("&")
        val cached = if (dataEnum == DataEnum.NET_ONLY) null else cache().getString(key, null)
        // A cached body answers cacheCallback first. CACHE_ONLY then stops after done, while
        // CACHE_NET goes on to the network. CACHE_ONLY with nothing cached also falls through to
        // the network.
        if (cached != null) {
            ThreadUtils.getMainHandler().post { cacheCallback.answer(envelope(cached)) }
            if (dataEnum == DataEnum.CACHE_ONLY) {
                ThreadUtils.getMainHandler().post { done() }
                return
            }
        }
        ThreadUtils.get().background().execute {
            val reply: Any = try {
                val body = fetch(method, url, query)
                val envelope = envelope(body)
                // Only a successful GET envelope is cached, stored as the raw body.
                if (envelope.isSuccess() && method == "GET") cache().edit().putString(key, body).apply()
                envelope
            } catch (e: Exception) {
                // no reply (IOException) or one that is no envelope (a JSON RuntimeException)
                ApiException(ApiException.NETWORK_ERROR, e.message ?: e.toString(), "$url: $e")
            }
            ThreadUtils.getMainHandler().post {
                done()
                @Suppress("UNCHECKED_CAST")
                when {
                    // An envelope with a non-zero code becomes an ApiException carrying that code
                    // and message.
                    reply is ApiException -> callback.fail(reply)
                    (reply as HttpResult<JsonElement>).isSuccess() -> callback.answer(reply)
                    else -> callback.fail(ApiException(reply.code, reply.msg, "$url: ${reply.code} ${reply.msg}"))
                }
            }
        }
    }

    private fun fetch(method: String, url: String, query: String): String {
        // GET carries the query in the URL; POST sends it as the form body.
        val target = if (method == "GET" && query.isNotEmpty()) "$url?$query" else url
        val conn = URL(target).openConnection() as HttpURLConnection
        try {
            conn.requestMethod = method
            conn.connectTimeout = 10_000
            conn.readTimeout = 15_000
            if (method == "POST") {
                conn.doOutput = true
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
                conn.outputStream.use { it.write(query.toByteArray()) }
            }
            // A non-2xx status throws, so request turns it into a NETWORK_ERROR.
            if (conn.responseCode !in 200..299) throw IOException("HTTP ${conn.responseCode}")
            return conn.inputStream.use { it.readBytes().toString(Charsets.UTF_8) }
        } finally {
            conn.disconnect()
        }
    }

    /**
     * code must be present. A missing or JSON-null msg becomes null, and data is left as a tree
     * for RequestCallback to read.
     */
    private fun envelope(body: String): HttpResult<JsonElement> {
        val json = JsonParser.parseString(body).asJsonObject
        return HttpResult(json.get("code").asInt, json.get("msg")?.takeUnless { it.isJsonNull }?.asString, json.get("data"))
    }
}
