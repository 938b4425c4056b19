/*
 * Collects the profile screen's fixed slot content: a settings icon, paired plan and redeem-card
 * button labels, a bottom-sheet drag handle, a close icon and two confirm labels. All are values
 * built once with the object, with colors from FeidieThemeTokens and fixed sp sizes. None take
 * parameters, so every caller gets identical content.
 */
package com.pelvanex.ui.feidie

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/** Shared composable content for the profile screen. */
object FeidieProfileScreenSlots {
    /**
     * The description names it for screen readers; the muted tint matches the floating screen's
     * collapse icon.
     */
    internal val settingsIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Settings,
            contentDescription = "渠道与设置",
            tint = FeidieThemeTokens.textMuted
        )
    }

    /**
     * Bold marks this as the primary action; redeemCardButtonContent uses the same 13sp size
     * without bold.
     */
    internal val buyPlanButtonContent: @Composable RowScope.() -> Unit = {
        Text(
            text = "购买套餐",
            fontSize = 13.sp,
            fontWeight = FontWeight.Bold
        )
    }

    /**
     * Without fontWeight the label uses the Text default weight, making it the lighter of the
     * pair.
     */
    internal val redeemCardButtonContent: @Composable RowScope.() -> Unit = {
        Text(
            text = "兑换卡密",
            fontSize = 13.sp
        )
    }

    /**
     * Opt-in is required because BottomSheetDefaults is marked experimental in Material3. Only the
     * handle's color is changed; its size and shape stay at the defaults.
     */
    @OptIn(ExperimentalMaterial3Api::class)
    internal val dragHandle: @Composable () -> Unit = {
        BottomSheetDefaults.DragHandle(
            color = FeidieThemeTokens.textDim
        )
    }

    /**
     * Same icon and muted tint as the floating screen's collapseIcon, but announced with a
     * different description.
     */
    internal val closeIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Close,
            contentDescription = "关闭",
            tint = FeidieThemeTokens.textMuted
        )
    }

    /**
     * Uses the same 15sp bold style as redeemNowButtonContent.
     */
    internal val payNowButtonContent: @Composable RowScope.() -> Unit = {
        Text(
            text = "立即去支付",
            fontSize = 15.sp,
            fontWeight = FontWeight.Bold
        )
    }

    /**
     * Pairs with payNowButtonContent; both set no color and inherit it from their container.
     */
    internal val redeemNowButtonContent: @Composable RowScope.() -> Unit = {
        Text(
            text = "立即兑换",
            fontSize = 15.sp,
            fontWeight = FontWeight.Bold
        )
    }
}
