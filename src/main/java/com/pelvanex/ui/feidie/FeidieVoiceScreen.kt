/*
 * Renders a voice-cloning settings screen in Jetpack Compose. It has a fixed top bar with back
 * navigation and a scrolling column of cards below it: a notice card, a two-option tier selector,
 * a three-option mode selector, upload and submit buttons, and a static list of preset voices. The
 * only local state is two remembered ints, selectedTier and selectedMode. A tier click can rewrite
 * the mode, and which mode cells are enabled is recomputed from the tier on every recomposition.
 * Actions leave the screen only through the three callback parameters.
 */
package com.pelvanex.ui.feidie

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * All three callbacks default to empty lambdas, so the screen compiles and runs with no arguments.
 * It only forwards clicks to them and never reads any result back.
 */
@Composable
fun VoiceCloneScreen(
    onBack: () -> Unit = {},
    onUploadClick: () -> Unit = {},
    onSubmitClick: () -> Unit = {}
) {
    // Held with remember rather than rememberSaveable, so the value survives recomposition but
    // goes back to 0 when the composable leaves composition.
    var selectedTier by remember { mutableStateOf(0) } // 0: 精品音色, 1: 经典音色
    // This is an index into the modes list built further down: 0, 1 and 2 follow that list's
    // order, so reordering the list changes what a stored value means. While selectedTier is 1,
    // the code keeps this value off 2, both through the tier-1 click handler and by disabling that
    // mode cell.
    var selectedMode by remember { mutableStateOf(1) } // 0: deep, 1: fast, 2: random

    // The background modifier comes before statusBarsPadding, so the colour also fills the area
    // behind the status bar while the children start below it. The scrolling child column takes
    // weight(1f), which leaves the top bar fixed and scrolls only the cards.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(FeidieThemeTokens.background)
            .statusBarsPadding()
    ) {
        // TopBar
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(48.dp)
                .padding(horizontal = 16.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The 36dp size shrinks the icon button below its default touch size. The click goes
            // straight to onBack with no local handling.
            IconButton(
                onClick = onBack,
                modifier = Modifier.size(36.dp)
            ) {
                Icon(
                    imageVector = Icons.Filled.ArrowBack,
                    contentDescription = "返回",
                    tint = FeidieThemeTokens.textIvory
                )
            }
            Spacer(Modifier.width(8.dp))
            Text(
                text = "声音克隆工坊",
                color = FeidieThemeTokens.textIvory,
                fontSize = 17.sp,
                fontWeight = FontWeight.Medium
            )
        }

        // 主内容区 (可滚动)
        Column(
            modifier = Modifier
                .weight(1f)
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            // 1. 克隆业务通知 info-box 区域
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(FeidieThemeTokens.surfaceCard, FeidieThemeTokens.radiusDefault)
                    .border(1.dp, FeidieThemeTokens.borderSubtle, FeidieThemeTokens.radiusDefault)
                    .padding(14.dp)
            ) {
                // The notice card holds only fixed strings. Nothing in it reads or changes the
                // selection state.
                Text(
                    text = "克隆须知",
                    color = FeidieThemeTokens.goldPrimary,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Bold
                )
                Spacer(Modifier.height(6.dp))
                Text(
                    text = "1. 仅限克隆本人拥有合法授权的声音资产",
                    color = FeidieThemeTokens.textMuted,
                    fontSize = 11.sp
                )
                Text(
                    text = "2. 单账号上限 100 条，提交后约五分钟完成合成",
                    color = FeidieThemeTokens.textMuted,
                    fontSize = 11.sp
                )
                Text(
                    text = "3. 短样本建议 6-16 秒，长样本 5-15 分钟（≤300MB）",
                    color = FeidieThemeTokens.textMuted,
                    fontSize = 11.sp
                )
                Text(
                    text = "4. 支持格式：mp3、wav、m4a 无损或高保真音频",
                    color = FeidieThemeTokens.textMuted,
                    fontSize = 11.sp
                )
            }

            // 2. 选择音色档位
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(FeidieThemeTokens.surfaceCard, FeidieThemeTokens.radiusDefault)
                    .border(1.dp, FeidieThemeTokens.borderSubtle, FeidieThemeTokens.radiusDefault)
                    .padding(16.dp)
            ) {
                Text(
                    text = "选择音色档位",
                    color = FeidieThemeTokens.textIvory,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold
                )
                Spacer(Modifier.height(10.dp))
                // The two tier boxes share the row equally through weight(1f). Each box picks its
                // background and text colour by comparing selectedTier with its own index, so
                // exactly one box is drawn gold at a time.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(10.dp)
                ) {
                    // Selected Tab: Gold 底色黑字
                    Box(
                        modifier = Modifier
                            .weight(1f)
                            .height(40.dp)
                            .background(
                                if (selectedTier == 0) FeidieThemeTokens.goldPrimary else FeidieThemeTokens.surfaceCardSubtle,
                                FeidieThemeTokens.radiusDefault
                            )
                            .clickable { selectedTier = 0 },
                        contentAlignment = Alignment.Center
                    ) {
                        // The selected text uses a hard-coded ARGB Color on the gold background
                        // rather than a theme token. The unselected text uses textIvory.
                        Text(
                            text = "精品音色 (支持随机二创)",
                            color = if (selectedTier == 0) Color(0xFF0C0D11) else FeidieThemeTokens.textIvory,
                            fontSize = 12.sp
                        )
                    }
                    Box(
                        modifier = Modifier
                            .weight(1f)
                            .height(40.dp)
                            .background(
                                if (selectedTier == 1) FeidieThemeTokens.goldPrimary else FeidieThemeTokens.surfaceCardSubtle,
                                FeidieThemeTokens.radiusDefault
                            )
                            .clickable { 
                                // Only the tier-1 handler touches the mode; clicking tier 0 leaves
                                // selectedMode as it is.
                                selectedTier = 1
                                // Tier 1 disables mode index 2, so a selection there is moved to
                                // 1. Without this, the gold highlight would stay on a cell that
                                // can no longer be clicked. Example: tier 0 with mode 2, then tap
                                // tier 1, gives tier 1 with mode 1. Tapping tier 0 again does not
                                // bring back mode 2.
                                if (selectedMode == 2) selectedMode = 1
                            },
                        contentAlignment = Alignment.Center
                    ) {
                        Text(
                            text = "经典音色 (稳定沉稳)",
                            color = if (selectedTier == 1) Color(0xFF0C0D11) else FeidieThemeTokens.textIvory,
                            fontSize = 12.sp
                        )
                    }
                }
            }

            // 3. 克隆方式选择 (经典音色不支持随机多版本)
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(FeidieThemeTokens.surfaceCard, FeidieThemeTokens.radiusDefault)
                    .border(1.dp, FeidieThemeTokens.borderSubtle, FeidieThemeTokens.radiusDefault)
                    .padding(16.dp)
            ) {
                Text(
                    text = "克隆方式",
                    color = FeidieThemeTokens.textIvory,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold
                )
                Spacer(Modifier.height(10.dp))
                // The list is rebuilt on each recomposition. Its position, not its text, is what
                // gets stored in selectedMode.
                val modes = listOf("深度训练 (15分)", "快速克隆 (13秒)", "随机多版本")
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // isEnabled is false only when the tier is 1 and the index is 2. With tier 0,
                    // all three cells are enabled; with tier 1, only indices 0 and 1 are.
                    // clickable(enabled = false) ignores taps on that cell, but the cell is still
                    // laid out with the same weight.
                    modes.forEachIndexed { index, mode ->
                        val isEnabled = !(selectedTier == 1 && index == 2)
                        // The background checks only selectedMode, not isEnabled. It relies on the
                        // reset at the tier-1 click to keep a disabled cell from being drawn gold.
                        Box(
                            modifier = Modifier
                                .weight(1f)
                                .height(38.dp)
                                .background(
                                    if (selectedMode == index) FeidieThemeTokens.goldPrimary else FeidieThemeTokens.surfaceCardSubtle,
                                    FeidieThemeTokens.radiusDefault
                                )
                                .clickable(enabled = isEnabled) { selectedMode = index },
                            contentAlignment = Alignment.Center
                        ) {
                            // The colour checks run in order: disabled wins first with textDim,
                            // then selected gets the fixed dark colour, and everything else is
                            // ivory. So a disabled cell is dimmed even if it were somehow
                            // selected.
                            Text(
                                text = mode,
                                color = if (!isEnabled) FeidieThemeTokens.textDim else if (selectedMode == index) Color(0xFF0C0D11) else FeidieThemeTokens.textIvory,
                                fontSize = 11.sp
                            )
                        }
                    }
                }
            }

            // 4. 克隆启动按钮 (OutlinedButton / Button)
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(FeidieThemeTokens.surfaceCard, FeidieThemeTokens.radiusDefault)
                    .border(1.dp, FeidieThemeTokens.borderSubtle, FeidieThemeTokens.radiusDefault)
                    .padding(16.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // The upload button is always enabled and only forwards to onUploadClick. It
                // holds no state here.
                OutlinedButton(
                    onClick = onUploadClick,
                    modifier = Modifier.fillMaxWidth().height(44.dp),
                    shape = FeidieThemeTokens.radiusDefault,
                    border = BorderStroke(1.dp, FeidieThemeTokens.goldBorder)
                ) {
                    // The label colour is set directly on the Text, inside the OutlinedButton's
                    // own content colour.
                    Text("选择音频上传", color = FeidieThemeTokens.goldPrimary)
                }
                Spacer(Modifier.height(10.dp))
                // enabled is the constant false, so Material draws the button with the disabled
                // colours given below. Only the disabled container and content colours are
                // overridden; the enabled colours keep the theme defaults.
                Button(
                    onClick = onSubmitClick,
                    modifier = Modifier.fillMaxWidth().height(44.dp),
                    enabled = false,
                    shape = FeidieThemeTokens.radiusDefault,
                    colors = ButtonDefaults.buttonColors(
                        disabledContainerColor = FeidieThemeTokens.surfaceCardSubtle,
                        disabledContentColor = FeidieThemeTokens.textDim
                    )
                ) {
                    // No colour is set here, so the text takes the button's content colour, which
                    // in this state is disabledContentColor.
                    Text("启动声音克隆", fontWeight = FontWeight.Bold)
                }
            }

            // 5. 预置官方音色预听
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(FeidieThemeTokens.surfaceCard, FeidieThemeTokens.radiusDefault)
                    .border(1.dp, FeidieThemeTokens.borderSubtle, FeidieThemeTokens.radiusDefault)
                    .padding(16.dp)
            ) {
                // The count in this heading is a fixed string and is not computed from the presets
                // list below.
                Text(
                    text = "预置官方音色库 (共64款)",
                    color = FeidieThemeTokens.textIvory,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold
                )
                Spacer(Modifier.height(10.dp))
                // One row is drawn per entry, in list order. The entries are display strings only
                // and are not tied to the tier or mode selection.
                val presets = listOf("林夏 (精品深度)", "苏晚 (温婉带货)", "周扬 (沉稳助播)", "陈宁 (元气热情)")
                // In the row modifier, the first vertical padding sits outside the background and
                // spaces rows 4dp apart. The later padding sits inside the coloured area, with
                // 12dp horizontal and 8dp vertical insets.
                presets.forEach { name ->
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(vertical = 4.dp)
                            .background(FeidieThemeTokens.surfaceCardSubtle, FeidieThemeTokens.radiusSmall)
                            .padding(horizontal = 12.dp, vertical = 8.dp),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // The name sits first in a SpaceBetween row, so it stays at the left edge.
                        Text(
                            text = name,
                            color = FeidieThemeTokens.textIvory,
                            fontSize = 12.sp
                        )
                        // The icon and the label are wrapped in their own Row so that SpaceBetween
                        // treats them as one item and pushes the pair to the right edge together.
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            // The contentDescription gives screen readers a label for the icon.
                            // Neither the icon nor its row has a click handler here.
                            Icon(
                                imageVector = Icons.Filled.PlayArrow,
                                contentDescription = "试听",
                                modifier = Modifier.size(16.dp),
                                tint = FeidieThemeTokens.goldPrimary
                            )
                            // The leading space in this string spaces the label from the icon,
                            // since the Row adds no arrangement gap.
                            Text(
                                text = " 试听 13s",
                                color = FeidieThemeTokens.goldPrimary,
                                fontSize = 11.sp
                            )
                        }
                    }
                }
            }
        }
    }
}
