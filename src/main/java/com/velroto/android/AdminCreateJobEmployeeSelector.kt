/*
 * A no-argument callback that stores the bound member's id, rather than the member object itself,
 * into the captured string state.
 */
package com.velroto.android

private class AdminCreateJobEmployeeSelector(private val member: AndroidAdminMember, private val employeeDelegate: androidx.compose.runtime.MutableState<String>) : () -> Unit {
    override fun invoke() {
        employeeDelegate.value = member.id
    }
}
