/*
 * Shows a voice library screen where the user picks a sample voice as the anchor. The screen keeps
 * the chosen group and chosen voice in local Compose state, filters the fixed library by group,
 * and lays the matching cards out in rows of two. Tapping a card updates the local selection and
 * passes the name to the view model. A header shows the model's points and goes back home, and a
 * bottom bar repeats the current voice name.
 */
package com.pelvanex.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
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
import androidx.compose.material.icons.outlined.Pause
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Fixed sample data for the screen. The group string must match one of the group chip names in
 * CloneScreen exactly, or that card is never shown.
 */
private val library = listOf(
  VoiceCard("女", "林夏", "极速克隆 · 13s高拟真", "精品·克隆"),
  VoiceCard("女", "苏晚", "极速克隆 · 情感保真", "精品·克隆"),
  VoiceCard("女", "何清", "极速克隆 · 节奏敏捷", "精品·训练"),
  VoiceCard("女", "江月", "极速克隆 · 空灵纯净", "精品·训练"),
  VoiceCard("女", "陈宁", "极速克隆 · 标准腔调", "经典·克隆"),
  VoiceCard("女", "周迟", "极速克隆 · 青春灵动", "经典·克隆"),
  VoiceCard("女", "许安", "极速克隆 · 自然呼吸", "经典·训练"),
  VoiceCard("女", "沈知", "极速克隆 · 叙事重音", "经典·训练"),
  VoiceCard("女", "叶微", "极速克隆 · 柔和气声", "精品·克隆"),
  VoiceCard("男", "周扬", "极速克隆 · 爆发力强", "精品·克隆"),
  VoiceCard("男", "陈稳", "极速克隆 · 胸腔共鸣", "经典·训练"),
  VoiceCard("男", "江衡", "极速克隆 · 沉稳平稳", "经典·克隆"),
  VoiceCard("男", "顾言", "极速克隆 · 典雅声线", "精品·训练"),
  VoiceCard("男", "宋迟", "极速克隆 · 朝气活力", "经典·训练")
)

@Composable
fun CloneScreen(model: GateViewModel) {
  // Both values start in agreement, because the initial voice belongs to the initial group. They
  // live only in remembered state, so they reset to these defaults whenever the screen leaves
  // composition and comes back. They are never read back from the model.
  var group by remember { mutableStateOf("精品·克隆") }; var voice by remember { mutableStateOf("林夏") }
  // For example, group "精品·训练" gives three cards: 何清, 江月 and 顾言.
  val shown = library.filter { it.group == group }
  Column(Modifier.fillMaxSize().background(StitchBase)) {
    SubHead("声音克隆工坊", "${model.points} 点") { model.open(Route.Home) }
    // The weight takes the height left over after the header and bottom bar, so only this middle
    // column scrolls and the bar stays pinned.
    Column(Modifier.weight(1f).verticalScroll(rememberScrollState()).padding(horizontal = 16.dp)) {
      Text("矩阵声库总览", color = StitchIvory, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
      Text("声库样例。点一张设成主播。这台设备放不出声音，也不能上传。", color = StitchDim, fontSize = 12.sp, modifier = Modifier.padding(top = 4.dp, bottom = 8.dp))
      Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        // The counts are fixed labels paired with each name and are not computed from the library.
        listOf("精品·训练" to 14, "精品·克隆" to 14, "经典·训练" to 18, "经典·克隆" to 18).forEach { (name, count) ->
          Column(Modifier.weight(1f).clip(RoundedCornerShape(10.dp)).background(if (group == name) StitchGold else StitchCard).clickable { group = name }.padding(vertical = 8.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            Text(name, color = if (group == name) StitchInk else StitchIvory, fontSize = 10.sp)
            Text("$count 款", color = if (group == name) StitchInk else StitchGold, fontSize = 10.sp)
          }
        }
      }
      // Pairs cards into rows. Three cards give one row of two and one row of one.
      shown.chunked(2).forEach { row ->
        Row(Modifier.padding(top = 8.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
          // Switching groups does not clear the voice, so the bottom bar can name a voice whose
          // card is not in the current list.
          row.forEach { card -> VoiceTile(card, voice == card.name) { voice = card.name; model.chooseVoice(card.name, true) } }
          // The spacer takes the empty second slot, so a lone card keeps half the width instead of
          // stretching across the row.
          if (row.size == 1) Spacer(Modifier.weight(1f))
        }
      }
      Spacer(Modifier.height(12.dp))
    }
    Row(Modifier.fillMaxWidth().background(StitchSheet).padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
      Column(Modifier.weight(1f)) {
        Text("$voice (复刻)", color = StitchIvory, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
        Text("1.0x · 设为主播后首页会显示这个名字", color = StitchDim, fontSize = 11.sp)
      }
      Icon(Icons.Outlined.Pause, null, tint = StitchInk, modifier = Modifier.size(40.dp).clip(CircleShape).background(StitchGold).padding(8.dp))
    }
  }
}

@Composable
private fun RowScope.VoiceTile(card: VoiceCard, active: Boolean, onClick: () -> Unit) {
  // Only the border colour shows selection. The weight needs the RowScope receiver, which is why
  // this is an extension on RowScope.
  Column(Modifier.weight(1f).clip(RoundedCornerShape(12.dp)).background(StitchCard).border(1.dp, if (active) StitchGold else StitchGlass, RoundedCornerShape(12.dp)).clickable(onClick = onClick).padding(10.dp)) {
    Text("${card.gender}  ${card.name} (复刻)", color = StitchIvory, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
    Text(card.line, color = StitchDim, fontSize = 11.sp, modifier = Modifier.padding(top = 4.dp))
    Text(if (active) "正在试听" else "点击试听", color = StitchGold, fontSize = 11.sp, modifier = Modifier.padding(top = 6.dp))
  }
}

/**
 * The back arrow is the only clickable part. The pill on the right only displays the subtitle.
 */
@Composable private fun SubHead(title: String, subtitle: String, onClick: () -> Unit) {
  Row(Modifier.fillMaxWidth().height(56.dp).padding(horizontal = 8.dp), verticalAlignment = Alignment.CenterVertically) {
    Icon(Icons.Outlined.ArrowBackIosNew, "返回", tint = StitchDim, modifier = Modifier.size(36.dp).clickable(onClick = onClick).padding(8.dp))
    Text(title, color = StitchIvory, fontSize = 16.sp, fontWeight = FontWeight.SemiBold, modifier = Modifier.weight(1f))
    // A 999.dp corner radius is larger than half the row's height, so Compose clamps it and the
    // shape becomes a full pill.
    Row(Modifier.clip(RoundedCornerShape(999.dp)).background(StitchContainer).padding(horizontal = 8.dp, vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
      Icon(Icons.Outlined.Bolt, null, tint = StitchGold, modifier = Modifier.size(12.dp))
      Text(subtitle, color = StitchGold, fontSize = 11.sp, modifier = Modifier.padding(start = 4.dp))
    }
  }
}
