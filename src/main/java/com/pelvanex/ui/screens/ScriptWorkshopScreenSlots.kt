/*
 * Provides the script workshop screen's back icon and two button bodies as properties of one
 * object, so each lambda is allocated once and keeps the same identity across recompositions.
 */
package com.pelvanex.ui.screens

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
import com.pelvanex.ui.theme.ThemeTokens

// Stateless composable content shared by the script workshop screen.
internal object ScriptWorkshopScreenSlots {

    val backIcon: @Composable () -> Unit =
        { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "返回", tint = ThemeTokens.textIvory) }

    /**
     * Lays out a 16 dp icon, a 6 dp gap and a bold label in the button's row; the icon's content
     * description is null, so accessibility services announce only the label text.
     */
    val generateButtonContent: @Composable RowScope.() -> Unit = {
        Icon(
            Icons.Default.AutoAwesome,
            contentDescription = null,
            modifier = Modifier.size(16.dp),
        )
        Spacer(Modifier.width(6.dp))
        Text("由 AI 模型引擎生成口播脚本", fontSize = 14.sp, fontWeight = FontWeight.Bold)
    }

    /**
     * Text only, bold at 13 sp, with its color coming from the surrounding button.
     */
    val writeScriptButtonContent: @Composable RowScope.() -> Unit = {
        Text("写入当前直播间的参考话术", fontSize = 13.sp, fontWeight = FontWeight.Bold)
    }
}
