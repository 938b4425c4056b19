/*
 * Builds FlowRow content from playModes: the chip whose position equals the shared int state is
 * drawn as selected, and a click writes that state, so the row recomposes and the highlight moves;
 * an index outside playModes leaves no chip selected.
 */
package com.pelvanex.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.pelvanex.ui.theme.ThemeTokens

// One selectable chip per play mode; clicking a chip stores its index in the given state.
internal fun liveRoomDetailScreenModeChips(
    modeIndexState: MutableIntState
): @Composable FlowRowScope.() -> Unit = {
    playModes.forEachIndexed { index, mode ->
        val selected = index == modeIndexState.intValue
        // Modifier order matters here: clip precedes background so the fill follows the rounded
        // shape, and clickable precedes padding so the padding is part of the touch area.
        Text(
            text = mode,
            modifier = Modifier
                .clip(ThemeTokens.radiusDefault)
                .background(if (selected) ThemeTokens.goldPrimary else Color.Transparent)
                .clickable { modeIndexState.intValue = index }
                .padding(horizontal = 10.dp, vertical = 8.dp),
            color = if (selected) Color(0xFF402D00) else ThemeTokens.textDim,
            fontSize = 12.sp,
            fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Normal
        )
    }
}
