/*
 * Overwrites the held site-notes state with every edited string, including an empty one.
 */
package com.velroto.android

import androidx.compose.runtime.MutableState

internal class SiteNotesChange(
    private val siteNotes: MutableState<String>
) : (String) -> Unit {
    override fun invoke(value: String) {
        siteNotes.value = value
    }
}
