package com.pelvanex.ui.screens

/**
 * Equality and hashing cover all five fields, not just id.
 */
data class BarrageQueueItem(
    val id: String,
    val user: String,
    val question: String,
    val reply: String,
    val costPoints: Int
)
