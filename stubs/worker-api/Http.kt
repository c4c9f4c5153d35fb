// Part of the stand-in server (see StandIn.kt): not the real backend. Request plumbing: the route
// table's types, authentication, JSON error answers and a small multipart reader.
package standin

import com.sun.net.httpserver.HttpExchange
import java.net.URLDecoder

/** Which of the two backends a route belongs to, by the host name the app called. */
enum class Host(val hostName: String, val prefix: String) {
    WORKER("api-host.example", "/api/v1"),
    ADMIN("business-app.example", "/api/v1/business"),
}

/** NONE: no token; OPTIONAL: checked only when sent; WORKER: any signed-in account; ADMIN: manager or admin role. */
enum class Auth { NONE, OPTIONAL, WORKER, ADMIN }

class Route(val host: Host, val method: String, val pattern: String, val auth: Auth, val handle: (Call) -> Any?)

/** An error answer: always a JSON body, because the app reads errorStream without a null check. */
class Fail(val status: Int, val body: Obj) : RuntimeException(body.text("error"))

fun fail(status: Int, message: String, vararg extra: Pair<String, Any?>): Nothing =
    throw Fail(status, obj("ok" to false, "error" to message, "message" to message, *extra))

/** A non-200 success (e.g. 201) or any answer with its own status. */
class Reply(val status: Int, val body: Any?)

class Part(val name: String, val fileName: String?, val contentType: String?, val bytes: ByteArray) {
    val value: String get() = String(bytes, Charsets.UTF_8).trim()
}

class Call(
    val exchange: HttpExchange,
    val params: Map<String, String>,
    val account: Obj?,
    val raw: ByteArray,
) {
    val query: Map<String, String> = exchange.requestURI.rawQuery.orEmpty().split('&')
        .filter { it.isNotBlank() }
        .associate { URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8") }

    val body: Obj by lazy {
        val text = String(raw, Charsets.UTF_8)
        if (text.isBlank()) obj() else runCatching { parseJson(text).asObj() }.getOrNull() ?: fail(400, "The request body is not a JSON object.")
    }

    val me: Obj get() = account ?: fail(401, "Sign in first.")

    /** The signed-in account's employee code, upper-cased as the app sends codes. */
    val code: String get() = me.text("code").uppercase()

    val parts: List<Part> by lazy {
        val type = exchange.requestHeaders.getFirst("Content-Type").orEmpty()
        if (!type.startsWith("multipart/form-data")) fail(415, "Send the upload as multipart/form-data.")
        multipart(raw, type.substringAfter("boundary=", "").trim('"').ifBlank { fail(400, "The multipart boundary is missing.") })
    }

    fun field(name: String): String = parts.firstOrNull { it.name == name && it.fileName == null }?.value.orEmpty()
}

fun matchPath(pattern: String, path: String): Map<String, String>? {
    val want = pattern.trim('/').split('/')
    val got = path.trim('/').split('/')
    if (want.size != got.size) return null
    val params = mutableMapOf<String, String>()
    for ((w, g) in want.zip(got)) {
        // Path ids come form-encoded (URLEncoder), so '+' is a space here.
        if (w.startsWith("{")) params[w.trim('{', '}')] = URLDecoder.decode(g, "UTF-8") else if (w != g) return null
    }
    return params
}

private fun multipart(body: ByteArray, boundary: String): List<Part> {
    val delimiter = "--$boundary".toByteArray()
    val nextDelimiter = "\r\n--$boundary".toByteArray()
    val parts = mutableListOf<Part>()
    var at = indexOf(body, delimiter, 0)
    while (at >= 0) {
        val start = at + delimiter.size
        // "--" right after a delimiter closes the form.
        if (start + 1 < body.size && body[start] == '-'.code.toByte() && body[start + 1] == '-'.code.toByte()) break
        val headerEnd = indexOf(body, "\r\n\r\n".toByteArray(), start).takeIf { it >= 0 } ?: fail(400, "A multipart part has no header end.")
        val end = indexOf(body, nextDelimiter, headerEnd).takeIf { it >= 0 } ?: fail(400, "The multipart body is not closed.")
        val headers = String(body, start, headerEnd - start, Charsets.UTF_8).lines()
        val disposition = headers.firstOrNull { it.startsWith("Content-Disposition", ignoreCase = true) }.orEmpty()
        parts += Part(
            name = Regex("""\bname="([^"]*)"""").find(disposition)?.groupValues?.get(1).orEmpty(),
            fileName = Regex("""filename="([^"]*)"""").find(disposition)?.groupValues?.get(1),
            contentType = headers.firstOrNull { it.startsWith("Content-Type", ignoreCase = true) }?.substringAfter(':')?.trim(),
            bytes = body.copyOfRange(headerEnd + 4, end),
        )
        at = end + 2
    }
    return parts
}

private fun indexOf(data: ByteArray, needle: ByteArray, from: Int): Int {
    outer@ for (i in from..data.size - needle.size) {
        for (j in needle.indices) if (data[i + j] != needle[j]) continue@outer
        return i
    }
    return -1
}
