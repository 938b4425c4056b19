package com.pelvanex.core.gate

/** What the sms is for. */
enum class SmsPurpose(val key: String) {
    /**
     * Each purpose has its own short key. Keep the keys distinct.
     */
    REGISTER("reg"),
    FORGOT("forgot"),
}
