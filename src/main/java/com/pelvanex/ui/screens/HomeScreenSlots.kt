/*
 * Supplies two replaceable button bodies, each made of an icon, a 6dp gap and a 13sp label. The
 * RowScope receiver lets each lambda serve as a Material3 Button's content, which lays its
 * children out in a row.
 */
package com.pelvanex.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CellTower
import androidx.compose.material.icons.filled.PictureInPictureAlt
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal object HomeScreenSlots {
    /**
     * A plain var is not snapshot state, so reassigning it does not trigger recomposition;
     * composables pick up the new lambda only when they next recompose.
     */
    var floatWindowButtonContent: @Composable (RowScope.() -> Unit) =
        @Composable {
            Icon(Icons.Default.PictureInPictureAlt, null, modifier = Modifier.size( 15.dp ))
            Spacer(Modifier.width(6.dp))
            Text("看悬浮窗", fontSize = 13.sp)
        }

    var liveRoomButtonContent: @Composable (RowScope.() -> Unit) =
        @Composable {
            // This uses the same 15dp icon and 6dp gap as floatWindowButtonContent, so both rows
            // render alike.
            Icon(Icons.Default.CellTower, null, modifier = Modifier.size( 15.dp ))
            Spacer(Modifier.width(6.dp))
            // Only this label is bold, which sets this button apart from the float-window one.
            Text("去直播间", fontSize = 13.sp, fontWeight = FontWeight.Bold)
        }
}
