/*
 * Holds the voice screen's back icon and two button contents: a file-picker trigger with icon and
 * label, and a start-cloning label.
 */
package com.pelvanex.ui.feidie

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.UploadFile
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Shared composable content for the voice screen. */
object FeidieVoiceScreenSlots {
    /**
     * Identical ivory mirrored back arrow to the one on the other screens.
     */
    internal val backIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = "返回",
            tint = FeidieThemeTokens.textIvory
        )
    }

    /**
     * Both the icon and the text set goldPrimary explicitly, so they stay gold regardless of the
     * host button's content color. The icon keeps its default size, unlike the 16dp icons in other
     * slots.
     */
    internal val uploadButtonContent: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Default.UploadFile,
            contentDescription = null,
            tint = FeidieThemeTokens.goldPrimary
        )
        Spacer(Modifier.width(6.dp))
        Text(
            text = "选择音频样本文件",
            color = FeidieThemeTokens.goldPrimary,
            fontSize = 13.sp
        )
    }

    /**
     * Sets neither color nor weight, so it inherits the button's color and uses the default weight
     * at 14sp.
     */
    internal val startCloneButtonContent: @Composable RowScope.() -> Unit = {
        Text(
            text = "开始克隆与声学建模",
            fontSize = 14.sp
        )
    }
}
