package com.pelvanex.ui

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Ink, Gold and Ivory repeat FeidieThemeTokens background, goldPrimary and textIvory, so change
 * both together.
 */
private val Ink = Color(0xFF0C0D11)
private val Card = Color(0xFF16181F)
private val Ivory = Color(0xFFF3EFE6)
private val Gold = Color(0xFFE6C27A)
private val Dim = Color(0xFFA39C90)

@Composable
fun KuaizTheme(content: @Composable () -> Unit) {
    // Roles not named here keep darkColorScheme defaults.
    MaterialTheme(
        colorScheme = darkColorScheme(
            primary = Gold, onPrimary = Color(0xFF1C150C),
            secondary = Dim, background = Ink, onBackground = Ivory,
            surface = Card, onSurface = Ivory,
        ),
        content = content,
    )
}
