/*
 * Keeps picked or captured media as files under app-private storage, each keyed by a random UUID
 * with a sidecar "<id>.meta.json" that records the stored file name and MIME type. Incoming
 * content is first copied to a temporary ".source" file. Decodable images are then turned upright
 * from EXIF, capped at 2048 px on their longest side and re-encoded as JPEG; other content is
 * moved into place unchanged. Reads consult the sidecar first and then probe fixed names, so files
 * without a sidecar are still found. Deletion does nothing for ids that ProjectProgressStore
 * reports as pinned.
 */
package com.velroto.android.data

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.net.Uri
import android.provider.OpenableColumns
import androidx.exifinterface.media.ExifInterface
import java.io.File
import java.io.FileOutputStream
import java.util.Locale
import java.util.UUID
import kotlin.math.max
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

class PhotoStore(private val context: Context) {
    private val dir = File(context.filesDir, "WorkdayMedia").apply { mkdirs() }
    /**
     * ignoreUnknownKeys lets sidecar files that carry extra fields still decode.
     */
    private val json = Json { ignoreUnknownKeys = true }

    /**
     * Any exception during copy, decode or write is caught by runCatching and yields null. A null
     * input stream returns null before any output file is opened.
     */
    fun saveFromUri(uri: Uri): String? = runCatching {
        val id = UUID.randomUUID().toString()
        val mimeType = context.contentResolver.getType(uri)?.trim()?.takeIf { it.isNotBlank() } ?: "application/octet-stream"
        val displayName = resolveDisplayName(uri)
        // The extension comes from the display name, so "Scan.PDF" gives "pdf" and a name with no
        // dot gives "".
        val extension = displayName.substringAfterLast('.', "").trim().lowercase(Locale.ROOT)
        // A display-name extension wins over the MIME type, so "notes.txt" reported as
        // application/pdf is stored as "<id>.txt".
        val outputName = when {
            extension.isNotBlank() -> "$id.$extension"
            mimeType == "application/pdf" -> "$id.pdf"
            mimeType.startsWith("image/") -> "$id.jpg"
            else -> id
        }
        // Copying to a fixed ".source" name gives the decoder a real file path and lets the
        // non-image path just rename it.
        val sourceFile = File(dir, "$id.source")
        context.contentResolver.openInputStream(uri)?.use { input -> FileOutputStream(sourceFile).use { output -> input.copyTo(output) } } ?: return null
        // On success an image is always stored as "<id>.jpg" with image/jpeg. If decoding fails,
        // the raw bytes are kept under outputName with the provider's MIME type.
        val storedMeta = if (mimeType.startsWith("image/")) {
            val jpegOutputName = "$id.jpg"
            val normalized = writeNormalizedImage(sourceFile, File(dir, jpegOutputName))
            if (normalized) {
                sourceFile.delete()
                StoredMediaMeta(fileName = jpegOutputName, mimeType = "image/jpeg")
            } else {
                val targetFile = File(dir, outputName)
                // When renameTo returns false, copy-then-delete moves the bytes instead.
                if (!sourceFile.renameTo(targetFile)) {
                    sourceFile.copyTo(targetFile, overwrite = true)
                    sourceFile.delete()
                }
                StoredMediaMeta(fileName = outputName, mimeType = mimeType)
            }
        } else {
            val targetFile = File(dir, outputName)
            if (!sourceFile.renameTo(targetFile)) {
                sourceFile.copyTo(targetFile, overwrite = true)
                sourceFile.delete()
            }
            StoredMediaMeta(fileName = outputName, mimeType = mimeType)
        }
        // saveMeta swallows its own errors, so an id can be returned without a sidecar; readMedia
        // then falls back to probing fixed names.
        saveMeta(id, storedMeta)
        id
    }.getOrNull()

    /**
     * No EXIF step is needed because a Bitmap carries none. The caller's bitmap is never recycled
     * here, only a scaled copy made from it.
     */
    fun saveBitmap(bitmap: Bitmap): String? = runCatching {
        val id = UUID.randomUUID().toString()
        val outputName = "$id.jpg"
        val file = File(dir, outputName)
        val scaled = scaledToUploadSize(bitmap)
        FileOutputStream(file).use { output ->
            scaled.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, output)
        }
        if (scaled !== bitmap) {
            scaled.recycle()
        }
        saveMeta(id, StoredMediaMeta(fileName = outputName, mimeType = "image/jpeg"))
        id
    }.getOrNull()

    fun read(id: String): ByteArray? = readMedia(id)?.file?.readBytes()

    /**
     * Candidates are tried in order: the sidecar's name, then the bare id, then .jpg, .jpeg, .png
     * and .pdf, and the first existing file wins. Name and MIME type come from the sidecar when it
     * exists, otherwise from the found file's extension.
     */
    fun readMedia(id: String): StoredMedia? {
        val meta = loadMeta(id)
        val candidateFiles = buildList {
            meta?.fileName?.let { add(File(dir, it)) }
            add(File(dir, id))
            add(File(dir, "$id.jpg"))
            add(File(dir, "$id.jpeg"))
            add(File(dir, "$id.png"))
            add(File(dir, "$id.pdf"))
        }
        val file = candidateFiles.firstOrNull { it.exists() } ?: return null
        val resolvedName = meta?.fileName ?: file.name
        val resolvedMimeType = meta?.mimeType ?: guessMimeType(resolvedName)
        return StoredMedia(
            file = file,
            fileName = resolvedName,
            mimeType = resolvedMimeType
        )
    }

    /**
     * Pinned media is left untouched, sidecar included. Missing files and failed deletes are
     * ignored.
     */
    fun delete(id: String) {
        if (ProjectProgressStore(context).isMediaPinned(id)) {
            return
        }
        // The sidecar must be read before "$id.meta.json" is deleted below, because its name may
        // use an extension outside the fixed list, such as "<id>.txt".
        loadMeta(id)?.fileName?.let { fileName ->
            runCatching { File(dir, fileName).delete() }
        }
        listOf("$id.meta.json", id, "$id.jpg", "$id.jpeg", "$id.png", "$id.pdf").forEach { fileName ->
            runCatching { File(dir, fileName).delete() }
        }
    }

    data class StoredMedia(
        val file: File,
        val fileName: String,
        val mimeType: String
    ) {
        /**
         * This is read from disk on each access, and File.length gives 0 once the file is gone.
         */
        val sizeBytes: Long
            get() = file.length()
    }

    @Serializable
    data class StoredMediaMeta(
        val fileName: String,
        val mimeType: String
    )

    /**
     * Falls back from the provider's DISPLAY_NAME, to the last URI path segment, to a random UUID.
     * A UUID has no dot, so it yields no extension. Each return inside the lambdas exits this
     * method directly.
     */
    private fun resolveDisplayName(uri: Uri): String {
        runCatching {
            context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use { cursor ->
                val index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                if (index >= 0 && cursor.moveToFirst()) {
                    cursor.getString(index)?.trim()?.takeIf { it.isNotBlank() }?.let { return it }
                }
            }
        }
        uri.lastPathSegment
            ?.substringAfterLast('/')
            ?.trim()
            ?.takeIf { it.isNotBlank() }
            ?.let { return it }
        return UUID.randomUUID().toString()
    }

    private fun saveMeta(id: String, meta: StoredMediaMeta) {
        runCatching {
            File(dir, "$id.meta.json").writeText(json.encodeToString(meta))
        }
    }

    /**
     * Returns null both when the sidecar is absent and when it cannot be parsed.
     */
    private fun loadMeta(id: String): StoredMediaMeta? {
        val metaFile = File(dir, "$id.meta.json")
        if (!metaFile.exists()) return null
        return runCatching {
            json.decodeFromString<StoredMediaMeta>(metaFile.readText())
        }.getOrNull()
    }

    private fun guessMimeType(fileName: String): String {
        return when (fileName.substringAfterLast('.', "").lowercase(Locale.ROOT)) {
            "jpg", "jpeg" -> "image/jpeg"
            "png" -> "image/png"
            "pdf" -> "application/pdf"
            else -> "application/octet-stream"
        }
    }

    /**
     * Returns false when the dimensions or pixels cannot be decoded, which makes the caller keep
     * the raw file. The first decode reads only the dimensions, without allocating pixels.
     */
    private fun writeNormalizedImage(sourceFile: File, outputFile: File): Boolean {
        val bounds = BitmapFactory.Options().apply {
            inJustDecodeBounds = true
        }
        BitmapFactory.decodeFile(sourceFile.absolutePath, bounds)
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return false
        }

        // Subsample while decoding so the decoded bitmap stays at most 4096 px on its longest side.
        var inSampleSize = 1
        // For a 9000x6000 source, 9000 > 4096 at size 1 and 4500 > 4096 at size 2, so the loop
        // stops at 4 and the decode is about 2250x1500.
        while (
            max(bounds.outWidth / inSampleSize, bounds.outHeight / inSampleSize) > 4096
        ) {
            inSampleSize *= 2
        }

        val options = BitmapFactory.Options().apply {
            this.inSampleSize = inSampleSize
            inPreferredConfig = Bitmap.Config.ARGB_8888
        }
        val bitmap = BitmapFactory.decodeFile(sourceFile.absolutePath, options) ?: return false
        val oriented = applyExifOrientation(bitmap, sourceFile)
        // Only a newly created bitmap replaces the original; recycling when both are the same
        // object would free the bitmap still in use.
        if (oriented !== bitmap) {
            bitmap.recycle()
        }

        val scaled = scaledToUploadSize(oriented)
        if (scaled !== oriented) {
            oriented.recycle()
        }

        // compress returns false when encoding fails, and that becomes this method's result.
        val didWrite = FileOutputStream(outputFile).use { output ->
            scaled.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, output)
        }
        scaled.recycle()
        return didWrite
    }

    private fun applyExifOrientation(bitmap: Bitmap, sourceFile: File): Bitmap {
        // An unreadable EXIF block is treated as normal orientation, which returns the bitmap
        // unchanged.
        val orientation = runCatching {
            ExifInterface(sourceFile).getAttributeInt(
                ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_NORMAL
            )
        }.getOrDefault(ExifInterface.ORIENTATION_NORMAL)
        val matrix = Matrix()
        when (orientation) {
            ExifInterface.ORIENTATION_ROTATE_90 -> matrix.setRotate(90f)
            ExifInterface.ORIENTATION_ROTATE_180 -> matrix.setRotate(180f)
            ExifInterface.ORIENTATION_ROTATE_270 -> matrix.setRotate(270f)
            ExifInterface.ORIENTATION_FLIP_HORIZONTAL -> matrix.setScale(-1f, 1f)
            ExifInterface.ORIENTATION_FLIP_VERTICAL -> matrix.setScale(1f, -1f)
            // Transpose is a 90° rotation followed by a horizontal mirror; transverse uses −90°
            // before the same mirror.
            ExifInterface.ORIENTATION_TRANSPOSE -> {
                matrix.setRotate(90f)
                matrix.postScale(-1f, 1f)
            }
            ExifInterface.ORIENTATION_TRANSVERSE -> {
                matrix.setRotate(-90f)
                matrix.postScale(-1f, 1f)
            }
            else -> return bitmap
        }
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }

    /**
     * For 2250x1500 the scale is 2048/2250, giving 2048x1365. max(1, …) stops very thin images
     * from reaching zero, so 5000x1 becomes 2048x1 instead of 2048x0.
     */
    private fun scaledToUploadSize(bitmap: Bitmap): Bitmap {
        val longestSide = max(bitmap.width, bitmap.height)
        if (longestSide <= MAX_IMAGE_SIDE_PX) {
            return bitmap
        }

        val scale = MAX_IMAGE_SIDE_PX.toFloat() / longestSide.toFloat()
        return Bitmap.createScaledBitmap(
            bitmap,
            max(1, (bitmap.width * scale).toInt()),
            max(1, (bitmap.height * scale).toInt()),
            true
        )
    }

    private companion object {
        /**
         * This cap applies both to saveBitmap and to normalized imports.
         */
        const val MAX_IMAGE_SIDE_PX = 2048
        const val JPEG_QUALITY = 72
    }
}
