/*
 * Callable that sets the shared photo target to "inspection" before launching the camera launcher,
 * so the target is already recorded before any Bitmap result returns.
 */
package com.velroto.android

import android.graphics.Bitmap
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState

internal class LaunchInspectionCamera(
    private val cameraLauncher: ManagedActivityResultLauncher<Void?, Bitmap?>,
    private val photoTarget: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        photoTarget.value = "inspection"
        cameraLauncher.launch(null)
    }
}
