package com.pelvanex.core.store

import kotlinx.serialization.Serializable

/**
 * The whole stored state. Every field has a default, so an empty or old file decodes.
 */
@Serializable
data class VaultSnapshot(
    val users: List<UserRow> = emptyList(),
    val accounts: List<AccountRow> = emptyList(),
    val rooms: List<RoomRow> = emptyList(),
    val sms: List<SmsRow> = emptyList(),
    val cool: List<CoolRow> = emptyList(),
    val locks: List<LockRow> = emptyList(),
    val cards: List<CardRow> = emptyList(),
    val sessionToken: String = "",
    val sessionPhone: String = "",
    val sessionSticky: Boolean = true,
)
