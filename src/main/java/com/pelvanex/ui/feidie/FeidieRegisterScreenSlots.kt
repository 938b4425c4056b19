/*
 * Supplies the register screen's back icon and the labels of its two buttons, the
 * verification-code request and the final registration, as reusable composable lambdas.
 */
package com.pelvanex.ui.feidie

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/** Shared composable content for the register screen. */
object FeidieRegisterScreenSlots {
    /**
     * Ivory, mirrored back arrow matching the other screens' back slots.
     */
    internal val backIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = "返回",
            tint = FeidieThemeTokens.textIvory
        )
    }

    /**
     * 13sp and not bold, a lighter style than the 15sp bold label in registerButtonContent.
     */
    internal val requestCodeButtonContent: @Composable RowScope.() -> Unit = {
        Text(
            text = "获取验证码",
            fontSize = 13.sp
        )
    }

    /**
     * Its 15sp bold style matches the login button label.
     */
    internal val registerButtonContent: @Composable RowScope.() -> Unit = {
        Text(
            text = "同意协议并注册",
            fontSize = 15.sp,
            fontWeight = FontWeight.Bold
        )
    }
}
