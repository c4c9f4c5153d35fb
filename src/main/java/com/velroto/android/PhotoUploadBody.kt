/*
 * Builds a multipart/form-data body in memory for a photo upload. The capture, workday and
 * optional activity fields go first, then one JPEG part named photo per URI in list order, then
 * the closing delimiter. The boundary is returned with the bytes because the Content-Type header
 * has to name it.
 */
package com.velroto.android

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri

import java.io.ByteArrayOutputStream
import java.util.UUID

import org.json.JSONObject

private suspend fun buildPhotoUploadBody(
    capturedAt: String,
    currentDay: JSONObject,
    kind: String,
    active: JSONObject?,
    uris: List<Uri>,
    context: Context
): Pair<String, ByteArray> {
    // The random UUID makes it unlikely that the boundary occurs inside a field value or in JPEG
    // data.
    val boundary = "dd-scan-${UUID.randomUUID()}"
    val buffer = ByteArrayOutputStream()

    // Insertion order is kept, so the fields are written in this order.
    val fields = linkedMapOf(
        "captureMode" to "tier",
        "capturedAt" to capturedAt,
        "workdayId" to currentDay.getString("id"),
        "photoId" to UUID.randomUUID().toString(),
        "kind" to kind
    )
    active?.optString("id")?.let { fields["activityId"] = it }
    for ((name, value) in fields) {
        buffer.write(
            "--$boundary\r\nContent-Disposition: form-data; name=\"$name\"\r\n\r\n$value\r\n"
                .toByteArray(Charsets.UTF_8)
        )
    }

    uris.forEachIndexed { index, uri ->
        // Downscale while decoding (powers of two) so a full-resolution camera frame never
        // lives in memory; the longest edge ends up at most 2000px.
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        context.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, bounds) }
        // If the bounds decode fails, these dimensions stay non-positive, so an unreadable page
        // stops the whole body.
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            throw IllegalStateException("A document page could not be read.")
        }
        val longest = maxOf(bounds.outWidth, bounds.outHeight)
        var sample = 1
        // Example: a 4032px edge is still over 2000 at sample 2 (2016), so sample becomes 4 and
        // the page decodes at about 1008px.
        while (longest / sample > 2000) sample *= 2
        val bitmap = context.contentResolver.openInputStream(uri)?.use {
            BitmapFactory.decodeStream(it, null, BitmapFactory.Options().apply { inSampleSize = sample })
        } ?: throw IllegalStateException("A document page could not be prepared.")
        buffer.write(
            ("--$boundary\r\nContent-Disposition: form-data; name=\"photo\"; " +
                "filename=\"page-$index.jpg\"\r\nContent-Type: image/jpeg\r\n\r\n")
                .toByteArray(Charsets.UTF_8)
        )
        bitmap.compress(Bitmap.CompressFormat.JPEG, 78, buffer)
        // The bitmap is freed before the next page, so only one decoded page is held at a time.
        bitmap.recycle()
        buffer.write("\r\n".toByteArray(Charsets.UTF_8))
    }
    buffer.write("--$boundary--\r\n".toByteArray(Charsets.UTF_8))
    return boundary to buffer.toByteArray()
}
