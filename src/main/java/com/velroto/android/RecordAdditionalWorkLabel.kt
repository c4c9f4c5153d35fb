/*
 * Composable RowScope label for button content that shows the fixed text "Record Additional Work"
 * in default style.
 */
package com.velroto.android

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal val RecordAdditionalWorkLabel: @Composable RowScope.() -> Unit = {
                                Text("Record Additional Work")
                            }
