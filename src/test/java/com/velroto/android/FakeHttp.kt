package com.velroto.android

import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URL
import java.net.URLConnection
import java.net.URLStreamHandler
import java.util.Hashtable
import java.util.concurrent.CopyOnWriteArrayList

/**
 * A local HTTP server that every https:// URL opened during a test is routed to (through the
 * JDK's protocol handler table, opened by --add-opens java.net), so the layer's own
 * HttpURLConnection calls are answered and recorded. close() restores the JDK handler.
 */
class FakeHttp(private val answer: (Call) -> Pair<Int, String> = { 404 to "" }) : AutoCloseable {
    data class Call(val method: String, val path: String, val body: String, val auth: String?)

    val calls = CopyOnWriteArrayList<Call>()

    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { exchange ->
            val call = Call(
                exchange.requestMethod,
                exchange.requestURI.toString(),
                exchange.requestBody.readBytes().toString(Charsets.ISO_8859_1),
                exchange.requestHeaders.getFirst("Authorization"),
            )
            calls += call
            val (status, text) = answer(call)
            val bytes = text.toByteArray()
            exchange.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        start()
    }

    @Suppress("UNCHECKED_CAST")
    private val handlers = URL::class.java.getDeclaredField("handlers")
        .apply { isAccessible = true }.get(null) as Hashtable<String, URLStreamHandler>
    private val original = handlers["https"]

    init {
        val port = server.address.port
        handlers["https"] = object : URLStreamHandler() {
            override fun openConnection(u: URL): URLConnection = URL("http", "127.0.0.1", port, u.file).openConnection()
        }
    }

    fun paths(): List<String> = calls.map { "${it.method} ${it.path}" }

    /** Keeps routing to the now closed port, so calls fail as a device offline would. */
    fun goOffline() = server.stop(0)

    override fun close() {
        if (original != null) handlers["https"] = original else handlers.remove("https")
        server.stop(0)
    }
}
