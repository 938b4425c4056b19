package com.pelvanex.ui.feidie

/** 弹幕条目：观众提问、回复及消耗积分。 */
data class BarrageMessage(
    val id: String,
    val user: String,
    val question: String,
    val reply: String,
    val costPoints: Int,
)
