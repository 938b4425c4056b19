/*
 * A registration form built with Jetpack Compose that keeps phone, code, password, confirmation
 * and consent in local state and reports them only through callbacks. Each keystroke updates the
 * state holders. The send-code and register buttons call the caller's handlers with the values
 * current at the moment of the click. A filledCode argument from outside can overwrite the code
 * field whenever it changes to a non-blank value. The screen does not validate, submit or navigate
 * by itself; every decision about the entered data is left to the callbacks.
 */
package com.pelvanex.ui.feidie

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
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * 注册屏：收集手机号、验证码与密码，并勾选同意《用户协议》《隐私政策》。
 * filledCode 非空白时自动填入验证码。
 */
@Composable
fun RegisterScreen(
    filledCode: String = "",
    onBack: () -> Unit = {},
    onSendCode: (String) -> Unit = {},
    onRegister: (
        phone: String,
        code: String,
        password: String,
        confirmPassword: String,
        agreed: Boolean
    ) -> Unit = { _, _, _, _, _ -> },
    onUserAgreement: () -> Unit = {},
    onPrivacy: () -> Unit = {}
) {
    // Each field lives in a remember-backed MutableState, so it survives recomposition. It does
    // not survive recreation of the composition, such as after the activity is rebuilt, because
    // remember is used rather than rememberSaveable.
    var phone by remember { mutableStateOf("") }
    var code by remember { mutableStateOf("") }

    // 验证码自动填入
    LaunchedEffect(filledCode) {
        // The effect restarts only when filledCode changes, so passing the same code again does
        // not overwrite later manual edits. A blank value, including the default empty argument,
        // leaves the field untouched.
        if (filledCode.isNotBlank()) {
            // This value is written directly to the state and does not go through the field's
            // onValueChange, so the 6-character limit on typing does not apply to it.
            code = filledCode
        }
    }

    var password by remember { mutableStateOf("") }
    var confirmPassword by remember { mutableStateOf("") }
    // Starts unticked on each new composition and changes only through the checkbox's click toggle
    // further down.
    var agreed by remember { mutableStateOf(false) }

    // The inner lambda reads phone through its delegated state when it is invoked, so a click
    // sends the phone number current at that moment even though the lambda is cached. Because
    // remember is keyed only on the callback, a new lambda is built only when the caller passes a
    // different onSendCode.
    val onSendClick = remember(onSendCode) { { onSendCode(phone) } }
    // Same pattern: all five values are read at click time and passed unchanged, including agreed.
    // Checking consent and matching the two passwords are therefore up to the onRegister
    // implementation.
    val onRegisterClick = remember(onRegister) { { onRegister(phone, code, password, confirmPassword, agreed) } }
    // Wrapping the plain callbacks keeps one lambda instance across recompositions until the
    // caller supplies a different function.
    val onAgreementClick = remember(onUserAgreement) { { onUserAgreement() } }
    val onPrivacyClick = remember(onPrivacy) { { onPrivacy() } }

    // Background is applied before the system bar padding, so the color also fills behind the
    // status and navigation bars. verticalScroll comes last, so only the content inside the insets
    // scrolls, which keeps the form reachable on short screens or with the keyboard open.
    Column(
        Modifier
            .fillMaxSize()
            .background(FeidieThemeTokens.background)
            .statusBarsPadding()
            .navigationBarsPadding()
            .verticalScroll(rememberScrollState()),
        horizontalAlignment = Alignment.Start
    ) {
        // Top bar
        Row(
            Modifier
                .fillMaxWidth()
                .height(56.dp)
                .padding(horizontal = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            // The 40dp back-button slot on the left is matched by the 40dp Spacer on the right.
            // This centers the weighted title on the whole row rather than on the space after the
            // button.
            Box(
                modifier = Modifier.width(40.dp),
                contentAlignment = Alignment.Center
            ) {
                IconButton(
                    onClick = onBack,
                    modifier = Modifier.size(36.dp)
                ) {
                    // The back arrow is a text character rather than an Icon. The IconButton
                    // around it gives the 36dp touch target and passes taps straight to onBack.
                    Text("‹", color = FeidieThemeTokens.textIvory, fontSize = 22.sp)
                }
            }
            // weight(1f) gives the title all the width left after the two 40dp side slots, and
            // TextAlign.Center centers the text inside that width.
            Text(
                text = "新用户注册",
                color = FeidieThemeTokens.textIvory,
                fontSize = 16.sp,
                fontWeight = FontWeight.Medium,
                modifier = Modifier.weight(1f),
                textAlign = TextAlign.Center
            )
            // 右侧占位，视觉居中
            Spacer(Modifier.width(40.dp))
        }

        // Title group
        Text(
            text = "注册豌豆智播账号",
            color = FeidieThemeTokens.textIvory,
            fontSize = 24.sp,
            fontWeight = FontWeight.SemiBold,
            textAlign = TextAlign.Center,
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 16.dp)
        )
        Text(
            text = "开启专业级 AI 播控体验",
            color = FeidieThemeTokens.textMuted,
            fontSize = 13.sp,
            textAlign = TextAlign.Center,
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 8.dp)
        )

        Spacer(Modifier.height(32.dp))

        // Registration form
        Column(
            modifier = Modifier.padding(horizontal = 24.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // Phone
            Column {
                Text(
                    text = "手机号码",
                    color = FeidieThemeTokens.textMuted,
                    fontSize = 12.sp,
                    modifier = Modifier.padding(bottom = 6.dp)
                )
                // Modifier order matters here. Background and border are drawn on the full 48dp
                // box, and the padding that follows them only insets the content, so the hint and
                // the typed text start 14dp inside the border.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(48.dp)
                        .background(
                            FeidieThemeTokens.surfaceCard,
                            FeidieThemeTokens.radiusDefault
                        )
                        .border(
                            1.dp,
                            FeidieThemeTokens.borderSubtle,
                            FeidieThemeTokens.radiusDefault
                        )
                        .padding(horizontal = 14.dp),
                    contentAlignment = Alignment.CenterStart
                ) {
                    // The hint is a separate Text in the same Box as the input. It is composed
                    // only while the value is empty and disappears at the first character.
                    if (phone.isEmpty()) {
                        Text("请输入 11 位手机号", color = FeidieThemeTokens.textDim, fontSize = 14.sp)
                    }
                    // Declared after the hint, the field is placed on top of it in the Box, so
                    // taps reach the field. An edit that would make the text longer than 11
                    // characters is dropped whole: pasting 12 digits into an empty field leaves it
                    // empty rather than truncating. KeyboardType.Phone only chooses the keyboard,
                    // so non-digit characters are still accepted.
                    BasicTextField(
                        value = phone,
                        onValueChange = { if (it.length <= 11) phone = it },
                        modifier = Modifier.fillMaxWidth(),
                        readOnly = false,
                        textStyle = TextStyle(
                            color = FeidieThemeTokens.textIvory,
                            fontSize = 14.sp
                        ),
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
                        singleLine = true,
                        cursorBrush = SolidColor(FeidieThemeTokens.goldPrimary)
                    )
                }
            }

            // Verification code + send
            Column {
                Text(
                    text = "短信验证码",
                    color = FeidieThemeTokens.textMuted,
                    fontSize = 12.sp,
                    modifier = Modifier.padding(bottom = 6.dp)
                )
                // The code box is weighted 1f, so it takes the width left after the 8dp gap and
                // the button, whose width comes from its label.
                Row(
                    Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    Box(
                        modifier = Modifier
                            .weight(1f)
                            .height(48.dp)
                            .background(
                                FeidieThemeTokens.surfaceCard,
                                FeidieThemeTokens.radiusDefault
                            )
                            .border(
                                1.dp,
                                FeidieThemeTokens.borderSubtle,
                                FeidieThemeTokens.radiusDefault
                            )
                            .padding(horizontal = 14.dp),
                        contentAlignment = Alignment.CenterStart
                    ) {
                        if (code.isEmpty()) {
                            Text("6位数字", color = FeidieThemeTokens.textDim, fontSize = 14.sp)
                        }
                        // Same rule as the phone field, with a limit of 6. Typing a seventh
                        // character is ignored, and a paste that would exceed six characters
                        // changes nothing. KeyboardType.Number is only a keyboard hint.
                        BasicTextField(
                            value = code,
                            onValueChange = { if (it.length <= 6) code = it },
                            modifier = Modifier.fillMaxWidth(),
                            textStyle = TextStyle(
                                color = FeidieThemeTokens.textIvory,
                                fontSize = 14.sp
                            ),
                            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                            singleLine = true,
                            cursorBrush = SolidColor(FeidieThemeTokens.goldPrimary)
                        )
                    }
                    // The button has no enabled state or countdown here. Each tap calls onSendCode
                    // again with the current phone text, even when that text is empty or shorter
                    // than 11 characters.
                    Button(
                        onClick = onSendClick,
                        modifier = Modifier.height(48.dp),
                        shape = FeidieThemeTokens.radiusDefault,
                        colors = ButtonDefaults.buttonColors(
                            containerColor = FeidieThemeTokens.surfaceCardSubtle,
                            contentColor = FeidieThemeTokens.goldPrimary
                        ),
                        border = BorderStroke(1.dp, FeidieThemeTokens.goldBorder)
                    ) { Text("发送验证码") }
                }
            }

            // Password
            Column {
                // The rule in this label is display text only; the field below accepts input of
                // any length and content.
                Text(
                    text = "设置密码 (至少8位，包含字母和数字)",
                    color = FeidieThemeTokens.textMuted,
                    fontSize = 12.sp,
                    modifier = Modifier.padding(bottom = 6.dp)
                )
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(48.dp)
                        .background(
                            FeidieThemeTokens.surfaceCard,
                            FeidieThemeTokens.radiusDefault
                        )
                        .border(
                            1.dp,
                            FeidieThemeTokens.borderSubtle,
                            FeidieThemeTokens.radiusDefault
                        )
                        .padding(horizontal = 14.dp),
                    contentAlignment = Alignment.CenterStart
                ) {
                    if (password.isEmpty()) {
                        Text("请输入登录密码", color = FeidieThemeTokens.textDim, fontSize = 14.sp)
                    }
                    // There is no length cap and no filtering. PasswordVisualTransformation masks
                    // only what is displayed; the state holds the plain text.
                    BasicTextField(
                        value = password,
                        onValueChange = { password = it },
                        modifier = Modifier.fillMaxWidth(),
                        textStyle = TextStyle(
                            color = FeidieThemeTokens.textIvory,
                            fontSize = 14.sp
                        ),
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
                        singleLine = true,
                        visualTransformation = PasswordVisualTransformation(),
                        cursorBrush = SolidColor(FeidieThemeTokens.goldPrimary)
                    )
                }
            }

            // Confirm password
            Column {
                // Label and box repeat the password layout exactly; only the bound state differs.
                Text(
                    text = "确认密码",
                    color = FeidieThemeTokens.textMuted,
                    fontSize = 12.sp,
                    modifier = Modifier.padding(bottom = 6.dp)
                )
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(48.dp)
                        .background(
                            FeidieThemeTokens.surfaceCard,
                            FeidieThemeTokens.radiusDefault
                        )
                        .border(
                            1.dp,
                            FeidieThemeTokens.borderSubtle,
                            FeidieThemeTokens.radiusDefault
                        )
                        .padding(horizontal = 14.dp),
                    contentAlignment = Alignment.CenterStart
                ) {
                    if (confirmPassword.isEmpty()) {
                        Text("请再次输入密码", color = FeidieThemeTokens.textDim, fontSize = 14.sp)
                    }
                    // Kept separate from password and never compared with it on this screen; both
                    // strings go to onRegister as typed.
                    BasicTextField(
                        value = confirmPassword,
                        onValueChange = { confirmPassword = it },
                        modifier = Modifier.fillMaxWidth(),
                        textStyle = TextStyle(
                            color = FeidieThemeTokens.textIvory,
                            fontSize = 14.sp
                        ),
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
                        singleLine = true,
                        visualTransformation = PasswordVisualTransformation(),
                        cursorBrush = SolidColor(FeidieThemeTokens.goldPrimary)
                    )
                }
            }
        }

        // 协议勾选行：复选框与文字在同一行
        Spacer(Modifier.height(20.dp))
        // The checkbox and the agreement texts share one row so the links read as part of one
        // sentence. Only the 20dp box toggles agreed; tapping the words does not.
        Row(
            Modifier
                .fillMaxWidth()
                .padding(horizontal = 24.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            // Fill and border both switch to goldPrimary while agreed is true. The clickable makes
            // the whole 20dp box the tap target, and each tap flips the flag.
            Box(
                modifier = Modifier
                    .size(20.dp)
                    .background(
                        if (agreed) FeidieThemeTokens.goldPrimary else FeidieThemeTokens.surfaceCard,
                        FeidieThemeTokens.radiusSmall
                    )
                    .border(
                        1.dp,
                        if (agreed) FeidieThemeTokens.goldPrimary else FeidieThemeTokens.textDim,
                        FeidieThemeTokens.radiusSmall
                    )
                    .clickable { agreed = !agreed },
                contentAlignment = Alignment.Center
            ) {
                // The check mark is composed only when the box is ticked, using the same dark tint
                // as the register button's text.
                if (agreed) {
                    Icon(
                        imageVector = Icons.Default.Check,
                        contentDescription = "已勾选",
                        modifier = Modifier.size(14.dp),
                        tint = Color(0xFF0C0D11)
                    )
                }
            }
            Spacer(Modifier.width(8.dp))
            // Plain text without a clickable, so taps on it neither toggle consent nor open a
            // document.
            Text(
                text = "已阅读并同意 ",
                color = FeidieThemeTokens.textMuted,
                fontSize = 12.sp
            )
            // Each link has its own clickable, so its hit area is just the bounds of that Text.
            // Taps on the surrounding plain text do nothing.
            Text(
                text = "《用户协议》",
                color = FeidieThemeTokens.goldPrimary,
                fontSize = 12.sp,
                modifier = Modifier.clickable { onAgreementClick() }
            )
            Text(" 与 ", color = FeidieThemeTokens.textMuted, fontSize = 12.sp)
            Text(
                text = "《隐私政策》",
                color = FeidieThemeTokens.goldPrimary,
                fontSize = 12.sp,
                modifier = Modifier.clickable { onPrivacyClick() }
            )
        }

        Spacer(Modifier.height(32.dp))

        // Always enabled: a tap calls onRegister even when agreed is false or fields are empty, so
        // the caller must reject incomplete input.
        Button(
            onClick = onRegisterClick,
            modifier = Modifier
                .padding(horizontal = 24.dp)
                .fillMaxWidth()
                .height(48.dp),
            shape = FeidieThemeTokens.radiusDefault,
            colors = ButtonDefaults.buttonColors(
                containerColor = FeidieThemeTokens.goldPrimary,
                contentColor = Color(0xFF0C0D11)
            )
        ) { Text("注册") }

        // Bottom space inside the scrollable column, so the button is not flush against the
        // navigation bar inset when scrolled to the end.
        Spacer(Modifier.height(24.dp))
    }
}
