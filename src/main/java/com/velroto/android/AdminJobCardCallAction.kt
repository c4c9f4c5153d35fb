/*
 * Opens the phone dialer with the number filled in, without placing the call. Uri.encode escapes
 * characters such as spaces so they survive in the tel: URI.
 */
package com.velroto.android

import android.content.Context
import android.content.Intent
import android.net.Uri

internal class AdminJobCardCallAction(private val ctx: Context, private val phone: String) : () -> Unit {
    override fun invoke() {
        ctx.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + Uri.encode(phone))))
    }
}
