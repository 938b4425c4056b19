/*
 * Serializable record holding a phone, a purpose, a code and its expiry time in epoch
 * milliseconds.
 */
package com.pelvanex.core.store

import kotlinx.serialization.Serializable

@Serializable
data class SmsRow(val phone: String, val purpose: String, val code: String, val expEpochMs: Long)
