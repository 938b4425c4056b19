/*
 * Renders a voice cloning setup screen in Jetpack Compose: a fixed top bar with a back button and
 * title sits above a scrollable stack of cards. A mode pair and a three-chip edition row write
 * into two pieces of local state. The mode handler and the edition chips work together so that
 * edition 2 is never left selected while mode 1 is active. Only the start button reads that state
 * and hands it to the caller, while the back and preset library buttons pass their clicks on with
 * no arguments. The notice and preset voice cards are fixed text and read no state.
 */
package com.pelvanex.ui.screens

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

import com.pelvanex.ui.theme.ThemeTokens

/**
 * The mode and edition picks live in local remember state and go to onStartCloneClick as
 * (mode, edition index). remember keeps them across recompositions but not across a
 * configuration change or leaving the screen.
 */
@Composable
fun VoiceCloneScreen(
    onBackClick: () -> Unit = {},
    onPresetLibraryClick: () -> Unit = {},
    onStartCloneClick: (Int, Int) -> Unit = { _, _ -> },
) {
    // The scroll state is remembered here and used only by the inner content column, so its offset
    // survives recomposition but is not shared with the header.
    val scroll = rememberScrollState()
    // Mode 0 is the first option and mode 1 the second. The mode 1 handler and the edition chips
    // both read this value to decide whether edition 2 is allowed.
    var selectedMode by remember { mutableStateOf(0) }
    // The edition starts at index 1, the middle chip, so pressing start without touching anything
    // calls onStartCloneClick(0, 1).
    var selectedEdition by remember { mutableStateOf(1) }

    // statusBarsPadding comes after background, so the background colour fills the area behind the
    // status bar while the header and content start below it.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(ThemeTokens.background)
            .statusBarsPadding()
    ) {
        // The header has a fixed 48dp height and sits outside the scrolling column, so it stays in
        // place while the cards scroll.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(48.dp)
                .padding(horizontal = 16.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
        ) {
            // The 20dp icon sits inside a 36dp touch target, which gives the back button a larger
            // hit area than its drawn glyph.
            IconButton(
                onClick = onBackClick,
                modifier = Modifier.size(36.dp),
            ) {
                Icon(
                    imageVector = Icons.Default.ArrowBack,
                    contentDescription = "返回",
                    tint = ThemeTokens.textIvory,
                    modifier = Modifier.size(20.dp),
                )
            }
            Spacer(Modifier.width(8.dp))
            Text(
                text = "声音克隆工坊",
                color = ThemeTokens.textIvory,
                fontSize = 17.sp,
                fontWeight = FontWeight.Medium,
            )
        }

        // weight(1f) gives this column all the height left under the header. verticalScroll comes
        // before padding, so the 16dp inset scrolls with the cards instead of staying fixed at the
        // viewport edge.
        Column(
            modifier = Modifier
                .weight(1f)
                .verticalScroll(scroll)
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            // The notice card is static text. Its 14dp inner padding is tighter than the 16dp used
            // by the cards below it.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(ThemeTokens.surfaceCard, ThemeTokens.radiusDefault)
                    .border(1.dp, ThemeTokens.borderSubtle, ThemeTokens.radiusDefault)
                    .padding(14.dp),
            ) {
                Text(
                    text = "克隆须知",
                    color = ThemeTokens.goldPrimary,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Bold,
                )
                Spacer(Modifier.height(6.dp))
                Text("1. 仅限克隆本人拥有合法授权的声音资产", color = ThemeTokens.textMuted, fontSize = 11.sp)
                Text("2. 单账号上限 100 条，提交后约五分钟完成合成", color = ThemeTokens.textMuted, fontSize = 11.sp)
                Text("3. 短样本建议 6-16 秒，长样本 5-15 分钟（≤300MB）", color = ThemeTokens.textMuted, fontSize = 11.sp)
                Text("4. 支持格式：mp3、wav、m4a 无损或高保真音频", color = ThemeTokens.textMuted, fontSize = 11.sp)
            }

            // Each card in the stack uses the same modifier chain: full width, a card background
            // and a 1dp border that share one shape, then inner padding. The 16dp spacedBy on the
            // parent column supplies the gaps between cards.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(ThemeTokens.surfaceCard, ThemeTokens.radiusDefault)
                    .border(1.dp, ThemeTokens.borderSubtle, ThemeTokens.radiusDefault)
                    .padding(16.dp),
            ) {
                Text(
                    text = "选择音色档位",
                    color = ThemeTokens.textIvory,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold,
                )
                Spacer(Modifier.height(10.dp))
                // Both mode boxes use weight(1f), so they split the row width equally after the
                // 10dp gap.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    // Tapping this box sets mode 0 and leaves selectedEdition untouched. If
                    // edition 1 was forced by an earlier switch to mode 1, it stays at 1 and does
                    // not return to 2.
                    Box(
                        modifier = Modifier
                            .weight(1f)
                            .height(40.dp)
                            .background(if (selectedMode == 0) ThemeTokens.goldPrimary else ThemeTokens.surfaceCardSubtle, ThemeTokens.radiusDefault)
                            .clickable { selectedMode = 0 },
                        contentAlignment = Alignment.Center,
                    ) {
                        Text("精品音色 (支持随机二创)", color = if (selectedMode == 0) Color(0xFF0C0D11) else ThemeTokens.textIvory, fontSize = 12.sp)
                    }
                    // Example: with mode 0 and edition 2 selected, tapping this box gives mode 1
                    // and edition 1. With edition 0 or 1 selected, only the mode changes.
                    Box(
                        modifier = Modifier
                            .weight(1f)
                            .height(40.dp)
                            .background(if (selectedMode == 1) ThemeTokens.goldPrimary else ThemeTokens.surfaceCardSubtle, ThemeTokens.radiusDefault)
                            // Classic mode has no random multi-version option, so fall back to quick clone
                            .clickable { selectedMode = 1; if (selectedEdition == 2) selectedEdition = 1 },
                        contentAlignment = Alignment.Center,
                    ) {
                        // The selected box swaps its text to a fixed colour literal against the
                        // gold background. The unselected one keeps the ivory theme text.
                        Text("经典音色 (稳定沉稳)", color = if (selectedMode == 1) Color(0xFF0C0D11) else ThemeTokens.textIvory, fontSize = 12.sp)
                    }
                }
            }

            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(ThemeTokens.surfaceCard, ThemeTokens.radiusDefault)
                    .border(1.dp, ThemeTokens.borderSubtle, ThemeTokens.radiusDefault)
                    .padding(16.dp),
            ) {
                Text(
                    text = "克隆方式",
                    color = ThemeTokens.textIvory,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold,
                )
                Spacer(Modifier.height(10.dp))
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    // The list is rebuilt on each recomposition. Three weight(1f) chips with 8dp
                    // gaps share the row equally.
                    val editions = listOf("深度训练 (15分)", "快速克隆 (13秒)", "随机多版本")
                    // The position in editions is the value stored in selectedEdition. Reordering
                    // the list silently changes what the mode handler's 2→1 fallback refers to.
                    editions.forEachIndexed { index, label ->
                        val disabled = selectedMode == 1 && index == 2
                        // clickable(enabled = !disabled) drops taps on chip 2 while mode 1 is
                        // active. Together with the mode handler's reset, this means the pair (1,
                        // 2) can never be stored.
                        Box(
                            modifier = Modifier
                                .weight(1f)
                                .height(38.dp)
                                .background(if (selectedEdition == index) ThemeTokens.goldPrimary else ThemeTokens.surfaceCardSubtle, ThemeTokens.radiusDefault)
                                .clickable(enabled = !disabled) { selectedEdition = index },
                            contentAlignment = Alignment.Center,
                        ) {
                            // The disabled check comes first, so a disabled chip always shows dim
                            // text whatever the selection. Its background still follows
                            // selectedEdition only.
                            Text(text = label, color = if (disabled) ThemeTokens.textDim else if (selectedEdition == index) Color(0xFF0C0D11) else ThemeTokens.textIvory, fontSize = 11.sp)
                        }
                    }
                }
            }

            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(ThemeTokens.surfaceCard, ThemeTokens.radiusDefault)
                    .border(1.dp, ThemeTokens.borderSubtle, ThemeTokens.radiusDefault)
                    .padding(16.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // The preset library button only forwards the click. The current mode and edition
                // are not passed to it.
                OutlinedButton(
                    onClick = onPresetLibraryClick,
                    modifier = Modifier.fillMaxWidth().height(44.dp),
                    shape = ThemeTokens.radiusDefault,
                    border = BorderStroke(1.dp, ThemeTokens.goldBorder),
                ) { Text("预录参考音选择") }
                Spacer(Modifier.height(10.dp))
                // The lambda reads selectedMode and selectedEdition at tap time, not when the
                // button was composed. So after choosing the second mode and the middle chip, it
                // calls onStartCloneClick(1, 1). The button has no enabled flag, so the disabled
                // colours given here are never applied.
                Button(
                    onClick = { onStartCloneClick(selectedMode, selectedEdition) },
                    modifier = Modifier.fillMaxWidth().height(44.dp),
                    shape = ThemeTokens.radiusDefault,
                    colors = ButtonDefaults.buttonColors(disabledContainerColor = ThemeTokens.surfaceCardSubtle, disabledContentColor = ThemeTokens.textDim),
                ) { Text("开启克隆工坊") }
            }

            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(ThemeTokens.surfaceCard, ThemeTokens.radiusDefault)
                    .border(1.dp, ThemeTokens.borderSubtle, ThemeTokens.radiusDefault)
                    .padding(16.dp),
            ) {
                // The count in this title is fixed text and is not derived from the voices list
                // below, which has four entries.
                Text(
                    text = "预置官方音色库 (共64款)",
                    color = ThemeTokens.textIvory,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold,
                )
                Spacer(Modifier.height(10.dp))
                // These labels are display only. No row reads or writes the mode or edition state.
                val voices = listOf("林夏 (精品深度)", "苏晚 (温婉带货)", "周扬 (沉稳助播)", "陈宁 (元气热情)")
                // In each row the modifier order matters. The first vertical 4dp padding lies
                // outside the background and forms the gap between rows, while the later 12dp by
                // 8dp padding lies inside it. SpaceBetween pushes the label to the left and the
                // preview group to the right.
                voices.forEach { voice ->
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(vertical = 4.dp)
                            .background(ThemeTokens.surfaceCardSubtle, ThemeTokens.radiusSmall)
                            .padding(horizontal = 12.dp, vertical = 8.dp),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Text(voice, color = ThemeTokens.textIvory, fontSize = 12.sp)
                        Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                            // The play icon and the text beside it are grouped in their own Row,
                            // so SpaceBetween treats them as one item on the right edge. Neither
                            // has a click handler.
                            Icon(imageVector = Icons.Default.PlayArrow, contentDescription = "试听", modifier = Modifier.size(16.dp), tint = ThemeTokens.goldPrimary)
                            Text(" 试听 13s", color = ThemeTokens.goldPrimary, fontSize = 11.sp)
                        }
                    }
                }
            }
        }
    }
}
