/*
 * Provides the login button's label as a RowScope lambda, so it can be passed straight into a
 * button's content slot.
 */
package com.pelvanex.ui.feidie

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/** Shared composable content for the login screen. */
object FeidieLoginScreenSlots {
    /**
     * The label sets no color, so it takes the content color supplied by the enclosing button.
     */
    internal val loginButtonContent: @Composable RowScope.() -> Unit = {
        Text(
            text = "登 录",
            fontSize = 15.sp,
            fontWeight = FontWeight.Bold
        )
    }
}
