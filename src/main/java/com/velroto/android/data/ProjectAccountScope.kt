/*
 * Holds a tenant, employee and account, checks that none is blank, and hashes them into a key.
 */
package com.velroto.android.data

import java.security.MessageDigest
import kotlinx.serialization.Serializable

@Serializable
data class ProjectAccountScope(
    val tenantId: String,
    val employeeCode: String,
    val account: String,
) {
    val isValid: Boolean
        get() = tenantId.isNotBlank() && employeeCode.isNotBlank() && account.isNotBlank()

    val storageKey: String
        get() {
            // NUL separators keep field boundaries apart, and case folding makes codes or accounts
            // that differ only in case give the same key.
            val digest = MessageDigest.getInstance("SHA-256")
                .digest("$tenantId\u0000${employeeCode.uppercase()}\u0000${account.lowercase()}".toByteArray())
            // Gives 64 lowercase hex characters.
            return digest.joinToString("") { "%02x".format(it) }
        }
}
