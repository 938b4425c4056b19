/*
 * Holds two composable lambdas for the floating screen: a muted collapse icon and the content of a
 * fast-forward button row. Each is a fixed value created once with the object, so passing it into
 * a slot reuses the same instance.
 */
package com.pelvanex.ui.feidie

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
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

/** Shared composable content for the floating screen. */
object FeidieFloatingScreenSlots {
    /**
     * Has a content description, so screen readers can announce it; the tint is set directly
     * rather than taken from the enclosing content color.
     */
    internal val collapseIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Close,
            contentDescription = "收起",
            tint = FeidieThemeTokens.textMuted
        )
    }

    /**
     * Runs in RowScope, so the 16dp icon and the label sit side by side. The icon's null
     * description leaves the label as the only spoken name. The leading space in the label
     * separates it from the icon, where other slots use a Spacer.
     */
    internal val fastForwardButtonContent: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Default.FastForward,
            contentDescription = null,
            modifier = Modifier.size(16.dp)
        )
        Text(
            text = " 快进至接话",
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold
        )
    }
}
