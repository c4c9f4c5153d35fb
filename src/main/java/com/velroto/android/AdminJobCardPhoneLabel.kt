/*
 * Renders a row's call text: a fixed prefix followed by the phone number, in bold at 11 sp.
 */
package com.velroto.android

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

@Composable
internal fun RowScope.AdminJobCardPhoneLabel(phone: String) {
    Text("Call site · $phone", fontWeight = FontWeight.Bold, fontSize = 11.sp)
}
