// Stand-in for the ML Kit document scanner, which no registry serves: the calls the app makes,
// where a "scan" is the user picking page images with the system picker. Not the real library.
package com.google.mlkit.vision.documentscanner

import android.app.Activity
import android.app.PendingIntent
import android.content.Intent
import android.content.IntentSender
import android.net.Uri
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class GmsDocumentScannerOptions private constructor(val pageLimit: Int) {
    class Builder {
        private var pageLimit = 0
        fun setGalleryImportAllowed(allowed: Boolean) = this
        fun setPageLimit(limit: Int) = apply { pageLimit = limit }
        fun setScannerMode(mode: Int) = this
        fun setResultFormats(format: Int, vararg more: Int) = this
        fun build() = GmsDocumentScannerOptions(pageLimit)
    }

    companion object {
        const val SCANNER_MODE_FULL = 1
        const val RESULT_FORMAT_JPEG = 101
    }
}

object GmsDocumentScanning {
    fun getClient(options: GmsDocumentScannerOptions) = GmsDocumentScanner(options)
}

class GmsDocumentScanner internal constructor(private val options: GmsDocumentScannerOptions) {
    /** The picker intent, wrapped as the IntentSender the app launches for a result. */
    fun getStartScanIntent(activity: Activity): Task<IntentSender> {
        val pick = Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE)
            .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, options.pageLimit != 1)
        return Tasks.forResult(PendingIntent.getActivity(activity, 0, pick, PendingIntent.FLAG_IMMUTABLE).intentSender)
    }
}

class GmsDocumentScanningResult private constructor(val pages: List<Page>) {
    class Page(val imageUri: Uri)

    companion object {
        /** Pages are the picked images in order; null when the result carries none. */
        fun fromActivityResultIntent(intent: Intent?): GmsDocumentScanningResult? {
            val clip = intent?.clipData
            val uris = if (clip != null) (0 until clip.itemCount).map { clip.getItemAt(it).uri } else listOfNotNull(intent?.data)
            return if (uris.isEmpty()) null else GmsDocumentScanningResult(uris.map(::Page))
        }
    }
}
