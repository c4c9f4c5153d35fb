// Stand-in server for the Worker API (https://api-host.example/api/v1) and the business API
// (https://business-app.example/api/v1/business), for the tests and the local start. It is not the
// real backend: it serves only the calls the app makes, keeps its state in memory and answers from
// what it stored.
package standin

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.File
import java.net.BindException
import java.net.HttpURLConnection
import java.net.InetSocketAddress
import java.security.KeyStore
import java.util.concurrent.Executors
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext

/**
 * The stand-in server, run in-process by tests and the start program.
 *
 * - [start] serves HTTPS on 127.0.0.1:443 with the certificate that `stubs/worker-api/certs.sh`
 *   made in `target/stand-in/` (the build runs it), and lets HttpURLConnection send PATCH. It runs
 *   once per JVM; later calls do nothing. The JVM reaches it through settings only
 *   (`jdk.net.hosts.file`, `javax.net.ssl.trustStore`, see the pom's `host.args`).
 * - [reset] reloads `stubs/worker-api/seed.json` and forgets everything stored, so each test
 *   starts clean.
 * - [state] is everything the server knows, as plain mutable maps and lists: tests read what the
 *   app sent there (`state.events`, `state.records`, `state.media`, ...) and may change seed data
 *   (e.g. `state.account("TL01")!!["tierCode"] = "pro"`); no endpoint does that.
 *
 * Paths are relative to the working directory, the project's base directory under Maven.
 */
object StandIn {
    private const val PASSWORD = "standin"
    private val seedFile = File("stubs/worker-api/seed.json")
    private val keyStore = File("target/stand-in/server.p12")
    private var server: HttpsServer? = null
    private val routes: List<Route> = workerRoutes() + jobRoutes() + adminRoutes()

    @Volatile
    var state: State = State.load(seedFile)
        private set

    @Synchronized
    fun start() {
        if (server != null) return
        allowPatch()
        val created = try {
            HttpsServer.create(InetSocketAddress("127.0.0.1", 443), 0)
        } catch (e: BindException) {
            // One sandbox class loader per JVM normally loads this object; a second one, or any
            // other server, finds the port taken.
            throw IllegalStateException("Stand-in: port 443 is already in use (a StandIn loaded by another class loader, or another server).", e)
        }
        created.httpsConfigurator = HttpsConfigurator(sslContext())
        created.createContext("/") { exchange -> serve(exchange) }
        created.executor = Executors.newSingleThreadExecutor { Thread(it, "stand-in").apply { isDaemon = true } }
        created.start()
        server = created
    }

    @Synchronized
    fun reset() {
        state = State.load(seedFile)
    }

    private fun sslContext(): SSLContext {
        check(keyStore.isFile) { "Stand-in certificate missing at ${keyStore.absolutePath}: run the build (mvn generate-test-resources)." }
        val keys = KeyStore.getInstance("PKCS12").apply { keyStore.inputStream().use { load(it, PASSWORD.toCharArray()) } }
        val managers = KeyManagerFactory.getInstance("SunX509", "SunJSSE").apply { init(keys, PASSWORD.toCharArray()) }
        return SSLContext.getInstance("TLS", "SunJSSE").apply { init(managers.keyManagers, null, null) }
    }

    /**
     * The JDK's HttpURLConnection refuses PATCH, which Android's accepts (assistant task status
     * uses it). The list is a private static final array, so a longer copy is put in its place.
     */
    private fun allowPatch() {
        val field = HttpURLConnection::class.java.getDeclaredField("methods").apply { isAccessible = true }
        @Suppress("UNCHECKED_CAST")
        val methods = field.get(null) as Array<String>
        if ("PATCH" in methods) return
        val unsafe = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe").apply { isAccessible = true }.get(null) as sun.misc.Unsafe
        @Suppress("DEPRECATION")
        unsafe.putObject(unsafe.staticFieldBase(field), unsafe.staticFieldOffset(field), methods + "PATCH")
    }

    private fun serve(exchange: HttpExchange) {
        val (status, body) = try {
            val raw = exchange.requestBody.readBytes()
            synchronized(this) { answer(exchange, raw) }
        } catch (failure: Fail) {
            failure.status to failure.body
        } catch (e: Exception) {
            500 to obj("ok" to false, "error" to "Stand-in error: $e")
        }
        val bytes = toJson(body).toString().toByteArray(Charsets.UTF_8)
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun answer(exchange: HttpExchange, raw: ByteArray): Pair<Int, Any?> {
        val hostName = exchange.requestHeaders.getFirst("Host").orEmpty().substringBefore(':')
        val host = Host.entries.firstOrNull { it.hostName == hostName } ?: fail(404, "Unknown host $hostName.")
        val fullPath = exchange.requestURI.rawPath
        if (!fullPath.startsWith(host.prefix + "/")) fail(404, "No such endpoint: $fullPath")
        val path = fullPath.removePrefix(host.prefix)
        val matches = routes.filter { it.host == host }.mapNotNull { route -> matchPath(route.pattern, path)?.let { route to it } }
        val (route, params) = matches.firstOrNull { it.first.method == exchange.requestMethod }
            ?: if (matches.isEmpty()) fail(404, "No such endpoint: $fullPath") else fail(405, "${exchange.requestMethod} is not allowed on $fullPath")
        val result = route.handle(Call(exchange, params, authenticate(exchange, route.auth), raw))
        return if (result is Reply) result.status to result.body else 200 to result
    }

    private fun authenticate(exchange: HttpExchange, auth: Auth): Obj? {
        if (auth == Auth.NONE) return null
        val header = exchange.requestHeaders.getFirst("Authorization")
        val token = header?.removePrefix("Bearer")?.trim().orEmpty()
        if (token.isBlank() && auth == Auth.OPTIONAL) return null
        val account = state.tokens[token]?.let(state::account) ?: fail(401, "Your session has expired. Please sign in again.")
        if (auth == Auth.ADMIN && !state.isManager(account)) fail(403, "This login does not have the Manager role.")
        return account
    }
}
