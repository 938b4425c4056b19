/*
 * Renders the live overlay control page from a GateViewModel, reading its rooms, points, host,
 * assist, paused, replyOn, spoken, scripts and notice values while drawing. The state flows one
 * way: the model feeds the texts, and the click handlers write back to the model. They either call
 * open with a Route, flip paused, or set noticeOk and notice. Whatever a handler writes shows up
 * in this page on its next draw, through the pause label and through the notice line near the
 * bottom. Stat and Action are RowScope helpers so that they can share a row's width by weight.
 */
package com.pelvanex.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ArrowBackIosNew
import androidx.compose.material.icons.outlined.Bolt
import androidx.compose.material.icons.outlined.Fullscreen
import androidx.compose.material.icons.outlined.PauseCircle
import androidx.compose.material.icons.outlined.PowerSettingsNew
import androidx.compose.material.icons.outlined.Sync
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Live overlay control page: connection status, stats, the voice queue and
 *  quick actions. The actions only set notices, toggle pause or navigate. */
@Composable
fun OnAirScreen(model: GateViewModel) {
    // The scroll state is remembered across recompositions, so the page keeps its scroll position
    // when model changes redraw it, and the stacked cards stay reachable on short screens.
    val scroll = rememberScrollState()
    Column(
        Modifier.fillMaxSize().background(StitchBase).verticalScroll(scroll),
    ) {
        // top bar: back / "开播浮窗中控" / micro-window caption
        Row(
            Modifier.fillMaxWidth().height(56.dp).padding(horizontal = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Because clickable comes before padding, the whole 36dp box takes taps while the
            // glyph draws inside the 8dp inset. Tapping it opens Route.Home.
            Icon(
                Icons.Outlined.ArrowBackIosNew, "返回",
                Modifier.size(36.dp).clickable(onClick = { model.open(Route.Home) }).padding(8.dp),
                tint = StitchDim,
            )
            // weight(1f) gives the title column all the width left between the back icon and the
            // caption chip, so the title stays centred between them.
            Column(Modifier.weight(1f), horizontalAlignment = Alignment.CenterHorizontally) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Box(Modifier.size(6.dp).clip(CircleShape).background(StitchLive))
                    Text("开播浮窗中控", color = StitchIvory, fontSize = 15.sp,
                        fontWeight = FontWeight.SemiBold, modifier = Modifier.padding(start = 6.dp))
                }
                // This subtitle depends only on whether model.rooms is empty. Both branches end
                // with the same trailing text.
                Text(if (model.rooms.isEmpty()) "未开播 · 没有专线" else "未推流 · 没有专线",
                    color = StitchDim, fontSize = 11.sp)
            }
            // A 999dp corner radius is larger than half of any chip height, so the clipped shape
            // becomes a full pill. Clip comes before background so the fill follows that shape,
            // and padding comes after background so the inset stays inside the fill.
            Text("极简微窗", color = StitchDim, fontSize = 11.sp,
                modifier = Modifier.clip(RoundedCornerShape(999.dp))
                    .background(StitchContainer).padding(horizontal = 8.dp, vertical = 4.dp))
        }
        Column(
            Modifier.padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // danmaku status and stats card
            Column(
                Modifier.fillMaxWidth().clip(RoundedCornerShape(16.dp))
                    .background(StitchCard).border(1.dp, StitchGlass, RoundedCornerShape(16.dp)).padding(14.dp),
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The status dot colour and the three stat values below are fixed literals and
                    // do not read the model.
                    Box(Modifier.size(8.dp).clip(CircleShape).background(StitchDim))
                    Text("弹幕未连接", color = StitchIvory, fontSize = 13.sp,
                        modifier = Modifier.padding(start = 8.dp))
                }
                Row(Modifier.padding(top = 10.dp), horizontalArrangement = Arrangement.SpaceBetween) {
                    Stat("实时在线", "0 人")
                    Stat("累计观看", "0 人")
                    Stat("平均停留", "—")
                }
                // Only the points count comes from the model. The rest of this line is fixed text.
                Text("算力 ${model.points} 点 · 未开播不扣",
                    color = StitchGold, fontSize = 12.sp, modifier = Modifier.padding(top = 8.dp))
            }
            // twin-cast realtime queue card
            Column(
                Modifier.fillMaxWidth().clip(RoundedCornerShape(16.dp))
                    .background(StitchCard).border(1.dp, StitchGlass, RoundedCornerShape(16.dp)).padding(14.dp),
            ) {
                Text("双轨口播实时队列", color = StitchIvory, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
                // This line reads model.paused, so the pause action further down changes both this
                // text and that button's own label on the next draw.
                Text("主播 · ${model.host} · ${if (model.paused) "已暂停" else "未出声"}",
                    color = StitchGold, fontSize = 12.sp, modifier = Modifier.padding(top = 8.dp))
                // The Elvis operator binds more loosely than the member calls, so ifBlank applies
                // only to the scripts branch. If spoken has a first entry, it is shown as it is.
                // For example, with spoken empty and scripts equal to ["", "b"], the placeholder
                // appears.
                Text(model.spoken.firstOrNull() ?: model.scripts.firstOrNull().orEmpty().ifBlank { "还没有口播句。先去写话术。" },
                    color = StitchIvory, fontSize = 13.sp, modifier = Modifier.padding(top = 6.dp))
                Text("助播 · ${model.assist} · ${if (model.replyOn) "回复开" else "回复关"}",
                    color = StitchDim, fontSize = 12.sp, modifier = Modifier.padding(top = 10.dp))
                // getOrNull(1) reads the second script. It yields null when there are fewer than
                // two scripts, and orEmpty plus ifBlank then turn either that null or a blank
                // entry into the placeholder.
                Text(model.scripts.getOrNull(1).orEmpty().ifBlank { "第二格还是空的。" },
                    color = StitchIvory, fontSize = 13.sp, modifier = Modifier.padding(top = 4.dp))
            }
            // capture card (empty)
            Column(
                Modifier.fillMaxWidth().clip(RoundedCornerShape(16.dp))
                    .background(StitchCard).border(1.dp, StitchGlass, RoundedCornerShape(16.dp)).padding(14.dp),
            ) {
                Text("弹幕捕获与过滤监控", color = StitchIvory, fontSize = 14.sp,
                    fontWeight = FontWeight.SemiBold)
                Text("还没有弹幕。这台设备接不到直播间公屏。",
                    color = StitchDim, fontSize = 12.sp, modifier = Modifier.padding(top = 8.dp))
            }
            // action row 1
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // noticeOk is set before notice, so the flag is already in place when the notice
                // line appears with this text.
                Action(Icons.Outlined.Bolt, "快进接话") {
                    model.noticeOk = true; model.notice = "这台设备还没有在出声。"
                }
                Action(Icons.Outlined.PauseCircle, if (model.paused) "继续口播" else "暂停口播") {
                    // Flipping paused needs no other call here. It only rewrites model state that
                    // this page reads.
                    model.paused = !model.paused     // local pause toggle
                }
            }
            // action row 2
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Action(Icons.Outlined.Sync, "重连弹幕") {
                    model.noticeOk = true; model.notice = "这台设备还没有接到弹幕。"
                }
                Action(Icons.Outlined.Fullscreen, "回全屏直播间") {
                    // Unlike the notice actions, this one navigates away, to Route.Live.
                    model.open(Route.Live)
                }
            }
            // end-stream button
            Row(
                Modifier.fillMaxWidth().height(44.dp).clip(RoundedCornerShape(12.dp))
                    .background(StitchLive.copy(alpha = 0.15f))
                    .clickable(onClick = { model.open(Route.Home) }),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The whole row handles the click and opens Route.Home, the same as the back
                // arrow. The icon has a null content description because the text beside it labels
                // the row.
                Icon(Icons.Outlined.PowerSettingsNew, null, tint = StitchLive, modifier = Modifier.size(16.dp))
                Text("结束直播", color = StitchLive, fontSize = 14.sp, modifier = Modifier.padding(start = 6.dp))
            }
            // The notice shows only when it is non-blank. No handler in this page clears it, so it
            // stays until some other writer replaces it.
            if (model.notice.isNotBlank()) NoticeLine(model.notice, model.noticeOk)
            // This bottom gap keeps the last control clear of the scroll end.
            Spacer(Modifier.height(16.dp))
        }
    }
}

/**
 * Stat is a RowScope extension so that weight(1f) can split the row. With three stats in the row,
 * each gets one third of the card width.
 */
@Composable
private fun RowScope.Stat(label: String, value: String) {
    Column(Modifier.weight(1f)) {
        Text(label, color = StitchDim, fontSize = 10.sp)
        Text(value, color = StitchIvory, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
    }
}

/**
 * Action takes its weight from the enclosing row. With two actions per row and 8dp spacing between
 * them, each gets half of the row width minus 4dp, and the whole 40dp pill responds to taps.
 */
@Composable
private fun RowScope.Action(icon: ImageVector, label: String, onClick: () -> Unit) {
    Row(
        Modifier.weight(1f).height(40.dp).clip(RoundedCornerShape(10.dp))
            .background(StitchContainer).clickable(onClick = onClick),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(icon, null, tint = StitchGold, modifier = Modifier.size(16.dp))
        Text(label, color = StitchIvory, fontSize = 13.sp, modifier = Modifier.padding(start = 4.dp))
    }
}
