package com.velroto.android

/**
 * Maps a member to its id, so members with equal ids give equal keys.
 */
internal object AdminHomeMemberKey : Function1<AndroidAdminMember, Any> {
    override fun invoke(it: AndroidAdminMember): Any {
        return it.id
    }
}
