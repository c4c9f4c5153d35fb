/*
 * Draws a bold, clickable text line inside a Column, and tapping it runs OpenWebsiteLambda with
 * the held context.
 */
package com.velroto.android

import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight

class WebsiteLinkContent(
  private val ctx: Context,
) {
  /**
   * Because this is an extension on ColumnScope, it can only be called from within a Column's
   * content.
   */
  @Composable
  fun ColumnScope.invoke() {
    Text(
      "Open Timesheet App Website",
      color = DDModernBlue,
      fontWeight = FontWeight.Bold,
      modifier = Modifier.clickable(onClick = OpenWebsiteLambda(ctx)),
    )
  }
}
