/*
 * Builds a screen that collects six product prompt fields and shows an editable script draft, all
 * held as local Compose state seeded with sample text. Each field edit writes back into its own
 * MutableState through the stateless FormField helper, which recomposes the field reading it. The
 * screen reaches its caller only through three callbacks: onBack from the header icon, onPreview
 * from the form card, and onGenerate, which receives the script text at the moment of the click. A
 * fixed header sits above a weighted scroll region holding the two cards.
 */
package com.pelvanex.ui.feidie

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
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * All three callbacks default to no-ops, so a caller can show the screen without wiring
 * navigation. Text state lives inside this function, so the caller can neither prefill nor read
 * the six fields; the only value leaving the screen is the string passed to onGenerate.
 */
@Composable
fun ScriptWorkshopScreen(
    onBack: () -> Unit = {},
    onPreview: () -> Unit = {},
    onGenerate: (String) -> Unit = {}
) {
    // Each remember block creates its MutableState once, so edits survive recomposition; remember
    // is not saveable, so they reset to these defaults if the host activity is recreated, while
    // rememberScrollState does restore the scroll position.
    val productName = remember { mutableStateOf("山序茶业特级陈香普洱熟茶") }
    val priceOffer = remember { mutableStateOf("单饼268，两饼498，拍下送紫砂杯") }
    val sellingPoints = remember { mutableStateOf("勐海古树春茶原料，十年陈化仓储，糯香滑厚") }
    val afterSales = remember { mutableStateOf("破损包退，支持开汤试饮一小泡不满意包退") }
    val shipping = remember { mutableStateOf("昆明现货直发，48小时内顺丰包邮") }
    val extras = remember { mutableStateOf("助播接包邮和发货，主播负责讲口感与陈化年份") }
    // The script draft is independent of the six fields: editing a field never rewrites this text,
    // and only typing in the script box changes it.
    val scriptText = remember {
        mutableStateOf(
            "各位茶友晚上好！今天给大家带来的这饼是来自我们山序茶业的特级陈香普洱熟茶。" +
                    "精选云南勐海核心产区的古树春茶作为底料，经传统竹筐熟茶渥堆发酵，汤色红浓透亮，" +
                    "入口糯香甘润无堆味。今晚官方特惠：单饼两百六十八，两饼立减仅需四百九十八，" +
                    "前五十单直接加赠原产地紫砂品茗杯一套..."
        )
    }

    // background comes before statusBarsPadding, so the backdrop color runs under the status bar
    // while children start below it. The inner scroll Column takes weight(1f), getting the height
    // left after the 48dp header; with 800dp available it gets 752dp, so the header stays put and
    // only the cards scroll. Its padding follows verticalScroll, so the 16dp inset scrolls with
    // the content.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(FeidieThemeTokens.background)
            .statusBarsPadding(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // ==================== 顶部导航 ====================
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(48.dp)
                .padding(horizontal = 16.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Taps go straight to onBack.
            IconButton(
                onClick = onBack,
                modifier = Modifier.size(36.dp),
                content = {}
            )
            Spacer(Modifier.width(8.dp))
            Text(
                text = "AI 话术生成工坊",
                color = FeidieThemeTokens.textIvory,
                fontSize = 17.sp,
                fontWeight = FontWeight.Medium
            )
        }

        // ==================== 滚动内容区 ====================
        Column(
            modifier = Modifier
                .weight(1f)
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // ==================== 商品六要素录入区 ====================
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(FeidieThemeTokens.surfaceCard, FeidieThemeTokens.radiusDefault)
                    .border(1.dp, FeidieThemeTokens.borderSubtle, FeidieThemeTokens.radiusDefault)
                    .padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = "商品六要素提词录入 (最多2000字)",
                    color = FeidieThemeTokens.textIvory,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold
                )

                // FormField shows the value passed in and reports each keystroke through
                // onValueChange, which stores it here; the next recomposition feeds the new value
                // back. Without the assignment the field would look frozen, since BasicTextField
                // displays only what value holds.
                FormField(
                    label = "1. 产品名",
                    value = productName.value,
                    onValueChange = { productName.value = it }
                )

                FormField(
                    label = "2. 优惠价格机制",
                    value = priceOffer.value,
                    onValueChange = { priceOffer.value = it }
                )

                FormField(
                    label = "3. 核心卖点与香气口感",
                    value = sellingPoints.value,
                    onValueChange = { sellingPoints.value = it }
                )

                FormField(
                    label = "4. 售后服务保障",
                    value = afterSales.value,
                    onValueChange = { afterSales.value = it }
                )

                FormField(
                    label = "5. 发货时效与仓储地",
                    value = shipping.value,
                    onValueChange = { shipping.value = it }
                )

                FormField(
                    label = "6. 其他补充与角色分工",
                    value = extras.value,
                    onValueChange = { extras.value = it }
                )

                // The card already spaces children 12dp apart, so this spacer widens the gap
                // before the button: 12 + 4 + 12 gives 28dp between the last field and the preview
                // button.
                Spacer(
                    Modifier.height(4.dp)
                )

                // onPreview takes no arguments, so its handler gets none of the six field values
                // held here.
                Button(
                    onClick = onPreview,
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(44.dp),
                    shape = FeidieThemeTokens.radiusDefault,
                    colors = ButtonDefaults.buttonColors(
                        containerColor = FeidieThemeTokens.goldPrimary,
                        contentColor = Color(0xFF0C0D11)
                    ),
                    content = {}
                )
            }

            // ==================== AI 生成脚本卡片区 ====================
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(FeidieThemeTokens.surfaceCard, FeidieThemeTokens.radiusDefault)
                    .border(1.dp, FeidieThemeTokens.goldBorder, FeidieThemeTokens.radiusDefault)
                    .padding(16.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // SpaceBetween pushes the title to the left edge and the status note to the right
                // edge of the full-width row.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        text = "AI 模型引擎生成脚本",
                        color = FeidieThemeTokens.goldPrimary,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Bold
                    )
                    Text(
                        text = "已就绪 · 可直接编辑",
                        color = FeidieThemeTokens.textMuted,
                        fontSize = 11.sp
                    )
                }

                Spacer(
                    Modifier.height(10.dp)
                )

                // 可编辑文本框
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(FeidieThemeTokens.surfaceCardSubtle, FeidieThemeTokens.radiusDefault)
                        .padding(12.dp),
                    contentAlignment = Alignment.TopStart
                ) {
                    // BasicTextField is multi-line by default and grows with its text instead of
                    // scrolling itself, so a long script lengthens the card and the outer column
                    // does the scrolling. The generate button reads scriptText.value inside its
                    // click lambda, so it sends the text as it stands at tap time.
                    BasicTextField(
                        value = scriptText.value,
                        onValueChange = { scriptText.value = it },
                        modifier = Modifier.fillMaxWidth(),
                        textStyle = TextStyle(
                            color = FeidieThemeTokens.textIvory,
                            fontSize = 13.sp,
                            lineHeight = 20.sp
                        ),
                        cursorBrush = SolidColor(FeidieThemeTokens.goldPrimary)
                    )
                }

                // This card uses Arrangement.Top with no spacing, so explicit spacers like this
                // one set every gap between its children.
                Spacer(
                    Modifier.height(14.dp)
                )

                // 将当前脚本文本交给 onGenerate
                Button(
                    onClick = { onGenerate(scriptText.value) },
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(42.dp),
                    shape = FeidieThemeTokens.radiusDefault,
                    colors = ButtonDefaults.buttonColors(
                        containerColor = FeidieThemeTokens.goldPrimary,
                        contentColor = Color(0xFF0C0D11)
                    ),
                    content = {}
                )
            }
        }
    }
}

// ==================== 表单输入项 ====================
@Composable
private fun FormField(
    label: String,
    value: String,
    onValueChange: (String) -> Unit
) {
    // Renders one labeled input: a muted caption above a bordered box holding the text field. The
    // caller owns the text; this function keeps no state.
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = label,
            modifier = Modifier.padding(bottom = 4.dp),
            color = FeidieThemeTokens.textMuted,
            fontSize = 11.sp
        )
        // BasicTextField draws no background, border or padding, so this Box supplies them; the
        // order background, border, padding keeps the 10dp by 8dp inset inside the border.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .background(FeidieThemeTokens.surfaceCardSubtle, FeidieThemeTokens.radiusDefault)
                .border(1.dp, FeidieThemeTokens.borderSubtle, FeidieThemeTokens.radiusDefault)
                .padding(horizontal = 10.dp, vertical = 8.dp),
            contentAlignment = Alignment.TopStart
        ) {
            // singleLine stays at its default, so long entries wrap and the box grows taller.
            BasicTextField(
                value = value,
                onValueChange = onValueChange,
                modifier = Modifier.fillMaxWidth(),
                textStyle = TextStyle(color = FeidieThemeTokens.textIvory, fontSize = 12.sp),
                cursorBrush = SolidColor(FeidieThemeTokens.goldPrimary)
            )
        }
    }
}
