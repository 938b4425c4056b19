package com.pelvanex.core.store

import kotlinx.serialization.Serializable

/** แถว lockout ต่อเบอร์ — `untilEpochMs` = 0 ปกติ */
@Serializable
data class LockRow(
    val phone: String,
    val fails: Int = 0,
    val untilEpochMs: Long = 0,
)
