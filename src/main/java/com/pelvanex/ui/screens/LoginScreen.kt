/*
 * Collects phone and password in state remembered by the composable and hands both to onLogin only
 * when the button is pressed. The register and forgot links only call their callbacks. LoginField
 * draws one labelled input: a caption, a bordered box, a hint while the value is empty, and a
 * BasicTextField driven entirely by its caller.
 */
package com.pelvanex.ui.screens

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
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.pelvanex.ui.theme.ThemeTokens

/**
 * 登录：手机号 + 密码。表单不做校验，原样交给 onLogin，由调用方（LocalGate）判定。
 */
@Composable
fun LoginScreen(
    onLogin: (phone: String, password: String) -> Unit = { _, _ -> },
    onRegister: () -> Unit = {},
    onForgot: () -> Unit = {},
) {
    // remember keeps the text across recompositions but not across activity recreation, since it
    // is not rememberSaveable.
    val phone = remember { mutableStateOf("") }
    val password = remember { mutableStateOf("") }

    // The whole form scrolls, so the links under the button can still be reached on short screens.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(ThemeTokens.background)
            .statusBarsPadding()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 24.dp),
    ) {
        Spacer(Modifier.height(64.dp))
        Text(
            text = "登录豌豆智播",
            color = ThemeTokens.textIvory,
            fontSize = 22.sp,
            fontWeight = FontWeight.Bold,
        )
        Text(
            text = "用注册时的手机号和密码登录",
            modifier = Modifier.padding(top = 4.dp),
            color = ThemeTokens.textMuted,
            fontSize = 13.sp,
        )

        Spacer(Modifier.height(32.dp))

        Column(verticalArrangement = Arrangement.spacedBy(16.dp)) {
            // An edit that would pass 11 characters is dropped whole, so pasting 12 characters
            // leaves the field unchanged. KeyboardType.Phone only suggests a keyboard and does not
            // filter characters.
            LoginField("手机号码", phone.value, { if (it.length <= 11) phone.value = it }, "请输入 11 位手机号", KeyboardType.Phone, VisualTransformation.None)
            // PasswordVisualTransformation masks only what is drawn; the plain value is what goes
            // to onLogin.
            LoginField("登录密码", password.value, { password.value = it }, "请输入密码", KeyboardType.Password, PasswordVisualTransformation())
        }

        Spacer(Modifier.height(28.dp))

        // The lambda reads the state at click time, so onLogin gets the latest input, even if
        // empty.
        Button(
            onClick = { onLogin(phone.value, password.value) },
            modifier = Modifier.fillMaxWidth().height(48.dp),
            shape = ThemeTokens.radiusDefault,
            colors = ButtonDefaults.buttonColors(
                containerColor = ThemeTokens.goldPrimary,
                contentColor = ThemeTokens.background,
            ),
            content = LoginScreenSlots.loginButtonContent,
        )

        Row(
            modifier = Modifier.fillMaxWidth().padding(top = 18.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
        ) {
            // SpaceBetween puts the register link at the start and the forgot link at the end.
            Text("注册新账号", color = ThemeTokens.goldPrimary, fontSize = 13.sp, modifier = Modifier.clickable(onClick = onRegister))
            Text("忘记密码", color = ThemeTokens.textMuted, fontSize = 13.sp, modifier = Modifier.clickable(onClick = onForgot))
        }
    }
}

/**
 * Holds no state: value and onValueChange come from the caller, so a change shows only after the
 * caller writes it back.
 */
@Composable
private fun LoginField(
    label: String,
    value: String,
    onValueChange: (String) -> Unit,
    hint: String,
    keyboardType: KeyboardType,
    visual: VisualTransformation,
) {
    Column {
        Text(label, color = ThemeTokens.textMuted, fontSize = 12.sp, modifier = Modifier.padding(bottom = 6.dp))
        // The fill and the border use the same shape, so the fill stays inside the rounded
        // corners. Padding comes last, so the text is inset inside the border.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(48.dp)
                .background(ThemeTokens.surfaceCard, ThemeTokens.radiusDefault)
                .border(1.dp, ThemeTokens.borderSubtle, ThemeTokens.radiusDefault)
                .padding(horizontal = 14.dp),
            contentAlignment = Alignment.CenterStart
        ) {
            // The hint sits under the field and goes away with the first character.
            if (value.isEmpty()) {
                // Drawn before the field in the same Box, so the field sits on top and typing
                // starts at the hint's position.
                Text(hint, color = ThemeTokens.textDim, fontSize = 14.sp)
            }
            // fillMaxWidth makes the whole row of the box tappable, and singleLine stops Enter
            // from adding a new line.
            BasicTextField(
                value = value,
                onValueChange = onValueChange,
                modifier = Modifier.fillMaxWidth(),
                textStyle = TextStyle(color = ThemeTokens.textIvory, fontSize = 14.sp),
                keyboardOptions = KeyboardOptions(keyboardType = keyboardType),
                singleLine = true,
                visualTransformation = visual,
                cursorBrush = SolidColor(ThemeTokens.goldPrimary),
            )
        }
    }
}
