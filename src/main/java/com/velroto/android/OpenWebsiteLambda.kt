/*
 * Opens the fixed website address in whichever app handles a view intent, started from the held
 * context.
 */
package com.velroto.android

import android.content.Context
import android.content.Intent
import android.net.Uri

class OpenWebsiteLambda(
  private val ctx: Context,
) : () -> Unit {
  override fun invoke() {
    ctx.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://timesheet-app.example")))
  }
}
