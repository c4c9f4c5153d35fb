/*
 * Returns each member's id as an Any, for use as a per-member key.
 */
package com.velroto.android

internal object AdminHomeMemberKey : Function1<AndroidAdminMember, Any> {
    override fun invoke(member: AndroidAdminMember): Any {
        return member.id
    }
}
