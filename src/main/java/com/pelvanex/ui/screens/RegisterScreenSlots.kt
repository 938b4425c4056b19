/*
 * Supplies the register screen's back icon and two button labels as fixed lambdas that read no
 * state, so the screen can pass them to slots without them changing between recompositions.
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

// Stateless composable content shared by the register screen.
internal object RegisterScreenSlots {

    val backIcon: @Composable () -> Unit =
        { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "返回", tint = ThemeTokens.textIvory) }

    /**
     * Drawn at 13 sp, against 15 sp bold for the register label, with its color taken from the
     * enclosing button.
     */
    val requestCodeButtonContent: @Composable RowScope.() -> Unit = {
        Text("获取验证码", fontSize = 13.sp)
    }

    val registerButtonContent: @Composable RowScope.() -> Unit = {
        Text("同意协议并注册", fontSize = 15.sp, fontWeight = FontWeight.Bold)
    }
}
