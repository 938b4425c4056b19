/*
 * Renders a two-card form screen for composing a product live-sales script: six short prompt
 * fields and one longer editable script body, all held as local Compose state inside
 * ScriptWorkshopScreen. Each edit to a field is written back to its own state variable through
 * ScriptFormField, which keeps no state of its own. The first button hands the six current values
 * to onSubmit as one list. The second button hands the script body to onGenerate. Neither button
 * changes any state here, so new text can only reach the screen through what the caller does with
 * these callbacks.
 */
package com.pelvanex.ui.screens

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
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.pelvanex.R
import com.pelvanex.ui.theme.ThemeTokens

/**
 * AI 话术生成工坊
 */
@Composable
fun ScriptWorkshopScreen(
    onBack: () -> Unit = {},
    onSubmit: (List<String>) -> Unit = {},
    onGenerate: (String) -> Unit = {}
) {
    // Each value is wrapped in remember, so it survives recomposition but starts again from these
    // prefilled samples whenever the screen leaves the composition. These seven variables are the
    // only state the buttons read when clicked.
    var productName by remember { mutableStateOf("山序茶业特级陈香普洱熟茶") }
    var discount by remember { mutableStateOf("单饼268，两饼498，拍下送紫砂杯") }
    var selling by remember { mutableStateOf("勐海古树春茶原料，十年陈化仓储，糯香滑厚") }
    var service by remember { mutableStateOf("破损包退，支持开汤试饮一小泡不满意包退") }
    var shipping by remember { mutableStateOf("昆明现货直发，48小时内顺丰包邮") }
    var addon by remember { mutableStateOf("助播接包邮和发货，主播负责讲口感与陈化年份") }
    // This is the starting script body and the only value passed to onGenerate. Edits made in the
    // text box below replace it.
    var scriptContent by remember { mutableStateOf("各位茶友晚上好！今天给大家带来的这饼是来自我们山序茶业的特级陈香普洱熟茶。精选云南勐海核心产区的古树春茶作为底料，经传统竹筐熟茶渥堆发酵，汤色红浓透亮，入口糯香甘润无堆味。今晚官方特惠：单饼两百六十八，两饼立减仅需四百九十八，前五十单直接加赠原产地紫砂品茗杯一套...") }

    // statusBarsPadding comes after background, so the background still fills behind the status
    // bar while the content starts below it.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(ThemeTokens.background)
            .statusBarsPadding()
    ) {
        Row(
            modifier = Modifier.fillMaxWidth().height(48.dp).padding(horizontal = 16.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            IconButton(onClick = onBack, modifier = Modifier.size(36.dp)) {
                Icon(painter = painterResource(id = R.drawable.ic_back), contentDescription = "返回", tint = ThemeTokens.goldPrimary, modifier = Modifier.size(20.dp))
            }
            Spacer(Modifier.width(8.dp))
            Text("AI 话术生成工坊", color = ThemeTokens.textIvory, fontSize = 17.sp, fontWeight = FontWeight.Medium)
        }

        // weight(1f) gives this column all the height left under the 48 dp top bar, which gives
        // verticalScroll the bounded height it needs to scroll. The padding sits after
        // verticalScroll, so the 16 dp inset scrolls with the content instead of staying fixed.
        Column(
            modifier = Modifier
                .weight(1f)
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            // 表单输入窗口
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(ThemeTokens.surfaceCard, ThemeTokens.radiusDefault)
                    .border(1.dp, ThemeTokens.borderSubtle, ThemeTokens.radiusDefault)
                    .padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                Text("商品六要素提词录入 (最多2000字)", color = ThemeTokens.textIvory, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                
                // Each field gets its current value and a lambda that writes the edit back to the
                // matching variable. Typed text only appears because of that lambda, since
                // ScriptFormField shows just what it is given.
                ScriptFormField("1. 产品名", productName, { productName = it })
                ScriptFormField("2. 优惠价格机制", discount, { discount = it })
                ScriptFormField("3. 核心卖点与香气口感", selling, { selling = it })
                ScriptFormField("4. 售后服务保障", service, { service = it })
                ScriptFormField("5. 发货时效与仓储地", shipping, { shipping = it })
                ScriptFormField("6. 其他补充与角色分工", addon, { addon = it })

                Spacer(Modifier.height(4.dp))
                // The list is rebuilt from the current values on every click, in the fixed order
                // of the labels, so index 0 is the product name and index 5 is the extra notes. A
                // receiver that reads by position depends on this order. Empty fields are passed
                // as empty strings, not dropped.
                Button(
                    onClick = { onSubmit(listOf(productName, discount, selling, service, shipping, addon)) },
                    modifier = Modifier.fillMaxWidth().height(44.dp),
                    shape = ThemeTokens.radiusDefault,
                    colors = ButtonDefaults.buttonColors(containerColor = ThemeTokens.goldPrimary, contentColor = Color(0xFF0C0D11))
                ) {
                    Icon(painter = painterResource(id = R.drawable.ic_ai_smart), contentDescription = null, modifier = Modifier.size(16.dp), tint = Color(0xFF000000))
                    Spacer(Modifier.width(6.dp))
                    Text("组装六要素提词参数", fontSize = 14.sp, fontWeight = FontWeight.Bold)
                }
            }

            // 产出和剧本生成区
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(ThemeTokens.surfaceCard, ThemeTokens.radiusDefault)
                    .border(1.dp, ThemeTokens.goldBorder, ThemeTokens.radiusDefault)
                    .padding(16.dp),
                verticalArrangement = Arrangement.Top
            ) {
                // SpaceBetween keeps the title at the left edge and the status note at the right
                // edge, whatever the width.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text("AI 模型引擎生成脚本", color = ThemeTokens.goldPrimary, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                    Text("已就绪 · 可直接编辑", color = ThemeTokens.textMuted, fontSize = 11.sp)
                }

                Spacer(Modifier.height(10.dp))

                // 可手动编辑生成的话术文本
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(ThemeTokens.surfaceCardSubtle, ThemeTokens.radiusDefault)
                        .padding(12.dp)
                ) {
                    // No maxLines or height limit is set, so the box grows with the text, and a
                    // long script is read by scrolling the outer column.
                    BasicTextField(
                        value = scriptContent,
                        onValueChange = { scriptContent = it },
                        modifier = Modifier.fillMaxWidth(),
                        textStyle = TextStyle(
                            color = ThemeTokens.textIvory,
                            fontSize = 13.sp,
                            lineHeight = 20.sp
                        ),
                        cursorBrush = SolidColor(ThemeTokens.goldPrimary)
                    )
                }

                Spacer(Modifier.height(14.dp))
                // Sends whatever the text box holds at click time, including manual edits, and
                // none of the six field values.
                Button(
                    onClick = { onGenerate(scriptContent) },
                    modifier = Modifier.fillMaxWidth().height(42.dp),
                    shape = ThemeTokens.radiusDefault,
                    colors = ButtonDefaults.buttonColors(containerColor = ThemeTokens.goldPrimary, contentColor = Color(0xFF0C0D11))
                ) {
                    Text("生成规范化商品剧本大纲 (Outline)", fontSize = 13.sp, fontWeight = FontWeight.Bold)
                }
            }
        }
    }
}

/**
 * The caller owns the value and must write changes back through onValueChange. Otherwise typed
 * input is replaced by the old value on the next recomposition.
 */
@Composable
private fun ScriptFormField(label: String, value: String, onValueChange: (String) -> Unit) {
    Column(modifier = Modifier) {
        Text(label, color = ThemeTokens.textMuted, fontSize = 11.sp, modifier = Modifier.padding(bottom = 4.dp))
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .background(ThemeTokens.surfaceCardSubtle, ThemeTokens.radiusDefault)
                .border(1.dp, ThemeTokens.borderSubtle, ThemeTokens.radiusDefault)
                .padding(horizontal = 10.dp, vertical = 8.dp)
        ) {
            BasicTextField(
                value = value,
                onValueChange = onValueChange,
                modifier = Modifier.fillMaxWidth(),
                textStyle = TextStyle(
                    color = ThemeTokens.textIvory,
                    fontSize = 12.sp
                ),
                cursorBrush = SolidColor(ThemeTokens.goldPrimary)
            )
        }
    }
}
