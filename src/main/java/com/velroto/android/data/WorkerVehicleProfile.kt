package com.velroto.android.data

import kotlinx.serialization.Serializable

/**
 * 车辆资料：编号 + 车型 + 车牌 + 昵称。
 */
@Serializable
data class WorkerVehicleProfile(
    val code: String,
    /** 车型名 */
    val carType: String,
    /** 车牌号 */
    val registrationNumber: String,
    /** 昵称/备注，可空 */
    val nickname: String? = null
)
