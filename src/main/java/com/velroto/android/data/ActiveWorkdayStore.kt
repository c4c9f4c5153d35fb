package com.velroto.android.data

import com.velroto.android.domain.WorkdayPhase

// Active until either the stored phase or the engine snapshot has reached the end phase.
val ActiveWorkdayState.isActiveWorkday: Boolean
    get() = phase != WorkdayPhase.end && engineSnapshot?.phase != WorkdayPhase.end
