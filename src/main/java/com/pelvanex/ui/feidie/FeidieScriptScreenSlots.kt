/*
 * Provides the script screen's back icon and its two action button contents. The generate button
 * combines an icon, a 6dp spacer and a bold label inside RowScope, while the write button carries
 * text only. Neither sets a color, so both inherit the content color of the button that hosts
 * them.
 */
package com.pelvanex.ui.feidie

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.AutoAwesome
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Shared composable content for the script screen. */
object FeidieScriptScreenSlots {
    /**
     * Same ivory mirrored back arrow used on the other screens.
     */
    internal val backIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = "返回",
            tint = FeidieThemeTokens.textIvory
        )
    }

    /**
     * The enclosing Row lays out the children in order: 16dp icon, 6dp gap, then the label. The
     * icon has no description because the label already names the action.
     */
    internal val generateButtonContent: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Default.AutoAwesome,
            contentDescription = null,
            modifier = Modifier.size(16.dp)
        )
        Spacer(Modifier.width(6.dp))
        Text(
            text = "由 AI 模型引擎生成口播脚本",
            fontSize = 14.sp,
            fontWeight = FontWeight.Bold
        )
    }

    /**
     * 13sp bold, one step smaller than the 14sp label in generateButtonContent.
     */
    internal val writeScriptButtonContent: @Composable RowScope.() -> Unit = {
        Text(
            text = "写入当前直播间的参考话术",
            fontSize = 13.sp,
            fontWeight = FontWeight.Bold
        )
    }
}
