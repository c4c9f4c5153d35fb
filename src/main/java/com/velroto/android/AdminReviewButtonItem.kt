/*
 * Draws a full-width yellow button inside a lazy list that, when tapped, switches the admin view
 * to the review tab through the supplied selectTab callback.
 */
package com.velroto.android

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

internal class AdminReviewButtonItem(private val selectTab: (AdminTab) -> Unit) {

@Composable
fun LazyItemScope.AdminReviewButtonItem() {
    Button(
        onClick = remember(selectTab) { AdminReviewTabSelectAction(selectTab) },
        Modifier.fillMaxWidth().padding(horizontal = 40.dp),
        shape = RoundedCornerShape(40.dp),
        colors = ButtonDefaults.buttonColors(
            containerColor = AdminYellow,
            contentColor = Color.Black
        )
    ) {
        Text("Launch review page", fontWeight = FontWeight.SemiBold)
    }
}

}
