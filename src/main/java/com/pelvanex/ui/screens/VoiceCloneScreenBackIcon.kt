/*
 * Top-level back-arrow icon for the voice clone screen, tinted with the theme's ivory text color
 * and held as a single lambda instance for reuse.
 */
package com.pelvanex.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import com.pelvanex.ui.theme.ThemeTokens

internal val voiceCloneScreenBackIcon: @Composable () -> Unit =
    {
        Icon(
            imageVector =Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription ="返回",
            tint =ThemeTokens.textIvory
        )
    }
