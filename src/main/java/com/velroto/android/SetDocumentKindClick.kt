/*
 * Click handler that sets the document kind directly and leaves the selection untouched.
 */
package com.velroto.android

import androidx.compose.runtime.MutableState

internal class SetDocumentKindClick(
    private val kind: String,
    private val documentKind: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        documentKind.value = kind
    }
}
