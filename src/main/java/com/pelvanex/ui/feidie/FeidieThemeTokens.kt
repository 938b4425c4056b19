package com.pelvanex.ui.feidie

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * 主题 token：冷黑背景 + 暖金点睛。
 */
object FeidieThemeTokens {
    // ── 底色
    val Background: Color = Color(0xFF0C0D11)
    val SurfaceCard: Color = Color(0xFF13151B)
    val SurfaceCardSubtle: Color = Color(0xFF1A1C24)
    val SurfaceCardHover: Color = Color(0xFF222530)

    // ── 主色：金
    val GoldPrimary: Color = Color(0xFFE6C27A)
    val GoldPressed: Color = Color(0xFFCCA55B)
    val GoldLight: Color = Color(0xFFF2D9A3)
    val GoldMuted: Color = Color(0xFF9E8450)
    val GoldBorder: Color = Color(0xFF4A3E26)
    /**
     * Alpha byte 0x1A is 26/255, about 10% opacity over GoldPrimary's RGB; keep the RGB in step
     * with GoldPrimary.
     */
    val GoldBackgroundAlpha: Color = Color(0x1AE6C27A)

    // ── 文字
    val TextIvory: Color = Color(0xFFF3EFE6)
    val TextMuted: Color = Color(0xFF9699A3)
    val TextDim: Color = Color(0xFF5A5D66)

    // ── 语义
    val LiveRed: Color = Color(0xFFE5484D)
    /**
     * Same 0x1A alpha, about 10%, over LiveRed's RGB.
     */
    val LiveRedAlpha: Color = Color(0x1AE5484D)
    val SuccessGreen: Color = Color(0xFF46A758)

    // ── 分隔线
    val BorderSubtle: Color = Color(0xFF262833)
    val BorderDefault: Color = Color(0xFF1F212A)

    // ── 圆角
    val RadiusSmall: RoundedCornerShape = RoundedCornerShape(4.dp)
    val RadiusDefault: RoundedCornerShape = RoundedCornerShape(8.dp)
    val RadiusMedium: RoundedCornerShape = RoundedCornerShape(12.dp)
    val RadiusLarge: RoundedCornerShape = RoundedCornerShape(16.dp)
    /**
     * RoundedCornerShape caps corners at half the shorter side, so 999.dp turns ordinary chips and
     * buttons into pills.
     */
    val RadiusFull: RoundedCornerShape = RoundedCornerShape(999.dp)
}
