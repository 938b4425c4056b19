/*
 * Draws a semi-opaque full-screen panel for live-stream control: a status header, three stat
 * slots, a product caption, a scrolling list of audience questions with their replies, and two
 * action buttons. The only changing state is the local pause flag; the top-level function owns it,
 * and it drives the status dot colour, the status label, and the first button's icon and text. The
 * caller is told of changes through three callbacks: closing, the second button, and each pause
 * toggle. Every other value on the panel is a fixed literal, so nothing here updates over time.
 * BarrageQueueCard renders one BarrageQueueItem per list row.
 */
package com.pelvanex.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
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
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.pelvanex.ui.theme.ThemeTokens

// ─────────────────────────────────────────────────────────────
//  直播间浮窗控制台
// ─────────────────────────────────────────────────────────────
@Composable
fun FloatingControlScreen(
    onBack: () -> Unit = {},
    onAction: () -> Unit = {},
    onPausedChange: (Boolean) -> Unit = {},
) {
    // The pause flag is held with remember, so it survives recomposition but resets to false
    // whenever the screen leaves and re-enters composition. It is not saved across configuration
    // changes.
    var isPaused by remember { mutableStateOf(false) }

    // ── 模拟实时弹幕提问队列 ───────────────────────────────────
    val barrageQueue = remember {
        // The list is built once inside remember and never changes, so the queue always shows the
        // same three entries. Each entry has a cost of 2.
        listOf(
            BarrageQueueItem("1", "观众甲", "两饼能优惠吗？", "助播安然：单饼二百六十八，两饼四百九十八，现货顺丰包邮噢！", 2),
            BarrageQueueItem("2", "观众乙", "新疆西藏包邮吗？", "助播安然：新疆西藏运费加十二，其他地区全部包邮。", 2),
            BarrageQueueItem("3", "观众丙", "明天能发货吗？", "助播安然：现货48小时内从昆明仓直发，带防伪溯源码。", 2)
        )
    }

    // In 0xCC0C0D11 the top byte 0xCC is alpha, which is 204 of 255, about 80% opacity, so
    // whatever lies beneath stays faintly visible. The padding after statusBarsPadding adds 16dp
    // on top of the status-bar inset, not in place of it.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xCC0C0D11)) // 半透明背景
            .statusBarsPadding()
            .padding(16.dp)
    ) {
        // The modifier order matters here. Background and border are drawn at the full card
        // bounds, and the padding that comes last only insets the content, so the border does not
        // shrink.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(ThemeTokens.surfaceCard, ThemeTokens.radiusMedium)
                .border(
                    width = 1.dp,
                    color = ThemeTokens.goldBorder,
                    shape = ThemeTokens.radiusMedium
                )
                .padding(16.dp)
        ) {
            // 直播状态指示灯
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The inner Row keeps the dot and the label together on the left. The outer
                // SpaceBetween then pushes the close button to the right edge.
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // 状态点：直播中显示红色，暂停时显示金色
                    Box(
                        Modifier
                            .size(8.dp)
                            .clip(CircleShape)
                            .background(if (isPaused) ThemeTokens.goldPrimary else ThemeTokens.liveRed)
                    )
                    // Both branches are string literals, so while live the shown duration stays
                    // the same and does not count up.
                    Text(
                        text = if (isPaused) "已暂停" else "正在直播 03:42:18",
                        color = ThemeTokens.textIvory,
                        fontSize = 13.sp,
                        fontWeight = FontWeight.Bold,
                        modifier = Modifier.padding(start = 6.dp)
                    )
                }
                // 关闭按钮
                IconButton(onClick = onBack, modifier = Modifier.size(28.dp)) {
                    // The contentDescription gives screen readers a label, because the icon alone
                    // has no text.
                    Icon(
                        Icons.Default.Close,
                        contentDescription = "关闭",
                        tint = ThemeTokens.textMuted,
                        modifier = Modifier.size(16.dp)
                    )
                }
            }

            Spacer(modifier = Modifier.height(14.dp))

            // ── 直播看板数据 (3 槽) ────────────────────────────────
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(ThemeTokens.surfaceCardSubtle, ThemeTokens.radiusDefault)
                    .padding(horizontal = 12.dp, vertical = 10.dp),
                horizontalArrangement = Arrangement.SpaceBetween
            ) {
                // With SpaceBetween, the first and last slots touch the strip's inner padding and
                // the middle slot sits centred between them. All three values are literals.
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Text("在线/累计", color = ThemeTokens.textMuted, fontSize = 11.sp)
                    Text("3 / 3 人", color = ThemeTokens.textIvory, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                }
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Text("已接待问答", color = ThemeTokens.textMuted, fontSize = 11.sp)
                    Text("842 次", color = ThemeTokens.goldPrimary, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                }
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Text("算力剩余", color = ThemeTokens.textMuted, fontSize = 11.sp)
                    Text("6,800 点", color = ThemeTokens.goldPrimary, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                }
            }

            Spacer(modifier = Modifier.height(14.dp))

            // ── 讲解商品快照 ────────────────────────────────
            Text(
                "当前主播苏禾口播：青木号特级陈香普洱熟茶，勐海核心产区古树春茶发酵...",
                color = ThemeTokens.textMuted,
                fontSize = 12.sp,
                maxLines = 2
            )

            Spacer(modifier = Modifier.height(14.dp))

            // ── 实时弹幕应答队列 ──
            Text(
                text = "实时弹幕应答队列",
                color = ThemeTokens.textIvory,
                fontSize = 13.sp,
                fontWeight = FontWeight.Bold
            )

            Spacer(modifier = Modifier.height(8.dp))

            // The list gets a fixed 200dp height because it sits inside a non-scrolling Column
            // with other content. Cards that do not fit within 200dp scroll inside the list
            // instead of stretching the card.
            LazyColumn(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(200.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // Rows are keyed by position, not by the item's id, and each element is rendered
                // in list order.
                items(barrageQueue) { item ->
                    BarrageQueueCard(item = item)
                }
            }

            Spacer(modifier = Modifier.height(16.dp))

            // ── 底部双热区 ──────────────────────────────────
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                // The flag is flipped before the callback runs, so the callback gets the new
                // value. Starting from false, one tap sets it to true and calls
                // onPausedChange(true). Both buttons use weight(1f), so they split the row's width
                // equally after the 10dp gap.
                Button(
                    onClick = {
                        isPaused = !isPaused
                        onPausedChange(isPaused)
                    },
                    modifier = Modifier
                        .weight(1f)
                        .height(40.dp),
                    shape = ThemeTokens.radiusDefault,
                    colors = ButtonDefaults.buttonColors(
                        containerColor = ThemeTokens.surfaceCardSubtle,
                        contentColor = ThemeTokens.goldPrimary
                    ),
                    border = BorderStroke(1.dp, ThemeTokens.goldBorder)
                ) {
                    // The icon shows the action the tap will perform, not the current state: while
                    // paused it is a play arrow, and while live it is a pause symbol.
                    Icon(
                        if (isPaused) Icons.Default.PlayArrow else Icons.Default.Pause,
                        contentDescription = null,
                        modifier = Modifier.size(16.dp)
                    )
                    Spacer(modifier = Modifier.width(4.dp))
                    Text(
                        text = if (isPaused) "继续播控" else "暂停播控",
                        fontSize = 12.sp
                    )
                }

                // This button only forwards the tap to onAction and changes no local state.
                Button(
                    onClick = onAction,
                    modifier = Modifier
                        .weight(1f)
                        .height(40.dp),
                    shape = ThemeTokens.radiusDefault,
                    colors = ButtonDefaults.buttonColors(containerColor = ThemeTokens.goldPrimary, contentColor = Color(0xFF0C0D11))
                ) {
                    Text("F-Shape 获客", fontSize = 12.sp, fontWeight = FontWeight.Bold)
                }
            }
        }
    }
}

/**
 * Draws one queue entry: a header row with the sender, the question and a cost chip, and below it
 * the reply in gold. The caller's modifier is applied first, and the card's own sizing,
 * background, border and padding are chained after it.
 */
@Composable
private fun BarrageQueueCard(
    modifier: Modifier = Modifier,
    item: BarrageQueueItem,
) {
    Column(
        modifier = modifier
            .fillMaxWidth()
            .background(ThemeTokens.surfaceCardSubtle, ThemeTokens.radiusSmall)
            .border(
                width = 1.dp,
                color = ThemeTokens.goldBorder,
                shape = ThemeTokens.radiusSmall
            )
            .padding(horizontal = 10.dp, vertical = 8.dp)
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // This text has no maxLines, so a long question wraps onto more lines and makes the
            // card taller instead of being cut off.
            Text(
                text = "${item.senderName}: ${item.question}",
                color = ThemeTokens.textIvory,
                fontSize = 11.sp,
                fontWeight = FontWeight.Bold
            )
            // 点数计费 chip
            Box(
                modifier = Modifier
                    .background(ThemeTokens.goldPrimary, ThemeTokens.radiusDefault)
                    .padding(horizontal = 6.dp, vertical = 1.dp)
            ) {
                // The cost is shown with a leading minus sign. For example, a cost of 2 is
                // rendered as "-2点".
                Text(
                    text = "-${item.cost}点",
                    color = Color(0xFF0C0D11),
                    fontSize = 9.sp,
                    fontWeight = FontWeight.Bold
                )
            }
        }
        Spacer(modifier = Modifier.height(4.dp))
        Text(
            text = item.answer,
            color = ThemeTokens.goldPrimary,
            fontSize = 10.sp
        )
    }
}

/**
 * Holds one question and its reply. Being a data class, two items are equal only when all five
 * fields match, and cost is a plain Int with no range check.
 */
data class BarrageQueueItem(
    val id: String,
    val senderName: String,
    val question: String,
    val answer: String,
    val cost: Int
)
