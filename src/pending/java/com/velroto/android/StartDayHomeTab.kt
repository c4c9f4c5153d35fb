package com.velroto.android

/**
 * File-private; ordinals follow declaration order, START = 0 and JOBS = 1.
 */
private enum class StartDayHomeTab {
    START,
    JOBS
}
