/*
 * Shows the receipt screen after a card code is redeemed, reading every value from GateViewModel
 * on each recomposition and writing nothing back to it. The layout is one scrolling column: a top
 * bar, a headline block, then two bordered cards, one with the added and total points and one with
 * the code and masked account. The top bar's back action and the bottom button both call
 * model.open(Route.Me), so leaving the screen always leads to the same route. The fields read are
 * lastAdded, points and lastCode, plus the mask() call.
 */
package com.pelvanex.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun CardScreen(model: GateViewModel) {
    // 卡密核销凭据页
    Column(
        Modifier
            .fillMaxSize()
            .background(StitchBase)
            .verticalScroll(rememberScrollState())
    ) {
        StitchTop("卡密核销凭据", onBack = { model.open(Route.Me) })
        Column(Modifier.padding(horizontal = 16.dp)) {
            Text("已承兑", color = StitchGold, fontSize = 12.sp)
            Text(
                "卡密核销成功",
                modifier = Modifier.padding(top = 6.dp),
                color = StitchIvory,
                fontSize = 22.sp,
                fontWeight = FontWeight.SemiBold
            )
            Text(
                "算力已经加在这台设备。没有上链，也没有另发权益。",
                modifier = Modifier.padding(top = 6.dp),
                color = StitchDim,
                fontSize = 13.sp
            )

            // Modifier order matters here: clip comes before background so the fill is rounded,
            // the border reuses the same shape, and the last padding insets the text inside the
            // border.
            Column(
                Modifier
                    .fillMaxWidth()
                    .padding(top = 16.dp)
                    .clip(RoundedCornerShape(16.dp))
                    .background(StitchCard)
                    .border(1.dp, StitchGlass, RoundedCornerShape(16.dp))
                    .padding(16.dp)
            ) {
                Text("入账算力", color = StitchDim, fontSize = 12.sp)
                Text(
                    "+${model.lastAdded} 点", color = StitchGold, fontSize = 28.sp,
                    fontWeight = FontWeight.SemiBold
                )
                Text(
                    "当前总可用  ${model.points} 点",
                    modifier = Modifier.padding(top = 8.dp), color = StitchIvory, fontSize = 14.sp
                )
                Text("即刻生效", modifier = Modifier.padding(top = 4.dp), color = StitchDim, fontSize = 12.sp)
            }

            Column(
                Modifier
                    .fillMaxWidth()
                    .padding(top = 12.dp)
                    .clip(RoundedCornerShape(16.dp))
                    .background(StitchCard)
                    .border(1.dp, StitchGlass, RoundedCornerShape(16.dp))
                    .padding(16.dp)
            ) {
                Text("卡密", color = StitchDim, fontSize = 12.sp)
                // A blank lastCode, whether empty or whitespace only, shows a fixed placeholder
                // instead of an empty line.
                Text(
                    if (model.lastCode.isBlank()) "还没有核销" else model.lastCode,
                    modifier = Modifier.padding(top = 4.dp), color = StitchIvory, fontSize = 16.sp,
                    fontWeight = FontWeight.SemiBold
                )
                Text(
                    "兑换账号  ${model.mask()}",
                    modifier = Modifier.padding(top = 8.dp), color = StitchDim, fontSize = 13.sp
                )
            }

            // The spacers above and below give the button 16dp of room, and the lower one keeps it
            // off the end of the scroll area.
            Spacer(Modifier.height(16.dp))
            GoldButton("返回个人中心"){ model.open(Route.Me) }
            Spacer(Modifier.height(16.dp))
        }
    }
}
