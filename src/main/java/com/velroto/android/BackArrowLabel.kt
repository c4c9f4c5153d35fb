/*
 * Draws a single large, black-weight angle-quote glyph as the label for a back-arrow button.
 */
package com.velroto.android

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/**
 * The RowScope receiver matches the content slot of Material 3 buttons, so this lambda can be
 * passed there directly.
 */
internal val BackArrowLabel: @Composable RowScope.() -> Unit = {
                                            Text(
                                                text = "‹",
                                                fontSize = 40.sp,
                                                fontWeight = FontWeight.Black
                                            )
                                        }
