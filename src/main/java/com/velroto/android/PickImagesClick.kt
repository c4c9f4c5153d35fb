/*
 * Points the shared photo target at this requisition, then opens the gallery picker for any image
 * type; the target is set first so it names this requisition when the chosen URIs return.
 */
package com.velroto.android

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState
import com.velroto.android.data.SiteMaterialRequisition

internal class PickImagesClick(
    private val requisition: SiteMaterialRequisition,
    private val galleryLauncher: ManagedActivityResultLauncher<String, List<Uri>>,
    private val photoTarget: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        photoTarget.value = requisition.id
        galleryLauncher.launch("image/*")
    }
}
