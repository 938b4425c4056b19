/*
 * Builds two phone-based account forms, registration and password reset, that read and write
 * fields of a GateViewModel directly instead of holding their own form state. Each screen runs a
 * coroutine keyed on model.smsUntil that calls model.tick once a second while model.smsLeft() is
 * positive, and it colours the SMS request label from the same count. Phone and code input is cut
 * to digits before it is stored. AuthForm puts a shared header, notice line, submit button and
 * login link around each screen's fields. ShellField, InlineInput, SecretField and BoxMark draw
 * the boxed inputs and the checkbox.
 */
package com.pelvanex.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Visibility
import androidx.compose.material.icons.outlined.VisibilityOff
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.pelvanex.core.gate.SmsPurpose
import kotlinx.coroutines.delay

/** Register and forgot-password screens, both built on the shared auth form layout. */
@Composable
fun RegisterScreen(model: GateViewModel) {
    // The context is read here during composition because the onSubmit lambda runs later from a
    // click, outside any composable scope where LocalContext could be read.
    val context = LocalContext.current
    // Counts the SMS cooldown down once per second.
    LaunchedEffect(model.smsUntil) {
        // A change to smsUntil cancels this loop and starts a new one, so a fresh SMS request
        // restarts the countdown. If smsLeft() is already zero at launch, the body never runs.
        // Compose also cancels the loop when the screen leaves composition.
        while (model.smsLeft() > 0) { delay(1_000); model.tick() }
    }
    // The toast only appears if route equals Route.Login right after submitRegister returns. In
    // every other case the result reaches the user only through the inline notice that AuthForm
    // renders.
    AuthForm(
        title = "新用户注册",
        heading = "注册豌豆智播账号",
        subtitle = "开启专业级 AI 播控体验",
        buttonLabel = "立即注册开通",
        notice = model.notice,
        noticeOk = model.noticeOk,
        onLogin = { model.open(Route.Login) },
        onSubmit = { model.submitRegister(); if (model.route == Route.Login) toast(context, model.notice) },
    ) {
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
            Text("手机号码", color = StitchDim, fontSize = 12.sp)
            Text("CN +86", color = StitchDim, fontSize = 12.sp)
        }
        Spacer(Modifier.height(6.dp))
        ShellField {
            // Non-digits are filtered out before truncation, so a pasted "138-0013-8000" keeps all
            // 11 digits instead of losing digits to the dashes.
            InlineInput(model.phone, { model.phone = it.filter { c -> c.isDigit() }.take(11) }, "请输入 11 位手机号", KeyboardType.Phone)
        }
        Spacer(Modifier.height(14.dp))
        Text("短信验证码", color = StitchDim, fontSize = 12.sp)
        Spacer(Modifier.height(6.dp))
        ShellField {
            // The same filter-then-take rule applies here with a limit of six, so "12 34 56 78" is
            // stored as "123456".
            InlineInput(model.smsCode, { model.smsCode = it.filter { c -> c.isDigit() }.take(6) }, "6 位验证码", KeyboardType.Number)
            // Only the colour depends on the countdown (dim while smsLeft() > 0, gold otherwise).
            // The click handler that calls requestSms(SmsPurpose.REGISTER) is attached in both
            // states.
            Text(
                model.smsLabel(),
                color = if (model.smsLeft() > 0) StitchDim else StitchGold,
                fontSize = 12.sp,
                modifier = Modifier.clickable { model.requestSms(SmsPurpose.REGISTER) },
            )
        }
        // The preview line is composed only when previewCode holds non-blank text, so it
        // disappears again once the model clears it.
        if (model.previewCode.isNotBlank()) {
            Text("预览验证码：${model.previewCode}（有效）", color = StitchGold, fontSize = 12.sp, modifier = Modifier.padding(top = 6.dp))
        }
        Spacer(Modifier.height(14.dp))
        Text("设置登录密码", color = StitchDim, fontSize = 12.sp)
        Spacer(Modifier.height(6.dp))
        SecretField(model.password, { model.password = it }, "请输入密码")
        Spacer(Modifier.height(14.dp))
        Text("确认登录密码", color = StitchDim, fontSize = 12.sp)
        Spacer(Modifier.height(6.dp))
        SecretField(model.passwordAgain, { model.passwordAgain = it }, "请再次输入密码")
        Text("密码规范：至少8位，包含英文字母与数字组合", color = StitchDim, fontSize = 11.sp, modifier = Modifier.padding(top = 6.dp))
        // The whole row is clickable, so a tap on either gold agreement title also flips
        // model.agreed. The titles have no click handler of their own.
        Row(
            modifier = Modifier
                .padding(top = 14.dp)
                .fillMaxWidth()
                .clickable { model.agreed = !model.agreed },
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            BoxMark(model.agreed)
            Text("已阅读并同意", color = StitchDim, fontSize = 12.sp, modifier = Modifier.padding(start = 8.dp))
            Text("《用户服务协议》", color = StitchGold, fontSize = 12.sp)
            Text("与", color = StitchDim, fontSize = 12.sp)
            Text("《隐私政策》", color = StitchGold, fontSize = 12.sp)
        }
    }
}

/**
 * Mirrors RegisterScreen with the same countdown effect, input filters and toast rule. It requests
 * SMS with SmsPurpose.FORGOT, submits through submitReset, has no agreement row, and uses
 * StitchField instead of the local ShellField-based inputs.
 */
@Composable
fun ForgotScreen(model: GateViewModel) {
    val context = LocalContext.current
    // Counts the SMS cooldown down once per second.
    LaunchedEffect(model.smsUntil) {
        while (model.smsLeft() > 0) { delay(1_000); model.tick() }
    }
    AuthForm(
        title = "重置密码",
        heading = "重置登录密码",
        subtitle = "验证码和手机号绑在一起",
        buttonLabel = "确认重置",
        notice = model.notice,
        noticeOk = model.noticeOk,
        onLogin = { model.open(Route.Login) },
        onSubmit = { model.submitReset(); if (model.route == Route.Login) toast(context, model.notice) },
    ) {
        Text("手机号码", color = StitchDim, fontSize = 12.sp)
        Spacer(Modifier.height(6.dp))
        // Uses the same 11-digit filter as the register form, so both screens write identical
        // values into the shared model.phone.
        StitchField(model.phone, { model.phone = it.filter { c -> c.isDigit() }.take(11) }, "请输入 11 位手机号", false, true)
        Spacer(Modifier.height(14.dp))
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
            Text("短信验证码", color = StitchDim, fontSize = 12.sp)
            Text(
                model.smsLabel(),
                color = if (model.smsLeft() > 0) StitchDim else StitchGold,
                fontSize = 12.sp,
                modifier = Modifier.clickable { model.requestSms(SmsPurpose.FORGOT) },
            )
        }
        Spacer(Modifier.height(6.dp))
        StitchField(model.smsCode, { model.smsCode = it.filter { c -> c.isDigit() }.take(6) }, "6 位验证码", false, true)
        Spacer(Modifier.height(14.dp))
        // The named password argument is used for both secret fields here, while the phone and
        // code fields above pass their flags positionally.
        StitchField(model.password, { model.password = it }, "新密码", password = true)
        Spacer(Modifier.height(14.dp))
        StitchField(model.passwordAgain, { model.passwordAgain = it }, "再输入一次", password = true)
    }
}

/**
 * Shared frame for both screens: caller-supplied fields are placed between the subtitle and the
 * notice, so any model.notice text sits directly above the submit button.
 */
@Composable
private fun AuthForm(
    title: String,
    heading: String,
    subtitle: String,
    buttonLabel: String,
    notice: String,
    noticeOk: Boolean,
    onLogin: () -> Unit,
    onSubmit: () -> Unit,
    content: @Composable () -> Unit,
) {
    // The scroll modifier sits on the outermost column, so the top bar scrolls away together with
    // the form when the keyboard takes space.
    Column(
        modifier = Modifier.fillMaxSize().background(StitchBase).verticalScroll(rememberScrollState()),
    ) {
        // The back action and the "立即登录" link both invoke onLogin, so either one leaves the form
        // the same way.
        StitchTop(title = title, onBack = onLogin)
        Column(Modifier.padding(horizontal = 16.dp)) {
            Text(heading, color = StitchIvory, fontSize = 24.sp, fontWeight = FontWeight.SemiBold,
                textAlign = TextAlign.Center, modifier = Modifier.fillMaxWidth().padding(top = 16.dp))
            Text(subtitle, color = StitchDim, fontSize = 13.sp, textAlign = TextAlign.Center,
                modifier = Modifier.fillMaxWidth().padding(top = 8.dp, bottom = 18.dp))
            content()
            NoticeLine(notice, noticeOk)
            Spacer(Modifier.height(16.dp))
            GoldButton(buttonLabel, onSubmit)
            Text(
                "端到端本地哈希校验存储，保障信息资产安全",
                color = StitchDim,
                fontSize = 11.sp,
                textAlign = TextAlign.Center,
                modifier = Modifier.fillMaxWidth().padding(top = 14.dp),
            )
            Row(Modifier.fillMaxWidth().padding(top = 18.dp), horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.CenterVertically) {
                Text("已有账号？", color = StitchDim, fontSize = 13.sp)
                Text(
                    "立即登录",
                    color = StitchGold,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.SemiBold,
                    modifier = Modifier.clickable(onClick = onLogin).padding(start = 6.dp),
                )
            }
            Spacer(Modifier.height(24.dp))
        }
    }
}

/**
 * Draws a 16dp rounded checkbox whose fill and border switch to gold when checked is true.
 */
@Composable
private fun BoxMark(checked: Boolean) {
    // clip comes before background so the fill follows the 4dp corners, and border repeats the
    // same shape to line up with it.
    Box(
        Modifier.size(16.dp).clip(RoundedCornerShape(4.dp))
            .background(if (checked) StitchGold else StitchSheet)
            .border(1.dp, if (checked) StitchGold else StitchGlass, RoundedCornerShape(4.dp)),
        contentAlignment = Alignment.Center
    ) {
        if (checked) Text("✓", color = StitchInk, fontSize = 11.sp, fontWeight = FontWeight.Bold)
    }
}

/**
 * Fixed 52dp bordered row. The RowScope receiver lets children call Modifier.weight so the text
 * field takes whatever width a trailing label or icon leaves over.
 */
@Composable
private fun ShellField(content: @Composable RowScope.() -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(52.dp)
            .clip(RoundedCornerShape(12.dp))
            .background(StitchSheet)
            .border(1.dp, StitchGlass, RoundedCornerShape(12.dp))
            .padding(horizontal = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
        content = content,
    )
}

/**
 * Declared as a RowScope extension only so that Modifier.weight(1f) is available; it can therefore
 * only be called inside a Row such as ShellField.
 */
@Composable
private fun RowScope.InlineInput(
    value: String,
    onValueChange: (String) -> Unit,
    hint: String,
    keyboardType: KeyboardType,
) {
    BasicTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = Modifier.weight(1f),
        textStyle = TextStyle(color = StitchIvory, fontSize = 15.sp),
        keyboardOptions = KeyboardOptions(keyboardType = keyboardType),
        singleLine = true,
        cursorBrush = SolidColor(StitchGold),
        decorationBox = { inner ->
            Box {
                // The hint is drawn before inner(), so the cursor and text render over it. The
                // hint shows only while value is empty and vanishes after the first accepted
                // character.
                if (value.isEmpty()) {
                    Text(hint, color = StitchDim.copy(alpha = 0.7f), fontSize = 15.sp)
                }
                inner()
            }
        },
    )
}

/**
 * Password input with a show/hide toggle. It applies no filtering and forwards every edit
 * unchanged to onValue.
 */
@Composable
private fun SecretField(
    value: String,
    onValue: (String) -> Unit,
    hint: String,
) {
    // Each SecretField keeps its own remembered flag, so the two password fields on the register
    // screen toggle visibility independently, and both start hidden.
    var shown by remember { mutableStateOf(false) }
    ShellField {
        // PasswordVisualTransformation masks only what is displayed; the string passed to onValue
        // and stored in the model is the raw text.
        BasicTextField(
            value = value,
            onValueChange = onValue,
            modifier = Modifier.weight(1f),
            textStyle = TextStyle(color = StitchIvory, fontSize = 15.sp),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
            singleLine = true,
            visualTransformation = if (shown) VisualTransformation.None else PasswordVisualTransformation(),
            cursorBrush = SolidColor(StitchGold),
            decorationBox = { inner ->
                Box {
                    if (value.isEmpty()) {
                        Text(hint, color = StitchDim.copy(alpha = 0.7f), fontSize = 15.sp)
                    }
                    inner()
                }
            },
        )
        // The icon and its content description follow the shown state, so screen readers announce
        // "隐藏" when the text is visible and "显示" when it is masked.
        Icon(
            imageVector = if (shown) Icons.Outlined.Visibility else Icons.Outlined.VisibilityOff,
            contentDescription = if (shown) "隐藏" else "显示",
            modifier = Modifier
                .size(18.dp)
                .clickable { shown = !shown },
            tint = StitchDim,
        )
    }
}
