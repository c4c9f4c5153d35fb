/*
 * Draws a progress ring: a light gray full circle as the track, with a green arc on top for the
 * ratio.
 */
package com.velroto.android

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke

internal class AdminEfficiencyRingDraw(private val ratio: Float) : (DrawScope) -> Unit {
    override fun invoke(scope: DrawScope) {
        scope.drawCircle(color = Color.LightGray, style = Stroke(width = 16f))
        // An arc starting at -90 degrees begins at twelve o'clock and sweeps clockwise, so a ratio
        // of 0.25 sweeps 90 degrees, to three o'clock.
        scope.drawArc(color = AdminGreen, startAngle = -90f, sweepAngle = 360f * ratio, useCenter = false, style = Stroke(width = 16f, cap = StrokeCap.Butt))
    }
}
