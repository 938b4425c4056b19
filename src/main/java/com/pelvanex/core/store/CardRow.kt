/*
 * Serializable card record holding a code, point value, state and user.
 */
package com.pelvanex.core.store

import kotlinx.serialization.Serializable

@Serializable
data class CardRow(
    val code: String,
    val points: Int,
    val state: String,
    val usedBy: String = "",
)
