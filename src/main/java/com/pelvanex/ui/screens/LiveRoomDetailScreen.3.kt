package com.pelvanex.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.pelvanex.ui.theme.ThemeTokens

/**
 * The row keeps no checked state of its own, so onClick must flip the caller's state or tapping
 * does nothing.
 */
@Composable
private fun CheckLine(label: String, detail: String, checked: Boolean, onClick: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Weight 1f gives the text all remaining width, pinning the box to the right edge.
        Column(modifier = Modifier.weight(1f)) {
            Text(text = label, color = ThemeTokens.textIvory, fontSize = 14.sp)
            Text(text = detail, color = ThemeTokens.textDim, fontSize = 11.sp)
        }
        Box(
            modifier = Modifier
                .size(20.dp)
                .clip(ThemeTokens.radiusSmall)
                .background(if (checked) ThemeTokens.goldPrimary else ThemeTokens.surfaceCardSubtle),
            contentAlignment = Alignment.Center
        ) {
            // The mark is drawn only on the gold fill, in a fixed dark color.
            if (checked) Text("✓", color = Color(0xFF402D00), fontSize = 12.sp, fontWeight = FontWeight.Bold)
        }
    }
}

/**
 * state.set("x") is the same as state.value = "x".
 */
private fun MutableState<String>.set(value: String) {
    this.value = value
}

private fun MutableIntState.set(value: Int) {
    intValue = value
}
