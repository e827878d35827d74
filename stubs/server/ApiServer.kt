/*
 * Stand-in for the app's API server, which can't be had here. It runs on localhost, answers each
 * endpoint from a data folder (the file <path>.json holds the reply's data, "{server}/" in it
 * standing for the server's own address) in the reply envelope {code, msg, data}, answers code 404
 * for a path it has no file for, serves any other file of the folder (images) as it is, and keeps
 * every request it was sent with its parameters.
 */
package server

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.CopyOnWriteArrayList

class ApiServer(private val dataDir: File) {

    class Request(val path: String, val params: Map<String, String>)

    val requests = CopyOnWriteArrayList<Request>()
    private var server: HttpServer? = null

    val url: String
        get() = "http://localhost:${server!!.address.port}/"

    fun start(port: Int = 0): ApiServer {
        server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0).apply {
            createContext("/") { answer(it) }
            start()
        }
        return this
    }

    fun stop() = server?.stop(0)

    /** The requests made to [path], oldest first. */
    fun sent(path: String) = requests.filter { it.path == path }

    private fun answer(exchange: HttpExchange) {
        val path = exchange.requestURI.path.trim('/')
        val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
        requests.add(Request(path, parse(exchange.requestURI.rawQuery) + parse(body)))
        val file = File(dataDir, "$path.json")
        val asset = File(dataDir, path)
        val bytes = when {
            file.isFile -> "{\"code\":0,\"msg\":\"success\",\"data\":${file.readText().replace("{server}/", url)}}".toByteArray()
            path.isNotEmpty() && asset.isFile -> asset.readBytes()
            else -> "{\"code\":404,\"msg\":\"no such endpoint: $path\",\"data\":null}".toByteArray()
        }
        exchange.sendResponseHeaders(200, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun parse(form: String?): Map<String, String> =
        form.orEmpty().split('&').filter { it.contains('=') }.associate {
            URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8")
        }
}
