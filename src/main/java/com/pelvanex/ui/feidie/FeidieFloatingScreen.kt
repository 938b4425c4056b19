/*
 * Draws a floating live-control overlay: a translucent full-screen backdrop holding one card with
 * a status header, a metrics strip, a script excerpt, a fixed-height list of audience questions
 * with replies, and two action buttons. FloatingControlScreen owns the only mutable state, a
 * paused flag, which drives the status dot, the status label and the play/pause button.
 * BarrageItem renders one BarrageMessage and keeps no state. Close, play/pause and manage clicks
 * go to caller lambdas that default to no-ops, so the screen renders with no handlers passed.
 * Metrics, status text and messages are literals built inside the composable.
 */
package com.pelvanex.ui.feidie

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.BorderStroke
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
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Storage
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

/**
 * Reports nothing back except click events, so a caller that needs the paused state must track it
 * from onPlayPauseClick calls.
 */
@Composable
fun FloatingControlScreen(
    onCloseClick: () -> Unit = {},
    onManagePointsClick: () -> Unit = {},
    onPlayPauseClick: () -> Unit = {}
) {
    // Held with remember, so it starts unpaused again whenever this composable leaves and
    // re-enters composition; it is not saved across configuration changes.
    var isPaused by remember { mutableStateOf(false) }
    // Remembered so the same list instance is reused across recompositions instead of being
    // rebuilt each time isPaused flips. BarrageItem reads each entry's user, question, reply and
    // costPoints.
    val messages = remember {
        listOf(
            BarrageMessage("1", "清风徐来", "两饼能优惠吗？", "助播小安：单饼二百六十八，两饼四百九十八，现货顺丰包邮喔！", 2),
            BarrageMessage("2", "江南过客", "新疆西藏包邮吗？", "助播小安：新疆西藏运费加十二，其他地区全部包邮。", 2),
            BarrageMessage("3", "晨曦微露", "明天能发货吗？", "助播小安：现货48小时内从昆明仓直发，带防伪溯源码。", 2)
        )
    }

    // Modifier order matters: background comes before statusBarsPadding, so the 0xCC-alpha dark
    // tint covers the status bar area too, while the card starts below it and then gets a further
    // 16dp inset.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xCC0C0D11)) // Overlay background
            .statusBarsPadding()
            .padding(16.dp)
    ) {
        // Floating Control Card
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(FeidieThemeTokens.surfaceCard, FeidieThemeTokens.radiusMedium)
                .border(1.dp, FeidieThemeTokens.goldBorder, FeidieThemeTokens.radiusMedium)
                .padding(16.dp)
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Row(
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // clip must precede background so the 8dp fill is drawn as a circle; the dot
                    // is gold while paused and red while live.
                    Box(
                        modifier = Modifier
                            .size(8.dp)
                            .clip(CircleShape)
                            .background(if (isPaused) FeidieThemeTokens.goldPrimary else FeidieThemeTokens.liveRed)
                    )
                    // Only the paused flag switches this label; the live duration is fixed text
                    // and nothing updates it.
                    Text(
                        text = if (isPaused) "已暂停" else "正在直播 03:42:18",
                        modifier = Modifier.padding(start = 6.dp),
                        color = FeidieThemeTokens.textIvory,
                        fontSize = 13.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
                // The 28dp size shrinks the button below the default IconButton touch target to
                // fit the header row.
                IconButton(
                    onClick = onCloseClick,
                    modifier = Modifier.size(28.dp)
                ) {
                    Icon(
                        imageVector = Icons.Default.Close,
                        contentDescription = "Close",
                        tint = FeidieThemeTokens.goldPrimary
                    )
                }
            }

            Spacer(modifier = Modifier.height(14.dp))

            // Metrics
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(FeidieThemeTokens.surfaceCardSubtle, FeidieThemeTokens.radiusDefault)
                    .padding(horizontal = 12.dp, vertical = 10.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                // The three metric columns are spread edge to edge by SpaceBetween; their values
                // are literal strings, not read from any state or parameter.
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Text(text = "在线/累计", color = FeidieThemeTokens.textMuted, fontSize = 11.sp)
                    Text(text = "3 / 3 人", color = FeidieThemeTokens.textIvory, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                }
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Text(text = "已接待问答", color = FeidieThemeTokens.textMuted, fontSize = 11.sp)
                    Text(text = "842 次", color = FeidieThemeTokens.goldPrimary, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                }
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Text(text = "算力剩余", color = FeidieThemeTokens.textMuted, fontSize = 11.sp)
                    Text(text = "9,800 点", color = FeidieThemeTokens.goldPrimary, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                }
            }

            Spacer(modifier = Modifier.height(14.dp))

            // ScriptText
            Text(
                text = "当前主播云舒口播：云岭茗坊特级陈香普洱熟茶，勐海核心产区古树春茶发酵...",
                color = FeidieThemeTokens.textMuted,
                fontSize = 12.sp,
                maxLines = 2
            )

            Spacer(modifier = Modifier.height(14.dp))

            Text(
                text = "实时弹幕应答队列",
                color = FeidieThemeTokens.textIvory,
                fontSize = 13.sp,
                fontWeight = FontWeight.Bold
            )
            Spacer(modifier = Modifier.height(8.dp))

            // The fixed 200dp height keeps the list from pushing the bottom buttons off the card;
            // entries beyond that height scroll inside it, with 8dp between items.
            LazyColumn(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(200.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // No key is given, so items are identified by position; reordering the list would
                // make Compose treat moved entries as changed ones.
                items(messages) { message ->
                    BarrageItem(message)
                }
            }

            Spacer(modifier = Modifier.height(16.dp))

            // Bottom Controls row
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.Top
            ) {
                // The local flag is flipped before the callback runs, so the UI switches state
                // even if the caller does nothing; the caller is not told which state it switched
                // to.
                Button(
                    onClick = { 
                        isPaused = !isPaused
                        onPlayPauseClick()
                    },
                    modifier = Modifier.weight(1f).height(40.dp),
                    shape = FeidieThemeTokens.radiusDefault,
                    colors = ButtonDefaults.buttonColors(
                        containerColor = FeidieThemeTokens.surfaceCardSubtle,
                        contentColor = FeidieThemeTokens.goldPrimary
                    ),
                    border = BorderStroke(1.dp, FeidieThemeTokens.goldBorder)
                ) {
                    // The icon shows the action the tap will perform: PlayArrow while paused
                    // (resume), Pause while live.
                    Icon(
                        imageVector = if (isPaused) Icons.Default.PlayArrow else Icons.Default.Pause,
                        contentDescription = null,
                        modifier = Modifier.size(16.dp)
                    )
                    // The leading space in each label separates the text from the icon, since no
                    // Spacer sits between them.
                    Text(if (isPaused) " 继续播控" else " 暂停播控", fontSize = 12.sp)
                }

                // Filled in gold with dark content, unlike the outlined play/pause button; the
                // content color is the overlay's base color at full opacity.
                Button(
                    onClick = onManagePointsClick,
                    modifier = Modifier.weight(1f).height(40.dp),
                    shape = FeidieThemeTokens.radiusDefault,
                    colors = ButtonDefaults.buttonColors(
                        containerColor = FeidieThemeTokens.goldPrimary,
                        contentColor = Color(0xFF0C0D11)
                    )
                ) {
                    Icon(
                        imageVector = Icons.Default.Storage,
                        contentDescription = null,
                        modifier = Modifier.size(16.dp)
                    )
                    Text(" 管理算力", fontSize = 12.sp)
                }
            }
        }
    }
}

@Composable
private fun BarrageItem(message: BarrageMessage) {
    // Uses the same subtle surface and gold border as the other card elements, with the smaller
    // radius token.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(FeidieThemeTokens.surfaceCardSubtle, FeidieThemeTokens.radiusSmall)
            .border(1.dp, FeidieThemeTokens.goldBorder, FeidieThemeTokens.radiusSmall)
            .padding(horizontal = 10.dp, vertical = 8.dp)
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Name and question share one line of text on the left, and SpaceBetween pushes the
            // cost badge to the right edge.
            Text(
                text = "${message.user}: ${message.question}",
                color = FeidieThemeTokens.textIvory,
                fontSize = 11.sp,
                fontWeight = FontWeight.Bold
            )
            Box(
                modifier = Modifier
                    .background(FeidieThemeTokens.goldPrimary, FeidieThemeTokens.radiusDefault)
                    .padding(horizontal = 6.dp, vertical = 1.dp)
            ) {
                // Costs are shown as a deduction: a costPoints of 2 renders as "-2点".
                Text(
                    text = "-${message.costPoints}点",
                    color = Color(0xFF0C0D11),
                    fontSize = 9.sp,
                    fontWeight = FontWeight.Bold
                )
            }
        }
        Spacer(modifier = Modifier.height(4.dp))
        // The reply sits under the question in gold at 10sp, one size below the header line, so
        // question and answer read as a pair.
        Text(
            text = message.reply,
            color = FeidieThemeTokens.goldPrimary,
            fontSize = 10.sp
        )
    }
}
