/*
 * Builds one scrolling screen for editing six script fields held by a GateViewModel and acting on
 * them. Each field's text is read from model.scripts by position and written back through
 * model.editScript, so the order of the labels and the order of the list must match. The buttons
 * pass the work to the model: going home, generating spoken lines into model.spoken and writing to
 * the room. Copying happens here and is reported through the model's notice and noticeOk fields,
 * which the notice line at the bottom then shows.
 */
package com.pelvanex.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ArrowBackIosNew
import androidx.compose.material.icons.outlined.AutoAwesome
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Six headings, one per field. A heading's position is also its index into model.scripts, so
 * model.scripts needs at least six entries or the field loop below throws
 * IndexOutOfBoundsException.
 */
private val labels = listOf(
    "1. 产品名与规格",
    "2. 优惠活动与到手价格",
    "3. 核心卖点与感官描述",
    "4. 售后信任背书",
    "5. 发货仓储时效",
    "6. 其他专业补充",
)

@Composable
fun ScriptScreen(model: GateViewModel) {
    // verticalScroll is on the outer column, so the header scrolls away with the content instead
    // of staying pinned.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(StitchBase)
            .verticalScroll(rememberScrollState()),
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(56.dp)
                .padding(horizontal = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // clickable comes after size and before padding, so the touch area is the full 36dp
            // square while the icon is drawn 8dp inside it.
            Icon(
                imageVector = Icons.Outlined.ArrowBackIosNew,
                contentDescription = "返回",
                modifier = Modifier
                    .size(36.dp)
                    .clickable { model.open(Route.Home) }
                    .padding(8.dp),
                tint = StitchDim,
            )
            // weight(1f) gives the title all the leftover width, which pushes the badge to the
            // right edge.
            Text(
                text = "AI 话术生成工坊",
                modifier = Modifier.weight(1f),
                color = StitchIvory,
                fontSize = 16.sp,
                fontWeight = FontWeight.SemiBold,
            )
            // clip runs before background so the fill takes the rounded shape. A 999dp radius is
            // more than half the badge height, so the badge becomes a pill.
            Text(
                text = "专业工作台",
                modifier = Modifier
                    .clip(RoundedCornerShape(999.dp))
                    .background(StitchContainer)
                    .padding(horizontal = 8.dp, vertical = 4.dp),
                color = StitchGold,
                fontSize = 11.sp,
            )
        }

        // The horizontal padding and 8dp spacing apply to every block below, including the
        // generated cards and the notice line.
        Column(modifier = Modifier.padding(horizontal = 16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    text = "配置核心商品要素 · 由微调垂直模型重构4阶段促单口播脚本",
                    modifier = Modifier.weight(1f),
                    color = StitchDim,
                    fontSize = 11.sp,
                )
                // Counts characters across all fields, not words. Fields "abc" and "de" with four
                // empty fields show 5.
                Text(
                    text = "${model.scripts.sumOf { it.length }} 字",
                    color = StitchGold,
                    fontSize = 11.sp,
                )
            }

            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(12.dp))
                    .background(StitchCard)
                    .border(1.dp, StitchGlass, RoundedCornerShape(12.dp))
                    .padding(12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Column(modifier = Modifier.weight(1f)) {
                    // firstOrNull().orEmpty() handles an empty list, and ifBlank also shows the
                    // placeholder when the first field holds only spaces.
                    Text(
                        text = model.scripts.firstOrNull().orEmpty().ifBlank { "还没写产品名" },
                        color = StitchIvory,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.SemiBold,
                    )
                    Text(text = "六格里的第一格", color = StitchDim, fontSize = 11.sp)
                }
                // Fixed text that reads nothing from the model.
                Text(
                    text = "¥268",
                    color = StitchGold,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.SemiBold,
                )
            }

            Text(
                text = "商品六要素结构录入",
                modifier = Modifier.padding(top = 4.dp),
                color = StitchIvory,
                fontSize = 13.sp,
                fontWeight = FontWeight.SemiBold,
            )

            // Each field edits in place through editScript with its own index, so an edit to field
            // 2 changes only model.scripts[2].
            labels.forEachIndexed { index, label ->
                Column(modifier = Modifier.fillMaxWidth()) {
                    Text(text = label, color = StitchDim, fontSize = 11.sp)
                    Spacer(Modifier.height(4.dp))
                    StitchField(
                        model.scripts[index],
                        { model.editScript(index, it) },
                        "写这一格",
                    )
                }
            }

            // Only calls model.buildSpoken. Its result appears through model.spoken in the block
            // below once that list is not empty.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(44.dp)
                    .clip(RoundedCornerShape(12.dp))
                    .background(StitchGold)
                    .clickable { model.buildSpoken() },
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Icon(
                    Icons.Outlined.AutoAwesome,
                    null,
                    modifier = Modifier.size(16.dp),
                    tint = StitchInk,
                )
                Text(
                    text = "开始生成口播话术",
                    modifier = Modifier.padding(start = 6.dp),
                    color = StitchInk,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.SemiBold,
                )
            }

            // 口播包输出
            if (model.spoken.isNotEmpty()) {
                // Shows one card per string in model.spoken, in list order.
                model.spoken.forEach {
                    Text(
                        text = it,
                        modifier = Modifier
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(12.dp))
                            .background(StitchCard)
                            .padding(12.dp),
                        color = StitchIvory,
                        fontSize = 13.sp,
                    )
                }
            }

            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // A CompositionLocal can only be read during composition, so the clipboard is
                // captured here and the click lambda uses the captured reference.
                val clipboard = LocalClipboardManager.current
                Text(
                    text = "复制全部",
                    modifier = Modifier
                        .weight(1f)
                        .clip(RoundedCornerShape(10.dp))
                        .background(StitchContainer)
                        .clickable {
                            // Fields are joined with single newlines and blank fields are kept.
                            // Six fields always give five line breaks, with empty lines where
                            // fields are empty.
                            clipboard.setText(AnnotatedString(model.scripts.joinToString("\n")))
                            // The success flag is set together with the message, and it is passed
                            // as NoticeLine's second argument at the bottom of the screen.
                            model.noticeOk = true
                            model.notice = "六格已经复制"
                        }
                        .padding(vertical = 12.dp),
                    color = StitchIvory,
                    fontSize = 13.sp,
                    textAlign = TextAlign.Center,
                )
                // The write is done in model.writeScriptToRoom. This screen sets no notice of its
                // own for it.
                Text(
                    text = "写入当前直播间",
                    modifier = Modifier
                        .weight(1f)
                        .clip(RoundedCornerShape(10.dp))
                        .background(StitchGold)
                        .clickable { model.writeScriptToRoom() }
                        .padding(vertical = 12.dp),
                    color = StitchInk,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.SemiBold,
                    textAlign = TextAlign.Center,
                )
            }

            // The notice line appears only for a message that is not blank, so setting
            // model.notice to empty or whitespace hides it.
            if (model.notice.isNotBlank()) NoticeLine(model.notice, model.noticeOk)
            // Leaves space below the last item when the page is scrolled to the end.
            Spacer(Modifier.height(16.dp))
        }
    }
}
