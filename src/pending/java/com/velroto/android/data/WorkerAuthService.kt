package com.velroto.android.data

/**
 * 401 and 403 both count as rejected; every other code, 5xx included, returns false.
 */
fun isWorkerSessionRejectedStatus(code: Int): Boolean = code == 401 || code == 403
