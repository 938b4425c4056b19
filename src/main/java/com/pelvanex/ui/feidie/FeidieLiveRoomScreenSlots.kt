/*
 * Supplies the live room screen's back icon as a fixed composable lambda, tinted from the shared
 * theme tokens.
 */
package com.pelvanex.ui.feidie

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

/** Shared composable content for the live room screen. */
object FeidieLiveRoomScreenSlots {
    /**
     * AutoMirrored flips the arrow in right-to-left layouts; the same icon and tint recur in the
     * other screens' backIcon slots.
     */
    internal val backIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = "返回",
            tint = FeidieThemeTokens.textIvory
        )
    }
}
