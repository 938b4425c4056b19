/*
 * Serializable account record keyed by phone, with default points and term.
 */
package com.pelvanex.core.store

import kotlinx.serialization.Serializable

@Serializable
data class AccountRow(
    val phone: String,
    val points: Int = 360,
    val term: String = "12个月",
)
