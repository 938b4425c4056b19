/*
 * Keeps the redeem receipt screen's title, back icon and button label as lambdas stored in object
 * properties, so each is created once and the same instance reaches the app bar and button slots
 * on every recomposition.
 */
package com.pelvanex.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.pelvanex.ui.theme.ThemeTokens

// Stateless composable content shared by the redeem receipt screen.
internal object RedeemReceiptScreenSlots {

    val title: @Composable () -> Unit = {
        Text("兑换回执结算", fontSize = 15.sp, fontWeight = FontWeight.Bold, color = ThemeTokens.textIvory)
    }

    val backIcon: @Composable () -> Unit = {
        Icon(
            Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = "返回",
            tint = ThemeTokens.textIvory
        )
    }

    /**
     * The RowScope receiver fits a Material button content slot, and no color is set, so the text
     * takes the enclosing button's content color.
     */
    val backToProfileButtonContent: @Composable RowScope.() -> Unit = {
        Text("返回个人中心", fontSize = 13.sp, fontWeight = FontWeight.Bold)
    }
}
