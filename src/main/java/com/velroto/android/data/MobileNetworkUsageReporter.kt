package com.velroto.android.data

/**
 * 2^53 - 1, the largest integer a double holds exactly.
 */
const val MAX_SAFE_NETWORK_COUNTER = 9_007_199_254_740_991L

/**
 * Null when either counter is negative or current fell below previous; 500 after 200 gives 300.
 */
internal fun positiveCounterDelta(current: Long, previous: Long): Long? {
    if (
        current == -1L ||
        previous == -1L ||
        current < 0 ||
        previous < 0 ||
        current < previous
    ) {
        return null
    }
    return (current - previous).coerceAtMost(MAX_SAFE_NETWORK_COUNTER)
}
