/*
 * Draws the profile page as a fixed title, a scrolling middle holding the balance card, the
 * card-code redeem form and the logout button, and the shared bottom bar pinned below it. The only
 * local state is the draft code in a remembered string. The text field writes it, the placeholder
 * and clear button read it, and the redeem button hands it to onCard. Redemption results, balance
 * updates and logout all belong to the caller, which must pass a new balance for the card to
 * change.
 */
package com.pelvanex.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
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
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.pelvanex.ui.Route
import com.pelvanex.ui.StitchBottomBar
import com.pelvanex.ui.theme.ThemeTokens

/**
 * 个人中心：算力余额、卡密兑换、退出登录。这里不收钱：没有购买，也没有提现。
 *
 * @param balance 当前账户算力
 * @param onCard 立即兑换，带上输入的卡密原文
 * @param onTab 底部 tab 切换（0=首页，1=直播，2=我的）
 */
@Composable
fun ProfileCenterScreen(
    balance: Int = 0,
    onTab: (Int) -> Unit = {},
    onCard: (String) -> Unit = {},
    onLogout: () -> Unit = {},
) {
    // remember keeps the draft across recompositions, but a configuration change or leaving the
    // composition resets it to empty. Nothing here clears it after onCard, so the typed code stays
    // until the user clears it.
    val code = remember { mutableStateOf("") }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(ThemeTokens.background)
            .statusBarsPadding()
    ) {
        Text(
            text = "个人中心",
            fontSize = 18.sp,
            fontWeight = FontWeight.Bold,
            color = ThemeTokens.textIvory,
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 14.dp)
        )

        // weight(1f) gives this column the height left over by the title and the bottom bar, so
        // only the middle scrolls and the bar stays on screen. verticalScroll comes before
        // padding, so the 16dp side padding sits inside the scrolled content.
        Column(
            modifier = Modifier
                .weight(1f)
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 16.dp)
        ) {
            // 余额卡片
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(ThemeTokens.radiusMedium)
                    .background(ThemeTokens.surfaceCard)
                    .border(1.dp, ThemeTokens.goldBorder, ThemeTokens.radiusMedium)
                    .padding(16.dp)
            ) {
                Text("可用算力", color = ThemeTokens.textMuted, fontSize = 12.sp)
                // The balance is printed as given, with no formatting or clamping; for example
                // balance = 120 renders as "120 点", and the default 0 shows "0 点".
                Text(
                    text = "$balance 点",
                    color = ThemeTokens.goldPrimary,
                    fontSize = 28.sp,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.padding(top = 4.dp)
                )
            }

            // 卡密兑换
            Column(
                modifier = Modifier
                    .padding(top = 12.dp)
                    .fillMaxWidth()
                    .clip(ThemeTokens.radiusMedium)
                    .background(ThemeTokens.surfaceCard)
                    .border(1.dp, ThemeTokens.borderSubtle, ThemeTokens.radiusMedium)
                    .padding(16.dp)
            ) {
                Text("兑换卡密", color = ThemeTokens.textIvory, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
                Row(
                    modifier = Modifier
                        .padding(top = 10.dp)
                        .fillMaxWidth()
                        .height(46.dp)
                        .background(ThemeTokens.surfaceCardSubtle, ThemeTokens.radiusDefault)
                        .border(1.dp, ThemeTokens.borderSubtle, ThemeTokens.radiusDefault)
                        .padding(start = 12.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The Box stacks the placeholder under the field, both starting at
                    // CenterStart, and weight(1f) leaves the rest of the row for the clear button
                    // when it is shown.
                    Box(Modifier.weight(1f), contentAlignment = Alignment.CenterStart) {
                        // The hint shows only while the draft is empty, so it vanishes with the
                        // first character. The input is not checked against the length the hint
                        // mentions.
                        if (code.value.isEmpty()) {
                            Text("输入 12 位卡密", color = ThemeTokens.textDim, fontSize = 13.sp)
                        }
                        // Each edit replaces the whole draft, pasted text and spaces included.
                        // singleLine keeps Enter from inserting a newline.
                        BasicTextField(
                            value = code.value,
                            onValueChange = { code.value = it },
                            modifier = Modifier.fillMaxWidth(),
                            textStyle = TextStyle(color = ThemeTokens.textIvory, fontSize = 13.sp),
                            singleLine = true,
                            cursorBrush = SolidColor(ThemeTokens.goldPrimary)
                        )
                    }
                    // The close icon clears the draft.
                    if (code.value.isNotEmpty()) {
                        // It is composed only for a non-empty draft, so an empty draft lets the
                        // field span the row. The 40dp size fits inside the 46dp row.
                        IconButton(
                            onClick = { code.value = "" },
                            modifier = Modifier.size(40.dp),
                            content = ProfileCenterScreenSlots.closeIcon,
                        )
                    }
                }
                // Each tap calls onCard with the draft exactly as typed, an empty string included.
                // The button has no disabled state, so repeated taps call onCard again each time.
                Box(
                    modifier = Modifier
                        .padding(top = 12.dp)
                        .fillMaxWidth()
                        .height(44.dp)
                        .clip(ThemeTokens.radiusDefault)
                        .background(ThemeTokens.goldPrimary)
                        .clickable { onCard(code.value) },
                    contentAlignment = Alignment.Center
                ) {
                    Text("立即兑换", fontSize = 14.sp, fontWeight = FontWeight.Bold, color = ThemeTokens.background)
                }
            }

            // 退出登录
            Box(
                modifier = Modifier
                    .padding(top = 12.dp, bottom = 16.dp)
                    .fillMaxWidth()
                    .height(44.dp)
                    .clip(ThemeTokens.radiusDefault)
                    .border(1.dp, ThemeTokens.borderSubtle, ThemeTokens.radiusDefault)
                    .clickable(onClick = onLogout),
                contentAlignment = Alignment.Center
            ) {
                // onLogout is handed straight to clickable, so any confirmation or navigation is
                // up to the caller.
                Text("退出登录", fontSize = 14.sp, color = ThemeTokens.liveRed)
            }
        }

        // The bar reports a Route, which is mapped to the onTab index: Live gives 1, Me gives 2,
        // and any other route falls to 0. For example, Route.Live calls onTab(1).
        StitchBottomBar(Route.Me) { onTab(if (it == Route.Live) 1 else if (it == Route.Me) 2 else 0) }
    }
}
