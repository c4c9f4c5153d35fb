/*
 * A no-argument callback that resets the captured string state to an empty string each time it is
 * invoked.
 */
package com.velroto.android

private class AdminCreateJobEmployeeClearer(private val employeeDelegate: androidx.compose.runtime.MutableState<String>) : () -> Unit {
    override fun invoke() {
        employeeDelegate.value = ""
    }
}
