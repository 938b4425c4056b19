package com.pelvanex.core.auth

/**
 * 设备侧登录失败锁定状态（纯数据，无 Android 依赖）：连错次数与锁定截止时刻（epoch ms）。
 */
data class LockState(val fails: Int, val untilEpochMs: Long)
