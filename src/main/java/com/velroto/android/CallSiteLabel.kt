/*
 * Renders a call button's label as black-weight text that joins a fixed prefix with the given
 * phone number.
 */
package com.velroto.android

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

internal class CallSiteLabel(private val phone: String) : @Composable (RowScope) -> Unit {
@Composable
override fun invoke(rowScope: RowScope) {
                Text("Call site · $phone", fontWeight = FontWeight.Black)
            }
}
