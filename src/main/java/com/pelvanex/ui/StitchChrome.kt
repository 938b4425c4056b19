/*
 * Defines a dark colour palette with gold accents and the shared composables that screens build
 * from: a bottom navigation bar, a sub-page top bar, a gold button, a styled single-line text
 * field, a tappable card row and a one-line notice. None of the composables holds state. The
 * caller passes in every value, flag and click handler, and owns the text-field value and the
 * current route. For example, StitchBottomBar only reports the tapped Route through onOpen, and it
 * highlights whichever item equals the route it was given.
 */
package com.pelvanex.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material.icons.outlined.Home
import androidx.compose.material.icons.outlined.Person
import androidx.compose.material.icons.outlined.Sensors
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * StitchBase and StitchInk hold the same ARGB value. Base is used as a surface colour and Ink as
 * text drawn on gold.
 */
val StitchBase = Color(0xFF0C0D11)
val StitchIvory = Color(0xFFF3EFE6)
val StitchDim = Color(0xFF8C887F)
val StitchGold = Color(0xFFE6C27A)
val StitchCard = Color(0xFF13151B)
val StitchSheet = Color(0xFF161820)
val StitchElevated = Color(0xFF1A1C23)
/**
 * An alpha of 0x14 (about 8%) over white gives a faint translucent line. It serves as the hairline
 * border colour on the bar, field and cards.
 */
val StitchGlass = Color(0x14FFFFFF)
val StitchInk = Color(0xFF0C0D11)
val StitchError = Color(0xFFFFB4AB)
val StitchContainer = Color(0xFF1F1F24)
val StitchLive = Color(0xFFE5484D)

/** 底部导航（首页/直播/我的），选中项金色高亮。 */
@Composable
fun StitchBottomBar(route: Route, onOpen: (Route) -> Unit) {
    // The border is given no shape, so it draws a rectangle on all four edges. Because it comes
    // before padding, the 10.dp vertical padding sits inside the border.
    Row(
        modifier = Modifier.fillMaxWidth().background(StitchBase)
            .border(1.dp, StitchGlass).padding(vertical = 10.dp),
        horizontalArrangement = Arrangement.SpaceEvenly,
        verticalAlignment = Alignment.Top,
    ) {
        // Selection is decided by equality with route. Any route other than these three leaves all
        // items dim.
        BarItem("首页", Icons.Outlined.Home, route == Route.Home) { onOpen(Route.Home) }
        BarItem("直播", Icons.Outlined.Sensors, route == Route.Live) { onOpen(Route.Live) }
        BarItem("我的", Icons.Outlined.Person, route == Route.Me) { onOpen(Route.Me) }
    }
}

@Composable
private fun BarItem(label: String, icon: ImageVector, selected: Boolean, onClick: () -> Unit) {
    val tint = if (selected) StitchGold else StitchDim
    // clickable comes before padding, so the 22/6.dp padding is part of the touch target.
    Column(
        modifier = Modifier.clickable(onClick = onClick).padding(horizontal = 22.dp, vertical = 6.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Icon(icon, contentDescription = label, modifier = Modifier.size(22.dp), tint = tint)
        Text(label, color = tint, fontSize = 11.sp,
            fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Normal)
    }
}

/** 子页顶栏：左返回 + 居中标题（+可选右侧计数徽标）。 */
@Composable
fun StitchTop(title: String, badge: Int? = null, onBack: (() -> Unit)? = null) {
    Row(
        modifier = Modifier.fillMaxWidth().height(56.dp).padding(horizontal = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        // 左侧占位固定 40.dp，保证标题几何居中（左右对称）。
        Box(Modifier.width(40.dp), contentAlignment = Alignment.Center) {
            // The 40.dp box is kept even when onBack is null, so the title does not shift when
            // there is no back arrow.
            if (onBack != null) {
                Icon(
                    Icons.AutoMirrored.Outlined.ArrowBack, "返回",
                    modifier = Modifier.size(22.dp).clickable(onClick = onBack),
                    tint = StitchIvory,
                )
            }
        }
        // weight(1f) takes all width left after the two 40.dp side boxes. Because the sides are
        // equal, the title is centred in the bar.
        Box(Modifier.weight(1f), contentAlignment = Alignment.Center) {
            Text(title, color = StitchIvory, fontSize = 16.sp, fontWeight = FontWeight.Medium)
        }
        Box(Modifier.width(40.dp), contentAlignment = Alignment.Center) {
            // Only null hides the badge; a badge of 0 still shows "0".
            if (badge != null) Text("$badge", color = StitchGold, fontSize = 11.sp)
        }
    }
}

@Composable
fun GoldButton(text: String, onClick: () -> Unit) {
    // clip comes before background and clickable, so both the fill and the click ripple follow the
    // 12.dp rounded corners.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(52.dp)
            .clip(RoundedCornerShape(12.dp))
            .background(StitchGold)
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        Text(text, color = StitchInk, fontWeight = FontWeight.SemiBold, fontSize = 16.sp)
    }
}

@Composable
fun StitchField(
    value: String,
    onValue: (String) -> Unit,
    hint: String,
    password: Boolean = false,
    phone: Boolean = false,
) {
    val visual = if (password) PasswordVisualTransformation() else VisualTransformation.None
    BasicTextField(
        value = value,
        onValueChange = onValue,
        modifier = Modifier
            .fillMaxWidth()
            .height(52.dp)
            .clip(RoundedCornerShape(12.dp))
            .background(StitchSheet)
            .border(1.dp, StitchGlass, RoundedCornerShape(12.dp))
            .padding(horizontal = 14.dp, vertical = 16.dp),
        textStyle = TextStyle(color = StitchIvory, fontSize = 15.sp),
        keyboardOptions = KeyboardOptions(
            keyboardType = when {
                // The phone check comes first. With phone = true and password = true, the phone
                // keyboard is shown while the text is still masked.
                phone -> KeyboardType.Phone
                password -> KeyboardType.Password
                else -> KeyboardType.Text
            },
        ),
        singleLine = true,
        visualTransformation = visual,
        cursorBrush = SolidColor(StitchGold),
        decorationBox = { inner ->
            Box {
                // The hint is shown only while value is exactly empty; a single space hides it. It
                // is drawn in the same Box beneath the editable text.
                if (value.isEmpty()) {
                    Text(hint, color = StitchDim.copy(alpha = 0.7f), fontSize = 15.sp)
                }
                // inner() draws the editable text itself. Leaving it out would show only the hint.
                inner()
            }
        },
    )
}

@Composable
fun ToolRow(title: String, sub: String, onClick: () -> Unit) {
    // The top padding is applied before clip and background, so it becomes spacing outside the
    // card. The final 16.dp padding is inner spacing.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 8.dp)
            .clip(RoundedCornerShape(16.dp))
            .background(StitchCard)
            .border(1.dp, StitchGlass, RoundedCornerShape(16.dp))
            .clickable(onClick = onClick)
            .padding(16.dp),
    ) {
        Text(title, color = StitchIvory, fontWeight = FontWeight.SemiBold, fontSize = 15.sp)
        Text(sub, color = StitchDim, fontSize = 12.sp, modifier = Modifier.padding(top = 4.dp))
    }
}

@Composable
fun NoticeLine(text: String, dim: Boolean = false) {
    // Empty or whitespace-only text renders nothing, so callers can pass an empty message string
    // without checking it first.
    if (text.isBlank()) return
    // The default colour is the error colour; dim = true switches to the grey used for neutral
    // hints.
    Text(
        text,
        color = if (dim) StitchDim else StitchError,
        fontSize = 12.sp,
        modifier = Modifier.padding(top = 8.dp),
    )
}
