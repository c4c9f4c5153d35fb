/*
 * Click callback that opens the system dialer with a phone number filled in, without placing the
 * call.
 */
package com.velroto.android

import android.content.Context
import android.content.Intent
import android.net.Uri

internal class DialPhoneAction(private val ctx: Context, private val phone: String) : () -> Unit {
override fun invoke() {
                // Uri.encode escapes characters such as spaces or '#' so that the whole number
                // stays inside the tel: URI.
                ctx.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:${Uri.encode(phone)}")))
            }
}
