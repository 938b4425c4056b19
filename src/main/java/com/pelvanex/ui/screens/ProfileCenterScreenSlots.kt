/*
 * Groups three replaceable slots: an icon-and-label body for a purchase button, a muted close
 * icon, and a text-only body for a withdrawal button. The RowScope bodies fit a Button's content
 * parameter, while the close icon takes no receiver and can go anywhere an icon is expected.
 */
package com.pelvanex.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.ShoppingBag
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.pelvanex.ui.theme.ThemeTokens

internal object ProfileCenterScreenSlots {
    var buyPlanButtonContent: @Composable (RowScope.() -> Unit) =
        @Composable {
            Icon(Icons.Default.ShoppingBag, null, modifier = Modifier.size( 16.dp ))
            Spacer(Modifier.width(6.dp))
            Text("购买套餐", fontSize = 13.sp, fontWeight = FontWeight.Bold)
        }

    var closeIcon: @Composable (() -> Unit) =
        @Composable {
            // This contentDescription is the close control's only accessible label, since no text
            // accompanies it.
            Icon(Icons.Default.Close, "关闭", tint = ThemeTokens.textMuted)
        }

    var withdrawButtonContent: @Composable (RowScope.() -> Unit) =
        @Composable {
            // At 11sp with no icon, this is the smallest label among these slots.
            Text("申请提现", fontSize = 11.sp, fontWeight = FontWeight.Bold)
        }
}
