/*
 * Wraps content in a dark Material 3 color scheme that takes its background, text and gold from
 * FeidieThemeTokens and adds two local colors of its own.
 */
package com.pelvanex.ui

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.pelvanex.ui.feidie.FeidieThemeTokens

private val Ink = FeidieThemeTokens.background
private val Card = Color(0xFF16181F)
private val Ivory = FeidieThemeTokens.textIvory
private val Gold = FeidieThemeTokens.goldPrimary
private val Dim = Color(0xFFA39C90)

@Composable
fun KuaizTheme(content: @Composable () -> Unit) {
    // Only these seven roles are set here, and every other Material role keeps the darkColorScheme
    // default.
    MaterialTheme(
        colorScheme = darkColorScheme(
            primary = Gold, onPrimary = Color(0xFF1C150C),
            secondary = Dim, background = Ink, onBackground = Ivory,
            surface = Card, onSurface = Ivory,
        ),
        content = content,
    )
}
