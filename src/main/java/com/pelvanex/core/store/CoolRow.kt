/*
 * Serializable record tying a phone and purpose to an epoch-millisecond deadline.
 */
package com.pelvanex.core.store

import kotlinx.serialization.Serializable

@Serializable
data class CoolRow(
    val phone: String,
    val purpose: String,
    val untilEpochMs: Long,
)
