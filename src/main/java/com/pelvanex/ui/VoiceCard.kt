package com.pelvanex.ui

data class VoiceCard(
    val gender: String,       // 性别
    val name: String,         // 名字
    val line: String,         // 台词预览
    val group: String,        // 分组
)
