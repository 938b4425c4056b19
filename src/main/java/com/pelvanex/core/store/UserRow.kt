/*
 * Serializable record pairing a phone with a digest and a disabled flag that defaults to false.
 */
package com.pelvanex.core.store

import kotlinx.serialization.Serializable

@Serializable
data class UserRow(val phone: String, val digest: String, val disabled: Boolean = false)
