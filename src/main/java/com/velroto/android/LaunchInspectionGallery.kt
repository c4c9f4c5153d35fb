package com.velroto.android

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState

internal class LaunchInspectionGallery(
    private val galleryLauncher: ManagedActivityResultLauncher<String, List<Uri>>,
    private val photoTarget: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        // The target is set first, so it is in place before any picked images come back.
        photoTarget.value = "inspection"
        // The MIME filter limits picking to images; the result is a list, so several may return.
        galleryLauncher.launch("image/*")
    }
}
