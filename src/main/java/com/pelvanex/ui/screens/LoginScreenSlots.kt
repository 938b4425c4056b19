/*
 * Holds the login button body as a reassignable RowScope lambda that shows one bold 15sp text with
 * no icon.
 */
package com.pelvanex.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

internal object LoginScreenSlots {
    var loginButtonContent: @Composable (RowScope.() -> Unit) =
        @Composable {
            Text("登 录", fontSize = 15.sp, fontWeight = FontWeight.Bold)
        }
}
