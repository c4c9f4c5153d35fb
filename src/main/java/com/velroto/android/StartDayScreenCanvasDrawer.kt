/*
 * Paints a faint ring with a 5-pixel stroke on a Compose canvas. The object is a DrawScope
 * function, so it fits wherever a (DrawScope) -> Unit is expected.
 */
package com.velroto.android

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke

internal object StartDayScreenCanvasDrawer : Function1<DrawScope, Unit> {
    override fun invoke(drawScope: DrawScope) {
        // The centre sits left of the canvas, so only part of the ring shows; at width 1000 it
        // spans x from -560 to 280.
        drawScope.drawCircle(
            color = DDModernElectric.copy(alpha = 0.2f),
            radius = drawScope.size.width * 0.42f,
            center = Offset(-drawScope.size.width * 0.14f, drawScope.size.height * 0.92f),
            style = Stroke(width = 5f),
        )
    }
}
