/*
 * Renders a live-room configuration screen in Compose: a fixed header with a back button, a
 * scrolling body of cards, and a start/stop streaming button pinned below. All selection state
 * (streaming flag, speaking-mode tab, three reply switches) is held locally with remember, so it
 * resets whenever the screen leaves composition. The parent learns about user actions only through
 * the callback parameters, which carry no state except the stream flag and the copied identifier.
 * Taps on the voice rows and the copy chip are forwarded without changing anything on screen.
 */
package com.pelvanex.ui.feidie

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
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Stop
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Button
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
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
 * Every callback defaults to an empty lambda, so the screen can be shown with no arguments; the
 * displayed room, identifier and voice names are fixed strings in the body and do not come from
 * the parameters.
 */
@Composable
fun LiveRoomDetailScreen(
    onBack: () -> Unit = {},
    onCopyMachineId: (String) -> Unit = {},
    onHostVoiceClick: () -> Unit = {},
    onAssistantVoiceClick: () -> Unit = {},
    onStreamToggle: (Boolean) -> Unit = {},
    onExtra: () -> Unit = {}
) {
    // The streaming flag lives here, not in the caller, so the button label and colors follow this
    // value rather than any state the parent keeps.
    var isStreaming by remember { mutableStateOf(false) }
    // Defaults to index 5, the sixth label; it falls in the second row, where it is reached as i =
    // 2 and shifted back to 5.
    var selectedTab by remember { mutableStateOf(5) }
    // Seven labels are split across two rows by index, 0 to 2 in the first and 3 to 6 in the
    // second; adding or removing one changes how many boxes each row shows.
    val tabs = listOf("全自由","半自由","关闭","助播","碎片化音频","全拟人","碎音频二创")
    var welcomeOn by remember { mutableStateOf(true) }
    var smartAnswerOn by remember { mutableStateOf(true) }
    var hourlyChimeOn by remember { mutableStateOf(true) }
    var intervalText by remember { mutableStateOf("2分钟") }

    // Background comes before statusBarsPadding, so the color fills the area under the status bar
    // while the content is inset below it.
    Column(modifier=Modifier.fillMaxSize().background(FeidieThemeTokens.background).statusBarsPadding()) {
        Row(modifier=Modifier.fillMaxWidth().height(48.dp).padding(horizontal=16.dp), verticalAlignment=Alignment.CenterVertically) {
            IconButton(onClick=onBack, modifier=Modifier.size(36.dp)) { Icon(Icons.Default.ArrowBack, "返回", tint=FeidieThemeTokens.textIvory) }
            Spacer(Modifier.width(8.dp))
            Text("直播间详情配置", color=FeidieThemeTokens.textIvory, fontSize=17.sp, fontWeight=FontWeight.Medium)
        }

        // weight(1f) gives this column all height left between the header and the bottom button,
        // which keeps the button in place while only this part scrolls; padding after
        // verticalScroll moves with the content.
        Column(modifier=Modifier.weight(1f).verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement=Arrangement.spacedBy(16.dp)) {
            Row(modifier=Modifier.fillMaxWidth().background(FeidieThemeTokens.surfaceCard, FeidieThemeTokens.radiusDefault).border(1.dp, FeidieThemeTokens.borderSubtle, FeidieThemeTokens.radiusDefault).padding(14.dp), horizontalArrangement=Arrangement.SpaceBetween, verticalAlignment=Alignment.CenterVertically) {
                Column {
                    Text("当前直播位：直播间 1", color=FeidieThemeTokens.textIvory, fontSize=14.sp, fontWeight=FontWeight.Bold)
                    Text("机位标识：ZS8H2K4M", color=FeidieThemeTokens.textMuted, fontSize=12.sp, modifier=Modifier.padding(top=4.dp))
                }
                Row(modifier=Modifier.clickable{onCopyMachineId("ZS8H2K4M")}.background(FeidieThemeTokens.surfaceCardSubtle, FeidieThemeTokens.radiusSmall).padding(horizontal=8.dp, vertical=4.dp), verticalAlignment=Alignment.CenterVertically) {
                    Icon(Icons.Default.ContentCopy, "复制", modifier=Modifier.size(14.dp), tint=FeidieThemeTokens.goldPrimary)
                    Text(" 复制机位号", color=FeidieThemeTokens.goldPrimary, fontSize=11.sp)
                }
            }

            Column(modifier=Modifier.fillMaxWidth().background(FeidieThemeTokens.surfaceCard, FeidieThemeTokens.radiusDefault).border(1.dp, FeidieThemeTokens.borderSubtle, FeidieThemeTokens.radiusDefault).padding(16.dp)) {
                Text("双轨角色音色配置", color=FeidieThemeTokens.textIvory, fontSize=14.sp, fontWeight=FontWeight.Bold)
                Spacer(modifier=Modifier.height(12.dp))
                // The row only forwards the tap; the voice name shown below stays fixed whatever
                // the callback does.
                Row(modifier=Modifier.fillMaxWidth().clickable{onHostVoiceClick()}.background(FeidieThemeTokens.surfaceCardSubtle, FeidieThemeTokens.radiusDefault).padding(12.dp), horizontalArrangement=Arrangement.SpaceBetween, verticalAlignment=Alignment.CenterVertically) {
                    Column {
                        Text("主讲主播（讲货讲解）", color=FeidieThemeTokens.textMuted, fontSize=11.sp)
                        Text("林夏（精品音色）", color=FeidieThemeTokens.goldPrimary, fontSize=14.sp, fontWeight=FontWeight.Medium)
                    }
                    Text("更换音色 >", color=FeidieThemeTokens.textDim, fontSize=12.sp)
                }
                Spacer(modifier=Modifier.height(10.dp))
                // Same pattern as the host row: a tap calls the assistant callback and nothing on
                // this screen changes.
                Row(modifier=Modifier.fillMaxWidth().clickable{onAssistantVoiceClick()}.background(FeidieThemeTokens.surfaceCardSubtle, FeidieThemeTokens.radiusDefault).padding(12.dp), horizontalArrangement=Arrangement.SpaceBetween, verticalAlignment=Alignment.CenterVertically) {
                    Column {
                        Text("全双工助播（接待、报时、欢迎）", color=FeidieThemeTokens.textMuted, fontSize=11.sp)
                        Text("周扬（经典女声）", color=FeidieThemeTokens.goldPrimary, fontSize=14.sp, fontWeight=FontWeight.Medium)
                    }
                    Text("更换音色 >", color=FeidieThemeTokens.textDim, fontSize=12.sp)
                }
            }

            Column(modifier=Modifier.fillMaxWidth().background(FeidieThemeTokens.surfaceCard, FeidieThemeTokens.radiusDefault).border(1.dp, FeidieThemeTokens.borderSubtle, FeidieThemeTokens.radiusDefault).padding(16.dp)) {
                Text("口播模式", color=FeidieThemeTokens.textIvory, fontSize=14.sp, fontWeight=FontWeight.Bold)
                Text("按参考话术逐句念，助播自适应接单促单", color=FeidieThemeTokens.textDim, fontSize=11.sp, modifier=Modifier.padding(top=2.dp, bottom=12.dp))
                Row(modifier=Modifier.fillMaxWidth(), horizontalArrangement=Arrangement.spacedBy(8.dp), verticalAlignment=Alignment.Top) {
                    // In the first row the loop index equals the index in tabs, so selectedTab can
                    // be compared and assigned directly.
                    tabs.take(3).forEachIndexed { i, tab ->
                        Box(modifier=Modifier.weight(1f).height(36.dp).background(if(selectedTab==i) FeidieThemeTokens.goldPrimary else FeidieThemeTokens.surfaceCardSubtle, FeidieThemeTokens.radiusDefault).clickable { selectedTab=i }, contentAlignment=Alignment.Center) {
                            // The selected box pairs a gold background with the same dark color
                            // the switches and button use for content on gold.
                            Text(tab, color=if(selectedTab==i) Color(0xFF0C0D11) else FeidieThemeTokens.textIvory, fontSize=12.sp)
                        }
                    }
                }
                Spacer(modifier=Modifier.height(8.dp))
                Row(modifier=Modifier.fillMaxWidth(), horizontalArrangement=Arrangement.spacedBy(8.dp), verticalAlignment=Alignment.Top) {
                    // drop(3).take(4) yields the last four labels with i starting at 0, so idx = i
                    // + 3 restores the index into tabs; for example, the third box here gets i = 2
                    // and idx = 5, matching the default selection.
                    tabs.drop(3).take(4).forEachIndexed { i, tab ->
                        val idx=i+3
                        // Each box has weight(1f), so boxes split the row width equally; with four
                        // boxes here against three above, these are narrower, which is why their
                        // text is 11.sp rather than 12.sp.
                        Box(modifier=Modifier.weight(1f).height(36.dp).background(if(selectedTab==idx) FeidieThemeTokens.goldPrimary else FeidieThemeTokens.surfaceCardSubtle, FeidieThemeTokens.radiusDefault).clickable { selectedTab=idx }, contentAlignment=Alignment.Center) {
                            Text(tab, color=if(selectedTab==idx) Color(0xFF0C0D11) else FeidieThemeTokens.textIvory, fontSize=11.sp)
                        }
                    }
                }
            }

            Column(modifier=Modifier.fillMaxWidth().background(FeidieThemeTokens.surfaceCard, FeidieThemeTokens.radiusDefault).border(1.dp, FeidieThemeTokens.borderSubtle, FeidieThemeTokens.radiusDefault).padding(16.dp)) {
                Text("弹幕应答与接待配置", color=FeidieThemeTokens.textIvory, fontSize=14.sp, fontWeight=FontWeight.Bold)
                Spacer(modifier=Modifier.height(12.dp))
                Row(modifier=Modifier.fillMaxWidth(), horizontalArrangement=Arrangement.SpaceBetween, verticalAlignment=Alignment.CenterVertically) {
                    Text("欢迎进场（报昵称与客源地）", color=FeidieThemeTokens.textIvory, fontSize=13.sp)
                    // Each switch writes only its own state variable; none of the three values is
                    // passed to a callback.
                    Switch(checked=welcomeOn, onCheckedChange={welcomeOn=it}, colors=SwitchDefaults.colors(checkedThumbColor=Color(0xFF0C0D11), checkedTrackColor=FeidieThemeTokens.goldPrimary))
                }
                Row(modifier=Modifier.fillMaxWidth(), horizontalArrangement=Arrangement.SpaceBetween, verticalAlignment=Alignment.CenterVertically) {
                    Text("问价/运费/发货智能解答", color=FeidieThemeTokens.textIvory, fontSize=13.sp)
                    Switch(checked=smartAnswerOn, onCheckedChange={smartAnswerOn=it}, colors=SwitchDefaults.colors(checkedThumbColor=Color(0xFF0C0D11), checkedTrackColor=FeidieThemeTokens.goldPrimary))
                }
                Row(modifier=Modifier.fillMaxWidth(), horizontalArrangement=Arrangement.SpaceBetween, verticalAlignment=Alignment.CenterVertically) {
                    Text("整点/定时整备报时", color=FeidieThemeTokens.textIvory, fontSize=13.sp)
                    Switch(checked=hourlyChimeOn, onCheckedChange={hourlyChimeOn=it}, colors=SwitchDefaults.colors(checkedThumbColor=Color(0xFF0C0D11), checkedTrackColor=FeidieThemeTokens.goldPrimary))
                }
            }
        }

        // 底部推流按钮，位于滚动区域之外
        Box(modifier=Modifier.fillMaxWidth().padding(16.dp), contentAlignment=Alignment.TopStart) {
            // The flag is flipped before the callback runs, so the callback receives the new
            // state: starting from false, the first tap sends true and the second sends false.
            Button(
                onClick={isStreaming=!isStreaming; onStreamToggle(isStreaming)},
                modifier=Modifier.fillMaxWidth().height(48.dp),
                shape=FeidieThemeTokens.radiusDefault,
                colors=ButtonDefaults.buttonColors(
                    containerColor=if(isStreaming) FeidieThemeTokens.liveRed else FeidieThemeTokens.goldPrimary,
                    contentColor=if(isStreaming) Color.White else Color(0xFF0C0D11)
                )
            ) {
                // The content description is null because the text beside the icon already names
                // the action.
                Icon(if(isStreaming) Icons.Default.Stop else Icons.Default.PlayArrow, null)
                Spacer(modifier=Modifier.width(6.dp))
                // Label, icon and colors all read the same flag, so they switch together in one
                // recomposition after each tap.
                Text(if(isStreaming) "停止当前直播推流" else "启动直播推流与全双工接待", fontSize=15.sp, fontWeight=FontWeight.Bold)
            }
        }
    }
}
