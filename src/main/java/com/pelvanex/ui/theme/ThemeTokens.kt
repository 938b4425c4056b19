package com.pelvanex.ui.theme

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * 设计系统 - Kotlin Token 定义
 */
object ThemeTokens {

    // Background & Surfaces
    val Background = Color(0xFF0C0D11)
    val SurfaceCard = Color(0xFF13151B)
    val SurfaceCardSubtle = Color(0xFF1A1C24)
    val SurfaceCardHover = Color(0xFF222530)

    // Gold Accent
    val GoldPrimary = Color(0xFFE6C27A)
    val GoldPressed = Color(0xFFCCA55B)
    val GoldLight = Color(0xFFF2D9A3)
    val GoldMuted = Color(0xFF9E8450)
    val GoldBorder = Color(0xFF4A3E26)
    /**
     * Alpha byte 0x1A is 26/255, about 10%; RGB stays identical to GoldPrimary so the tint keeps
     * its hue.
     */
    val GoldBackgroundAlpha = Color(0x1AE6C27A) // 10% opacity

    // Text
    val TextIvory = Color(0xFFF3EFE6)
    val TextMuted = Color(0xFF9699A3)
    val TextDim = Color(0xFF5A5D66)

    // Live/Status
    val LiveRed = Color(0xFFE5484D)
    /**
     * Same alpha byte over LiveRed's RGB.
     */
    val LiveRedAlpha = Color(0x1AE5484D) // 10% opacity
    val SuccessGreen = Color(0xFF46A758)

    // Border
    val BorderSubtle = Color(0xFF262833)
    val BorderDefault = Color(0xFF1F212A)

    // Radius
    val RadiusSmall = RoundedCornerShape(4.dp)
    val RadiusDefault = RoundedCornerShape(8.dp)
    val RadiusMedium = RoundedCornerShape(12.dp)
    val RadiusLarge = RoundedCornerShape(16.dp)
    /**
     * Compose caps each corner at half the shape's shorter side, so 999.dp gives fully rounded
     * ends on anything under 1998.dp tall.
     */
    val RadiusFull = RoundedCornerShape(999.dp)
}
