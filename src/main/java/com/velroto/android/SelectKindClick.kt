/*
 * Click handler that stores the chosen kind as the selection and sets the matching document kind
 * at the same time.
 */
package com.velroto.android

import androidx.compose.runtime.MutableState

internal class SelectKindClick(
    private val kind: String,
    private val selected: MutableState<String?>,
    private val documentKind: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        selected.value = kind
        // Only supplier and fuel have receipt kinds; any other kind, including unknown ones, falls
        // back to job_card.
        documentKind.value =
            when (kind) {
                "supplier" -> "supplier_receipt"
                "fuel" -> "fuel_receipt"
                else -> "job_card"
            }
    }
}
