package com.pelvanex.ui.theme

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * 设计系统 - Kotlin Token 定义
 */
object ThemeTokens {

    // Background & Surfaces
    val background = Color(0xFF0C0D11)
    val surfaceCard = Color(0xFF13151B)
    val surfaceCardSubtle = Color(0xFF1A1C24)
    val surfaceCardHover = Color(0xFF222530)

    // Gold Accent
    val goldPrimary = Color(0xFFE6C27A)
    val goldPressed = Color(0xFFCCA55B)
    val goldLight = Color(0xFFF2D9A3)
    val goldMuted = Color(0xFF9E8450)
    val goldBorder = Color(0xFF4A3E26)
    /**
     * Alpha byte 0x1A is 26/255, about 10%; RGB stays identical to goldPrimary so the tint keeps
     * its hue.
     */
    val goldBackgroundAlpha = Color(0x1AE6C27A) // 10% opacity

    // Text
    val textIvory = Color(0xFFF3EFE6)
    val textMuted = Color(0xFF9699A3)
    val textDim = Color(0xFF5A5D66)

    // Live/Status
    val liveRed = Color(0xFFE5484D)
    /**
     * Same alpha byte over liveRed's RGB.
     */
    val liveRedAlpha = Color(0x1AE5484D) // 10% opacity
    val successGreen = Color(0xFF46A758)

    // Border
    val borderSubtle = Color(0xFF262833)
    val borderDefault = Color(0xFF1F212A)

    // Radius
    val radiusSmall = RoundedCornerShape(4.dp)
    val radiusDefault = RoundedCornerShape(8.dp)
    val radiusMedium = RoundedCornerShape(12.dp)
    val radiusLarge = RoundedCornerShape(16.dp)
    /**
     * Compose caps each corner at half the shape's shorter side, so 999.dp gives fully rounded
     * ends on anything under 1998.dp tall.
     */
    val radiusFull = RoundedCornerShape(999.dp)
}
