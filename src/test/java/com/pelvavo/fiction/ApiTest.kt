/*
 * Base fixture and view helpers for the Robolectric tests. Before each test the data folder is
 * copied into a temporary folder, an ApiServer serves it, and AppConfig.baseUrl points at it, so a
 * test can change or remove responses with data without touching the originals. The top-level
 * texts and find functions walk the view tree, skipping anything not VISIBLE, and Recorder
 * implements any view interface to capture a presenter's calls.
 */
package com.pelvavo.fiction

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.fiction.baselibrary.util.PrefUtils
import config.AppConfig
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.ApiServer
import java.io.File
import java.lang.reflect.Proxy
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList

/** Every test's fixture: the API stand-in on localhost, serving a copy of its data folder. */
@RunWith(RobolectricTestRunner::class)
abstract class ApiTest {
    @get:Rule
    val folder = TemporaryFolder()
    lateinit var server: ApiServer

    @Before
    fun startServer() {
        // Overwrites into the per-test folder, so changes made through data last for one test
        // only.
        File("stubs/api").copyRecursively(folder.root, true)
        server = ApiServer(folder.root).start()
        // Set before the test opens any screen, so its requests go to this server.
        AppConfig.baseUrl = server.url
    }

    @After
    fun stopServer() {
        server.stop()
    }

    /**
     * A null json deletes the file so that endpoint fails; otherwise the file is replaced, e.g.
     * data("wallet/top_up", null) removes wallet/top_up.json.
     */
    fun data(path: String, json: String?) = File(folder.root, "$path.json").let { if (json == null) it.delete() else it.writeText(json) }

    fun signIn(id: String = "u100") = PrefUtils.putString("account_id", id)

    /** Runs the main looper, its clock going on, until [done] holds. */
    fun await(done: () -> Boolean) {
        // Gives up after 10 seconds of wall time; each round advances the looper's clock 100 ms so
        // delayed posts fire, and the short sleep lets other threads, such as the server's,
        // answer.
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(5)
        }
    }
}

/** The texts a view shows, in order: its own and its visible children's. */
fun texts(view: View): List<String> = when {
    // A hidden or gone subtree contributes nothing, even if its texts would match.
    view.visibility != View.VISIBLE -> emptyList()
    view is TextView -> listOf(view.text.toString())
    view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    else -> emptyList()
}

fun texts(activity: Activity) = texts(activity.window.decorView)

/** The shown view that [match] picks. */
@Suppress("UNCHECKED_CAST")
fun <V : View> find(view: View, match: (View) -> Boolean): V? = when {
    view.visibility != View.VISIBLE -> null
    // The view itself is checked before its children, so a matching group wins over them; children
    // are searched depth-first in order.
    match(view) -> view as V
    view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find<V>(view.getChildAt(it), match) }
    else -> null
}

/**
 * Fails with a NullPointerException when no visible TextView shows exactly that text.
 */
fun findText(view: View, text: String): TextView = find(view) { it is TextView && it.text.toString() == text }!!

fun findText(activity: Activity, text: String) = findText(activity.window.decorView, text)

/** A view that records each call a presenter makes on it. */
class Recorder<V>(type: Class<V>) {
    val calls = CopyOnWriteArrayList<Pair<String, List<Any?>>>()

    // A dynamic proxy for the interface: Object methods answer by identity, and every other call
    // is recorded with its arguments and returns null, so it only suits methods returning Unit or
    // an object.
    @Suppress("UNCHECKED_CAST")
    val view = Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { proxy, method, args ->
        when (method.name) {
            "hashCode" -> System.identityHashCode(proxy)
            "equals" -> proxy === args[0]
            "toString" -> "Recorder"
            else -> calls.add(method.name to args.orEmpty().toList()).let { null }
        }
    } as V

    fun has(name: String) = calls.any { it.first == name }

    fun count(name: String) = calls.count { it.first == name }

    // Arguments of the latest call with that name; throws NoSuchElementException if there was
    // none.
    fun args(name: String) = calls.last { it.first == name }.second

    @Suppress("UNCHECKED_CAST")
    fun <T> arg(name: String) = args(name)[0] as T
}
