// Part of the stand-in server (see StandIn.kt): not the real backend. JSON is kept as plain mutable
// maps and lists, so stored data passes through unchanged and tests can read and edit it directly.
@file:Suppress("UNCHECKED_CAST")

package standin

import java.security.MessageDigest
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.util.UUID
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.longOrNull

typealias Obj = MutableMap<String, Any?>

fun obj(vararg pairs: Pair<String, Any?>): Obj = linkedMapOf(*pairs)

fun parseJson(text: String): Any? = plain(Json.parseToJsonElement(text))

private fun plain(element: JsonElement): Any? = when (element) {
    is JsonNull -> null
    is JsonObject -> element.entries.associateTo(linkedMapOf<String, Any?>()) { it.key to plain(it.value) }
    is JsonArray -> element.mapTo(mutableListOf()) { plain(it) }
    is JsonPrimitive -> if (element.isString) element.content else element.booleanOrNull ?: element.longOrNull ?: element.content.toDouble()
}

fun toJson(value: Any?): JsonElement = when (value) {
    null -> JsonNull
    is JsonElement -> value
    is Map<*, *> -> JsonObject(value.entries.associate { it.key.toString() to toJson(it.value) })
    is Iterable<*> -> JsonArray(value.map(::toJson))
    is Boolean -> JsonPrimitive(value)
    is Number -> JsonPrimitive(value)
    else -> JsonPrimitive(value.toString())
}

fun Any?.asObj(): Obj? = this as? Obj

/** Trimmed text of a value ("" when absent); numbers come back as their text. */
fun Obj.text(key: String): String = this[key]?.toString()?.trim().orEmpty()

fun Obj.textOrNull(key: String): String? = text(key).ifBlank { null }

fun Obj.num(key: String): Double? = (this[key] as? Number)?.toDouble()

fun Obj.flag(key: String): Boolean? = this[key] as? Boolean

fun Obj.o(key: String): Obj? = this[key].asObj()

/** The list under [key], created empty when absent so callers can add to it. */
fun Obj.objs(key: String): MutableList<Obj> =
    (this[key] as? MutableList<Obj>) ?: mutableListOf<Obj>().also { this[key] = it }

fun Obj.strings(key: String): List<String> =
    (this[key] as? List<*>)?.mapNotNull { it?.toString()?.trim()?.takeIf(String::isNotBlank) }.orEmpty()

/** A copy holding only [keys]: answers follow the app's models instead of leaking stored extras. */
fun Obj.only(vararg keys: String): Obj = keys.associateWithTo(linkedMapOf()) { this[it] }

fun now(): String = Instant.now().toString()

fun today(): LocalDate = LocalDate.now()

fun newId(prefix: String) = "$prefix-" + UUID.randomUUID().toString().take(8)

fun sha256(bytes: ByteArray): String =
    MessageDigest.getInstance("SHA-256").digest(bytes).joinToString("") { "%02x".format(it) }

fun instantOrNull(text: String): Instant? = runCatching { Instant.parse(text) }.getOrNull()

fun dateOrNull(text: String): LocalDate? = runCatching { LocalDate.parse(text) }.getOrNull()

/** The local work date of an ISO instant (the app's workDate is the device's local date). */
fun localDate(instant: String): String? = instantOrNull(instant)?.atZone(ZoneId.systemDefault())?.toLocalDate()?.toString()
