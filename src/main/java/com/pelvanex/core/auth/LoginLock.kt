package com.pelvanex.core.auth

/**
 * 设备侧防爆破纯函数（无状态）。调用方持有 [LockState] 并在每次登录尝试后写回。
 *
 * - [isLocked]：当前是否锁定（now 早于 untilEpochMs）。
 * - [onFailure]：一次失败登记；返回 (新状态, 是否处于锁定)。
 *   未达上限只累加不锁（返回 fails+1、未锁）；到上限则锁定 [HOLD_MS]。
 */
object LoginLock {
    const val LIMIT = 5
    const val HOLD_MS = 30_000L

    /**
     * At now == untilEpochMs the lock has already ended.
     */
    fun isLocked(untilEpochMs: Long, now: Long): Boolean = untilEpochMs > now

    /**
     * [now] = 当前时刻（ms）。尚在锁定期时原样返回当前状态并报告锁定。
     */
    fun onFailure(fails: Int, untilEpochMs: Long, now: Long): Pair<LockState, Boolean> {
        // 仅当尚在锁定（untilEpochMs>now）才保持锁定；锁定已过期 → 按「无锁」继续累加。
        if (untilEpochMs > now) return LockState(fails, untilEpochMs) to true
        val next = fails + 1
        return if (next >= LIMIT) {
            // The fifth consecutive failure locks; e.g. now=1000 gives untilEpochMs=31000.
            LockState(0, now + HOLD_MS) to true   // 锁定中 fails 归零，等放行后从 0 重计
        } else {
            LockState(next, 0L) to false
        }
    }
}
