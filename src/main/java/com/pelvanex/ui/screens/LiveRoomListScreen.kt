/*
 * Renders the single-room live screen, which shows either one enterable room card or a form to
 * create that room, depending on hasRoom. A header sits on top, the chosen card fills the middle,
 * and a three-tab bar sits at the bottom. All outside state comes in through parameters, and every
 * action goes back out through the three callbacks. The only state the screen owns is the draft
 * room name typed into the create form. That draft reaches the caller only through onCreateRoom,
 * and only when it is not blank.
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
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Podcasts
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.pelvanex.ui.theme.ThemeTokens

/**
 * LiveRoomList。
 *
 * "一台手机一个直播位"：列表要么显示唯一直播间（可进入），
 * 要么显示「创建直播间」入口。底部带 3-tab 导航 Stub。
 *
 * @param roomName 已有直播间名
 * @param isLive 直播间当前是否在播（控制卡片态）
 * @param hasRoom 是否已创建直播间
 * @param onEnterRoom 点击直播间进入
 * @param onCreateRoom 创建直播间
 * @param onTabSelected 底部 tab 切换（0=首页，1=直播，2=我的）
 */
@Composable
fun LiveRoomListScreen(
    roomName: String = "",
    isLive: Boolean = false,
    hasRoom: Boolean = false,
    onEnterRoom: () -> Unit = {},
    onCreateRoom: (String) -> Unit = {},
    onTabSelected: (Int) -> Unit = {},
) {
    // Holds the typed room name across recompositions, since remember keeps it through
    // recomposition. It is read only in the create branch and is never longer than 32 characters,
    // because onValueChange truncates it.
    var draft by remember { mutableStateOf("") }

    // Lays out the header, the weighted content area and the fixed 56dp tab bar from top to
    // bottom. The statusBarsPadding keeps the header clear of the system status bar.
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
            // The weight(1f) makes the title take all spare width in the row, which pushes the
            // subtitle to the right edge.
            Text(
                text = "直播",
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold,
                color = ThemeTokens.textIvory,
                modifier = Modifier.weight(1f)
            )
            Text(
                text = "一台手机一个直播位",
                fontSize = 11.sp,
                color = ThemeTokens.textDim
            )
        }

        // The weight(1f) gives this area all the height left over after the header and tab bar, so
        // the tab bar always sits at the bottom of the screen.
        Column(
            modifier = Modifier
                .weight(1f)
                .padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // Exactly one card is shown. With hasRoom true, roomName and isLive drive the room
            // card and draft is ignored. With hasRoom false, roomName and isLive are not read at
            // all.
            if (hasRoom) {
                // 已有直播间卡片（可进入）
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(ThemeTokens.radiusDefault)
                        .background(ThemeTokens.surfaceCard)
                        .border(1.dp, ThemeTokens.borderSubtle, ThemeTokens.radiusDefault)
                        .clickable(onClick = onEnterRoom)
                        .padding(16.dp)
                ) {
                    // The status row holds a dot and a weighted status label that fills the
                    // middle, with the enter hint pushed to the end.
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // The 8dp dot turns liveRed while isLive is true and textDim otherwise,
                        // matching the label colour choice on the next Text.
                        Box(
                            modifier = Modifier
                                .size(8.dp)
                                .clip(CircleShape)
                                .background(if (isLive) ThemeTokens.liveRed else ThemeTokens.textDim)
                        )
                        // Both the wording and the colour switch on the same isLive flag, so the
                        // dot and the label never disagree.
                        Text(
                            text = if (isLive) "正在直播" else "未开播",
                            fontSize = 12.sp,
                            fontWeight = FontWeight.Bold,
                            color = if (isLive) ThemeTokens.liveRed else ThemeTokens.textMuted,
                            modifier = Modifier.padding(start = 8.dp).weight(1f)
                        )
                        // This is only a visual hint; tapping anywhere on the card calls
                        // onEnterRoom through the card's clickable.
                        Text(
                            text = "点进这场",
                            fontSize = 12.sp,
                            color = ThemeTokens.goldPrimary
                        )
                    }
                    // Shows roomName exactly as given. With the default empty string, this line
                    // renders blank while keeping its top padding.
                    Text(
                        text = roomName,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.SemiBold,
                        color = ThemeTokens.textIvory,
                        modifier = Modifier.padding(top = 10.dp)
                    )
                    // This identifier text is fixed and does not depend on roomName or any
                    // parameter.
                    Text(
                        text = "机位标识 ZS8H2K4M",
                        fontSize = 12.sp,
                        color = ThemeTokens.textDim,
                        modifier = Modifier.padding(top = 4.dp)
                    )
                }
            } else {
                // 尚未创建 -> 创建卡片
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(ThemeTokens.radiusDefault)
                        .background(ThemeTokens.surfaceCard)
                        .border(1.dp, ThemeTokens.borderSubtle, ThemeTokens.radiusDefault)
                        .padding(16.dp)
                ) {
                    // This create form replaces the room card whenever hasRoom is false.
                    Text(
                        text = "还没有直播间",
                        fontSize = 15.sp,
                        fontWeight = FontWeight.SemiBold,
                        color = ThemeTokens.textIvory
                    )
                    Text(
                        text = "先写名称，创建这一场。创建后点进直播位，再填分享口令、停播或删除。",
                        fontSize = 12.sp,
                        color = ThemeTokens.textDim,
                        modifier = Modifier.padding(top = 6.dp, bottom = 12.dp)
                    )
                    // 名称输入
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(46.dp)
                            .background(ThemeTokens.surfaceCardSubtle, ThemeTokens.radiusDefault)
                            .border(1.dp, ThemeTokens.borderSubtle, ThemeTokens.radiusDefault)
                            .padding(horizontal = 12.dp),
                        contentAlignment = Alignment.CenterStart
                    ) {
                        // The placeholder is drawn under the text field in the same Box and
                        // disappears as soon as draft has any character. A draft of only spaces
                        // therefore hides it even though the create button would ignore that
                        // draft.
                        if (draft.isEmpty()) {
                            Text(
                                text = "本场名称，例如 山序茶业·头春专场",
                                fontSize = 13.sp,
                                color = ThemeTokens.textDim
                            )
                        }
                        // Each edit is truncated with take(32). For example, pasting 40 characters
                        // into an empty field keeps only the first 32, and typing past 32 has no
                        // visible effect. The singleLine setting keeps input on one line.
                        BasicTextField(
                            value = draft,
                            onValueChange = { draft = it.take(32) },
                            modifier = Modifier.fillMaxWidth(),
                            textStyle = TextStyle(color = ThemeTokens.textIvory, fontSize = 13.sp),
                            singleLine = true,
                            cursorBrush = SolidColor(ThemeTokens.goldPrimary)
                        )
                    }
                    // 创建按钮
                    Box(
                        modifier = Modifier
                            .padding(top = 12.dp)
                            .fillMaxWidth()
                            .height(44.dp)
                            .clip(ThemeTokens.radiusDefault)
                            .background(ThemeTokens.goldPrimary)
                            .clickable(onClick = { if (draft.isNotBlank()) onCreateRoom(draft) }),
                        contentAlignment = Alignment.Center
                    ) {
                        // The enclosing Box only forwards draft when isNotBlank() holds. For
                        // example, "   " does nothing, while " tea " is passed as is, untrimmed.
                        // The draft is not cleared after the call, so it stays in the field until
                        // hasRoom changes the branch.
                        Text(
                            text = "创建直播任务",
                            fontSize = 14.sp,
                            fontWeight = FontWeight.Bold,
                            color = Color(0xFF0C0D11)
                        )
                    }
                }
            }
        }

        // Bottom tab nav Stub
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(56.dp)
                .background(ThemeTokens.surfaceCard)
                .border(1.dp, ThemeTokens.borderSubtle, RectangleShape),
            horizontalArrangement = Arrangement.SpaceAround,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Tab indices are fixed at 0, 1 and 2, as the KDoc states. The Live tab is always
            // drawn as selected, and tapping it still calls onTabSelected(1).
            TabItem(label = "首页", icon = Icons.Default.Home, selected = false, onClick = { onTabSelected(0) })
            TabItem(label = "直播", icon = Icons.Default.Podcasts, selected = true, onClick = { onTabSelected(1) })
            TabItem(label = "我的", icon = Icons.Default.Person, selected = false, onClick = { onTabSelected(2) })
        }
    }
}

/**
 * Draws one bottom-bar entry as an icon over a label, with both tinted goldPrimary when selected
 * and textMuted otherwise. The label is bolded only when the entry is selected. The whole column
 * is clickable, and the label doubles as the icon's contentDescription for accessibility.
 */
@Composable
private fun TabItem(label: String, icon: ImageVector, selected: Boolean, onClick: () -> Unit) {
    val tint = if (selected) ThemeTokens.goldPrimary else ThemeTokens.textMuted
    Column(
        modifier = Modifier.clickable(onClick = onClick),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Icon(imageVector = icon, contentDescription = label, tint = tint, modifier = Modifier.size(20.dp))
        Text(
            text = label,
            color = tint,
            fontSize = 11.sp,
            fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal
        )
    }
}
