/*
 * Draws the home screen only from its streaming and title parameters and passes every tap to a
 * callback, so the caller owns navigation. The header stays fixed, the middle column scrolls and
 * takes the leftover height, and the bottom bar stays pinned under it. The room card shows a live
 * dot, a status label, the title and two buttons, and the tool rows below open each feature.
 */
package com.pelvanex.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.pelvanex.ui.Route
import com.pelvanex.ui.StitchBottomBar
import com.pelvanex.ui.ToolRow
import com.pelvanex.ui.theme.ThemeTokens

/**
 * 首页：这台设备的直播间（名称 + 是否在播）和每个工具的入口。
 *
 * @param streaming 直播间是否在播
 * @param title 直播间名，空表示还没有
 * @param onTab 底部 tab 切换（0=首页，1=直播，2=我的）
 */
@Composable
fun HomeScreen(
    streaming: Boolean = false,
    title: String = "",
    onProfile: () -> Unit = {},
    onWallet: () -> Unit = {},
    onOnAir: () -> Unit = {},
    onRoom: () -> Unit = {},
    onClone: () -> Unit = {},
    onScript: () -> Unit = {},
    onLive: () -> Unit = {},
    onTab: (Int) -> Unit = {},
) {
    // Only the inner column scrolls, so the header and bottom bar stay in place. statusBarsPadding
    // keeps the header below the status bar.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(ThemeTokens.background)
            .statusBarsPadding()
    ) {
        // Header
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 14.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // weight(1f) takes the free width and pushes the profile icon to the end of the row.
            Text(
                text = "豌豆智播",
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold,
                color = ThemeTokens.textIvory,
                modifier = Modifier.weight(1f)
            )
            // clickable comes before padding, so the whole 36dp square is the tap target while the
            // icon draws inside the 6dp inset.
            Icon(
                imageVector = Icons.Default.Person,
                contentDescription = "我的",
                tint = ThemeTokens.textMuted,
                modifier = Modifier.size(36.dp).clickable(onClick = onProfile).padding(6.dp)
            )
        }

        // weight(1f) gives this column the height left between the header and the bottom bar, and
        // that height is the viewport it scrolls in.
        Column(
            modifier = Modifier
                .weight(1f)
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 16.dp)
        ) {
            // 直播间卡片
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(ThemeTokens.radiusMedium)
                    .background(ThemeTokens.surfaceCard)
                    .border(1.dp, ThemeTokens.borderSubtle, ThemeTokens.radiusMedium)
                    .padding(16.dp)
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The dot is red while streaming and dim otherwise, and the label below
                    // follows the same flag.
                    Box(
                        modifier = Modifier
                            .size(8.dp)
                            .clip(CircleShape)
                            .background(if (streaming) ThemeTokens.liveRed else ThemeTokens.textDim)
                    )
                    Text(
                        text = if (streaming) "正在直播" else "未开播",
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Bold,
                        color = if (streaming) ThemeTokens.liveRed else ThemeTokens.textMuted,
                        modifier = Modifier.padding(start = 8.dp)
                    )
                }
                // ifBlank also treats a title of only spaces as having no room.
                Text(
                    text = title.ifBlank { "还没有直播间" },
                    fontSize = 16.sp,
                    fontWeight = FontWeight.SemiBold,
                    color = ThemeTokens.textIvory,
                    modifier = Modifier.padding(top = 10.dp, bottom = 12.dp)
                )
                // Both buttons take weight(1f), so they split the width equally, with 8dp between
                // them.
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // A subtle container with gold content sets this apart from the gold-filled
                    // room button beside it.
                    Button(
                        onClick = onOnAir,
                        modifier = Modifier.weight(1f).height(40.dp),
                        shape = ThemeTokens.radiusDefault,
                        colors = ButtonDefaults.buttonColors(
                            containerColor = ThemeTokens.surfaceCardSubtle,
                            contentColor = ThemeTokens.goldPrimary,
                        ),
                        content = HomeScreenSlots.floatWindowButtonContent,
                    )
                    Button(
                        onClick = onRoom,
                        modifier = Modifier.weight(1f).height(40.dp),
                        shape = ThemeTokens.radiusDefault,
                        colors = ButtonDefaults.buttonColors(
                            containerColor = ThemeTokens.goldPrimary,
                            contentColor = ThemeTokens.background,
                        ),
                        content = HomeScreenSlots.liveRoomButtonContent,
                    )
                }
            }

            // The rows appear in this order, and each one passes its callback straight to the
            // click.
            ToolRow("声音克隆工坊", "挑一个声音设成主播", onClone)
            ToolRow("AI 话术生成工坊", "写好六格，生成口播话术", onScript)
            ToolRow("直播间", "创建或进入这台设备的直播间", onLive)
            ToolRow("算力与卡密", "查看余额，兑换卡密", onWallet)
        }

        // Maps the chosen route to a tab index: Live gives 1, Me gives 2, and anything else, Home
        // included, gives 0.
        StitchBottomBar(Route.Home) { onTab(if (it == Route.Live) 1 else if (it == Route.Me) 2 else 0) }
    }
}
