/*
 * A function object that, when invoked, passes the review tab to the callback.
 */
package com.velroto.android

internal class AdminReviewTabSelectAction(private val selectTab: (AdminTab) -> Unit) : () -> Unit {

override fun invoke() = selectTab(AdminTab.REVIEW)

}
