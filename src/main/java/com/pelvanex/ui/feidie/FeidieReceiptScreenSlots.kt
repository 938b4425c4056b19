/*
 * Defines the receipt screen's header icons and its two bottom button labels as fixed composable
 * lambdas. Icon tints come from FeidieThemeTokens: ivory for navigation and muted for the
 * secondary share action. The button labels share 13sp and differ in weight and color handling.
 */
package com.pelvanex.ui.feidie

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/** Shared composable content for the receipt screen. */
object FeidieReceiptScreenSlots {
    /**
     * Identical to the back icons of the other screens, kept as a separate value per screen
     * object.
     */
    internal val backIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = "返回",
            tint = FeidieThemeTokens.textIvory
        )
    }

    /**
     * Muted tint keeps sharing visually below the ivory back arrow.
     */
    internal val shareIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Share,
            contentDescription = "分享",
            tint = FeidieThemeTokens.textMuted
        )
    }

    /**
     * Sets ivory explicitly, overriding any content color supplied by the enclosing composable;
     * backToProfileButtonContent sets no color and inherits it.
     */
    internal val costDetailButtonContent: @Composable RowScope.() -> Unit = {
        Text(
            text = "算力消耗明细",
            color = FeidieThemeTokens.textIvory,
            fontSize = 13.sp
        )
    }

    /**
     * Bold with inherited color, so the enclosing button decides how it looks against its
     * background.
     */
    internal val backToProfileButtonContent: @Composable RowScope.() -> Unit = {
        Text(
            text = "返回个人中心",
            fontSize = 13.sp,
            fontWeight = FontWeight.Bold
        )
    }
}
