/*
 * System wall-clock time in milliseconds, as the default AppClock.
 */
package com.pelvanex.core.time

/** 默认实现：直接用系统时间。 */
object SystemAppClock : AppClock {
    override fun now(): Long = System.currentTimeMillis()
}
