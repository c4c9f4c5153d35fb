package com.velroto.android

/**
 * Ordinals follow declaration order, START = 0 and JOBS = 1.
 */
internal enum class StartDayHomeTab {
    START,
    JOBS
}
