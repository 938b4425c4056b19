package com.pelvanex.core.time

/** App 当前时间源。 */
interface AppClock {
    /**
     * Returns epoch milliseconds, the same unit SystemAppClock uses.
     */
    fun now(): Long
}
