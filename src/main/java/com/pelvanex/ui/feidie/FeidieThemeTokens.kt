package com.pelvanex.ui.feidie

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * 主题 token：冷黑背景 + 暖金点睛。
 */
object FeidieThemeTokens {
    // ── 底色
    val background: Color = Color(0xFF0C0D11)
    val surfaceCard: Color = Color(0xFF13151B)
    val surfaceCardSubtle: Color = Color(0xFF1A1C24)
    val surfaceCardHover: Color = Color(0xFF222530)

    // ── 主色：金
    val goldPrimary: Color = Color(0xFFE6C27A)
    val goldPressed: Color = Color(0xFFCCA55B)
    val goldLight: Color = Color(0xFFF2D9A3)
    val goldMuted: Color = Color(0xFF9E8450)
    val goldBorder: Color = Color(0xFF4A3E26)
    /**
     * Alpha byte 0x1A is 26/255, about 10% opacity over goldPrimary's RGB; keep the RGB in step
     * with goldPrimary.
     */
    val goldBackgroundAlpha: Color = Color(0x1AE6C27A)

    // ── 文字
    val textIvory: Color = Color(0xFFF3EFE6)
    val textMuted: Color = Color(0xFF9699A3)
    val textDim: Color = Color(0xFF5A5D66)

    // ── 语义
    val liveRed: Color = Color(0xFFE5484D)
    /**
     * Same 0x1A alpha, about 10%, over liveRed's RGB.
     */
    val liveRedAlpha: Color = Color(0x1AE5484D)
    val successGreen: Color = Color(0xFF46A758)

    // ── 分隔线
    val borderSubtle: Color = Color(0xFF262833)
    val borderDefault: Color = Color(0xFF1F212A)

    // ── 圆角
    val radiusSmall: RoundedCornerShape = RoundedCornerShape(4.dp)
    val radiusDefault: RoundedCornerShape = RoundedCornerShape(8.dp)
    val radiusMedium: RoundedCornerShape = RoundedCornerShape(12.dp)
    val radiusLarge: RoundedCornerShape = RoundedCornerShape(16.dp)
    /**
     * RoundedCornerShape caps corners at half the shorter side, so 999.dp turns ordinary chips and
     * buttons into pills.
     */
    val radiusFull: RoundedCornerShape = RoundedCornerShape(999.dp)
}
