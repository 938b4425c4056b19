/*
 * Renders a sign-up form whose phone, code, password, confirmation and agreement values live in
 * local Compose state and leave the screen only through caller callbacks. Each text input is a
 * BasicTextField layered over a placeholder Text inside a bordered Box, and the placeholder is
 * drawn only while the value is empty. The caller drives the code step: onSendCode receives the
 * phone text, and when the caller later passes a six-character issuedCode back in, an effect
 * copies it into the code field and a hint line appears. The screen does no checking of its own;
 * the register button forwards all five values as they stand.
 */
package com.pelvanex.ui.screens

import androidx.compose.foundation.BorderStroke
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
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.pelvanex.ui.theme.ThemeTokens

/**
 * Every callback defaults to a no-op and issuedCode defaults to empty, so the screen can be called
 * with no arguments, and the autofill and hint then stay off.
 */
@Composable
fun RegisterScreen(
    issuedCode: String = "",
    onBack: () -> Unit = {},
    onSendCode: (String) -> Unit = {},
    onRegister: (
        phone: String,
        code: String,
        password: String,
        confirm: String,
        agreed: Boolean
    ) -> Unit = { _, _, _, _, _ -> },
    onUserAgreement: () -> Unit = {},
    onPrivacy: () -> Unit = {},
) {
    // Each field's state is held with remember, so typed text survives recomposition and starts
    // empty again only when this composable re-enters composition.
    val phone = remember { mutableStateOf("") }
    val code = remember { mutableStateOf("") }
    val password = remember { mutableStateOf("") }
    val confirmPassword = remember { mutableStateOf("") }
    // Agreement starts unchecked, so onRegister receives false unless the user taps the box.
    val agreed = remember { mutableStateOf(false) }

    // 传入的验证码为 6 位时自动填入验证码输入框
    LaunchedEffect(issuedCode) {
        // The effect is keyed on issuedCode, so it reruns only when the caller passes a different
        // value, and it then overwrites whatever was typed. A five-character value such as "12345"
        // fails the check and leaves the field as it is.
        if (issuedCode.length == 6) code.value = issuedCode
    }

    // Background comes before the system-bar paddings so the colour also fills behind the bars.
    // The scroll comes before the horizontal padding, so the 24dp inset stays in place while the
    // content scrolls.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(ThemeTokens.background)
            .statusBarsPadding()
            .navigationBarsPadding()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 24.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Fixed 48dp header row: the back button, a gap, then the title, vertically centred.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(48.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
        ) {
            // A tap calls onBack directly. The 36dp size sits inside the 48dp row.
            IconButton(onClick = onBack, modifier = Modifier.size(36.dp)) {}
            Spacer(Modifier.width(8.dp))
            Text(
                text = "新用户注册",
                color = ThemeTokens.textIvory,
                fontSize = 17.sp,
                fontWeight = FontWeight.Medium,
            )
        }

        Spacer(Modifier.height(24.dp))

        Text(
            text = "加入豌豆智播",
            color = ThemeTokens.textIvory,
            fontSize = 22.sp,
            fontWeight = FontWeight.Bold,
        )
        Text(
            text = "开启智能直播播控与算力工作台",
            modifier = Modifier.padding(top = 4.dp),
            color = ThemeTokens.textMuted,
            fontSize = 13.sp,
        )

        Spacer(Modifier.height(32.dp))

        // spacedBy puts 16dp between the four label-and-field groups without separate spacers.
        Column(verticalArrangement = Arrangement.spacedBy(16.dp)) {
            Column {
                Text("手机号码", color = ThemeTokens.textMuted, fontSize = 12.sp, modifier = Modifier.padding(bottom = 6.dp))
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(48.dp)
                        .background(ThemeTokens.surfaceCard, ThemeTokens.radiusDefault)
                        .border(1.dp, ThemeTokens.borderSubtle, ThemeTokens.radiusDefault)
                        .padding(horizontal = 14.dp),
                    contentAlignment = Alignment.CenterStart
                ) {
                    // The placeholder and the text field share the Box's CenterStart alignment, so
                    // the hint sits exactly where typed text will begin and vanishes at the first
                    // character.
                    if (phone.value.isEmpty()) {
                        Text("请输入 11 位手机号", color = ThemeTokens.textDim, fontSize = 14.sp)
                    }
                    BasicTextField(
                        value = phone.value,
                        onValueChange = { if (it.length <= 11) phone.value = it },
                        modifier = Modifier.fillMaxWidth(),
                        textStyle = TextStyle(color = ThemeTokens.textIvory, fontSize = 14.sp),
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
                        singleLine = true,
                        cursorBrush = SolidColor(ThemeTokens.goldPrimary),
                    )
                }
            }

            Column {
                Text("短信验证码", color = ThemeTokens.textMuted, fontSize = 12.sp, modifier = Modifier.padding(bottom = 6.dp))
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    // weight(1f) gives the code field whatever width is left after the send button
                    // and the 8dp gap.
                    Box(
                        modifier = Modifier
                            .weight(1f)
                            .height(48.dp)
                            .background(ThemeTokens.surfaceCard, ThemeTokens.radiusDefault)
                            .border(1.dp, ThemeTokens.borderSubtle, ThemeTokens.radiusDefault)
                            .padding(horizontal = 14.dp),
                        contentAlignment = Alignment.CenterStart
                    ) {
                        if (code.value.isEmpty()) {
                            Text("6位数字", color = ThemeTokens.textDim, fontSize = 14.sp)
                        }
                        BasicTextField(
                            value = code.value,
                            onValueChange = { if (it.length <= 6) code.value = it },
                            modifier = Modifier.fillMaxWidth(),
                            textStyle = TextStyle(color = ThemeTokens.textIvory, fontSize = 14.sp),
                            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                            singleLine = true,
                            cursorBrush = SolidColor(ThemeTokens.goldPrimary),
                        )
                    }
                    // Passes the phone text exactly as typed, even if empty or shorter than 11.
                    // Any code that results comes back only through the issuedCode parameter.
                    Button(
                        onClick = { onSendCode(phone.value) },
                        modifier = Modifier.height(48.dp),
                        shape = ThemeTokens.radiusDefault,
                        colors = ButtonDefaults.buttonColors(
                            containerColor = ThemeTokens.surfaceCardSubtle,
                            contentColor = ThemeTokens.goldPrimary,
                        ),
                        border = BorderStroke(1.dp, ThemeTokens.goldBorder),
                    ) {}
                }
                // The condition reads issuedCode, not the field, so the hint stays visible even
                // after the user edits or clears the code field.
                if (issuedCode.length == 6) {
                    Text(
                        text = "本机不发短信，验证码 $issuedCode 已填入",
                        modifier = Modifier.padding(top = 6.dp),
                        color = ThemeTokens.goldPrimary,
                        fontSize = 12.sp,
                    )
                }
            }

            Column {
                Text("设置密码 (至少8位，包含字母和数字)", color = ThemeTokens.textMuted, fontSize = 12.sp, modifier = Modifier.padding(bottom = 6.dp))
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(48.dp)
                        .background(ThemeTokens.surfaceCard, ThemeTokens.radiusDefault)
                        .border(1.dp, ThemeTokens.borderSubtle, ThemeTokens.radiusDefault)
                        .padding(horizontal = 14.dp),
                    contentAlignment = Alignment.CenterStart
                ) {
                    if (password.value.isEmpty()) {
                        Text("请输入登录密码", color = ThemeTokens.textDim, fontSize = 14.sp)
                    }
                    // No length limit here. PasswordVisualTransformation masks only the display;
                    // the state and the value given to onRegister hold the plain text.
                    BasicTextField(
                        value = password.value,
                        onValueChange = { password.value = it },
                        modifier = Modifier.fillMaxWidth(),
                        textStyle = TextStyle(color = ThemeTokens.textIvory, fontSize = 14.sp),
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
                        singleLine = true,
                        visualTransformation = PasswordVisualTransformation(),
                        cursorBrush = SolidColor(ThemeTokens.goldPrimary),
                    )
                }
            }

            Column {
                Text("确认密码", color = ThemeTokens.textMuted, fontSize = 12.sp, modifier = Modifier.padding(bottom = 6.dp))
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(48.dp)
                        .background(ThemeTokens.surfaceCard, ThemeTokens.radiusDefault)
                        .border(1.dp, ThemeTokens.borderSubtle, ThemeTokens.radiusDefault)
                        .padding(horizontal = 14.dp),
                    contentAlignment = Alignment.CenterStart
                ) {
                    if (confirmPassword.value.isEmpty()) {
                        Text("请再次输入密码", color = ThemeTokens.textDim, fontSize = 14.sp)
                    }
                    // The confirmation is kept as its own state. Comparing it with the password is
                    // left to whoever handles onRegister.
                    BasicTextField(
                        value = confirmPassword.value,
                        onValueChange = { confirmPassword.value = it },
                        modifier = Modifier.fillMaxWidth(),
                        textStyle = TextStyle(color = ThemeTokens.textIvory, fontSize = 14.sp),
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
                        singleLine = true,
                        visualTransformation = PasswordVisualTransformation(),
                        cursorBrush = SolidColor(ThemeTokens.goldPrimary),
                    )
                }
            }
        }

        Spacer(Modifier.height(20.dp))

        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // A hand-built checkbox: a tap anywhere on the 20dp box flips agreed, and fill and
            // border both switch to goldPrimary while it is checked.
            Box(
                modifier = Modifier
                    .size(20.dp)
                    .background(
                        if (agreed.value) ThemeTokens.goldPrimary else ThemeTokens.surfaceCard,
                        ThemeTokens.radiusSmall
                    )
                    .border(
                        1.dp,
                        if (agreed.value) ThemeTokens.goldPrimary else ThemeTokens.textDim,
                        ThemeTokens.radiusSmall
                    )
                    .clickable { agreed.value = !agreed.value },
                contentAlignment = Alignment.Center
            ) {
                // The check icon is composed only in the checked state, so the unchecked box is
                // empty.
                if (agreed.value) {
                    Icon(
                        Icons.Default.Check,
                        contentDescription = "已勾选",
                        modifier = Modifier.size(14.dp),
                        tint = Color(0xFF0C0D11)
                    )
                }
            }
            Spacer(Modifier.width(8.dp))
            Text("已阅读并同意 ", color = ThemeTokens.textMuted, fontSize = 12.sp)
            // Each link text has its own click target. Tapping a link opens it through the
            // callback but does not change agreed.
            Text("《用户协议》", color = ThemeTokens.goldPrimary, fontSize = 12.sp, modifier = Modifier.clickable(onClick = onUserAgreement))
            Text(" 与 ", color = ThemeTokens.textMuted, fontSize = 12.sp)
            Text("《隐私政策》", color = ThemeTokens.goldPrimary, fontSize = 12.sp, modifier = Modifier.clickable(onClick = onPrivacy))
        }

        Spacer(Modifier.height(32.dp))

        // Reads all five states at tap time, so it always sends the latest values, including
        // agreed == false or mismatched passwords.
        Button(
            onClick = {
                onRegister(
                    phone.value,
                    code.value,
                    password.value,
                    confirmPassword.value,
                    agreed.value
                )
            },
            modifier = Modifier
                .fillMaxWidth()
                .height(48.dp),
            shape = ThemeTokens.radiusDefault,
            colors = ButtonDefaults.buttonColors(
                containerColor = ThemeTokens.goldPrimary,
                contentColor = Color(0xFF0C0D11),
            ),
        ) {}

        // The bottom spacer keeps a 24dp gap below the button once the column is scrolled to its
        // end.
        Spacer(Modifier.height(24.dp))
    }
}
