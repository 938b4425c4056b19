package com.pelvanex.core.store

import kotlinx.serialization.Serializable

/** แถวห้อง */
@Serializable
data class RoomRow(
    val id: String,
    val title: String,
    val shareLink: String = "",
    val streaming: Boolean = false,
)
