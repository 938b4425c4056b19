/*
 * Holds replaceable composable content for two controls: a muted close icon and an icon-plus-label
 * body for a fast-forward button. Each slot is a var, so other code can assign new content before
 * it is composed.
 */
package com.pelvanex.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.FastForward
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.pelvanex.ui.theme.ThemeTokens

internal object FloatingControlScreenSlots {
    var collapseIcon: @Composable (() -> Unit) =
        @Composable {
            // Icon-only slot, so this contentDescription is the only label accessibility services
            // get.
            Icon(imageVector = Icons.Default.Close, "收起", tint = ThemeTokens.textMuted)
        }

    var fastForwardButtonContent: @Composable (RowScope.() -> Unit) =
        @Composable {
            // A null contentDescription marks the icon as decorative, because the Text beside it
            // names the action.
            Icon(Icons.Default.FastForward, null, modifier = Modifier.size( 16.dp ))
            Spacer(Modifier.width(4.dp))
            Text("快进至接话", fontSize = 12.sp, fontWeight = FontWeight.Bold)
        }
}
