/*
 * Points the shared photo target at this requisition, then launches the camera for a bitmap with
 * no input; the target is set first so it names this requisition when the image returns.
 */
package com.velroto.android

import android.graphics.Bitmap
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState
import com.velroto.android.data.SiteMaterialRequisition

internal class TakePhotoClick(
    private val requisition: SiteMaterialRequisition,
    private val cameraLauncher: ManagedActivityResultLauncher<Void?, Bitmap?>,
    private val photoTarget: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        photoTarget.value = requisition.id
        cameraLauncher.launch(null)
    }
}
