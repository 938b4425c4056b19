/*
 * Drives GateActivity through a Compose test rule under Robolectric and checks each user-facing
 * flow the way a person would run it. Buttons are found by their visible Chinese label, text
 * fields by their index on the current screen, and results are read from visible text, from the
 * latest toast, or from `app.gate` directly. `register` and `logIn` set up accounts and rooms
 * through `app.gate`, then sign in through the UI. `ledger` reopens `ledger.json` in `filesDir`,
 * which n7 edits to plant a card and n11 reuses to rebuild the gate as a restart would.
 */
package com.pelvanex.ui

import android.content.ClipboardManager
import android.content.Context
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.pelvanex.GateActivity
import com.pelvanex.KuaizApp
import com.pelvanex.core.gate.LocalGate
import com.pelvanex.core.gate.SmsPurpose
import com.pelvanex.core.store.CardRow
import com.pelvanex.core.store.FileVault
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.shadows.ShadowToast
import java.io.File

/** One test per native job (JOBS.md N1–N11), each started from GateActivity as a user starts it. */
@RunWith(AndroidJUnit4::class)
class GateAppTest {
    @get:Rule val rule = createAndroidComposeRule<GateActivity>()

    private val app get() = ApplicationProvider.getApplicationContext<KuaizApp>()
    /**
     * Each access opens a new FileVault over the same `filesDir/ledger.json`, so reads always see
     * what the app has written so far.
     */
    private val ledger get() = FileVault(File(app.filesDir, "ledger.json"))

    /**
     * Picks the i-th node that accepts text, in semantics-tree order, then clears it and types;
     * adding a field above an existing one shifts every index a test uses.
     */
    private fun type(i: Int, text: String) = rule.onAllNodes(hasSetTextAction())[i].run { performTextClearance(); performTextInput(text) }
    /**
     * performScrollTo throws when the node has no scrollable parent, so that failure is swallowed
     * and the click still happens; the label must match exactly one node or the lookup fails.
     */
    private fun tap(text: String) = rule.onNodeWithText(text).run { runCatching { performScrollTo() }; performClick() }
    /**
     * assertExists checks only that one node with this text is in the tree, not that it is on
     * screen; zero or several matches fail.
     */
    private fun shows(text: String) = rule.onNodeWithText(text).assertExists()
    private fun back() = rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }
    /**
     * Only the most recent toast is kept, so a tap that raises no toast would let an earlier
     * message pass the check.
     */
    private fun toast() = ShadowToast.getTextOfLatestToast()

    /** A registered user, with a room when [room] is given, then the login screen as a user fills it. */
    private fun register() {
        // The `!!` makes the test fail at once if the gate returns no preview code to register
        // with.
        val code = app.gate.requestSms(SmsPurpose.REGISTER, PHONE).previewCode!!
        assertTrue(app.gate.register(PHONE, code, PASS, PASS, true).ok)
    }

    private fun logIn(room: String? = null, link: String = "") {
        val gate = app.gate
        register()
        if (room != null) {
            gate.login(PHONE, PASS)
            gate.saveRoom(room)
            // With only the just-saved room present, `rooms()[0]` is that room; saving a link and
            // starting it makes the home card show it as streaming.
            if (link.isNotEmpty()) gate.rooms()[0].id.let { gate.saveRoomLink(it, link); gate.startRoom(it) }
            gate.logout()
        }
        type(0, PHONE); type(1, PASS); tap("登 录")
        shows("豌豆智播")
    }

    @Test fun n1_register() {
        tap("注册新账号")
        type(0, PHONE)
        tap("获取验证码")
        // peekSms reads the code that the UI's own request produced, so the screen text can be
        // checked against it.
        val code = app.gate.peekSms(SmsPurpose.REGISTER, PHONE)!!
        shows("60s 后重发"); shows("预览验证码：$code（有效）")
        // A mismatched second password is tried first, so the error message is checked before a
        // real registration.
        type(2, PASS); type(3, "other1234"); tap("已阅读并同意"); tap("立即注册开通")
        shows("两次密码不一致")
        type(3, PASS); tap("立即注册开通")
        shows("登 录"); assertEquals("注册成功，请登录", toast())
        assertTrue(app.gate.login(PHONE, PASS).ok)
    }

    @Test fun n2_login_lock() {
        register()
        type(0, PHONE); type(1, "wrong1234"); tap("登 录")
        assertEquals("手机号或密码不对", toast())
        // An unknown number gets the same message, and its fifth miss locks it even with a good password.
        type(0, OTHER); type(1, PASS)
        repeat(4) { tap("登 录"); assertEquals("手机号或密码不对", toast()) }
        tap("登 录")
        assertEquals("这个号连续失败 5 次，请 30 秒后再试", toast())
        // Field 1 still holds PASS, and logging in with PHONE succeeds, so the lock applies to one
        // number only.
        type(0, PHONE); tap("登 录")
        shows("豌豆智播")
    }

    @Test fun n3_reset_password() {
        register()
        tap("忘记密码")
        type(0, PHONE); tap("获取验证码")
        type(2, NEW_PASS); type(3, NEW_PASS); tap("确认重置")
        assertEquals("密码已重置，请重新登录", toast())
        type(0, PHONE); type(1, NEW_PASS); tap("登 录")
        shows("豌豆智播")
        assertFalse(app.gate.login(PHONE, PASS).ok)
    }

    @Test fun n4_home_opens_every_tool() {
        logIn(room = "山序茶业专场", link = "7- #在抖音")
        shows("山序茶业专场"); shows("正在直播")
        // Each pair is an entry label and a text that only its target screen shows; these screens
        // are left with back.
        val subScreens = listOf("看悬浮窗" to "开播浮窗中控", "声音克隆工坊" to "矩阵声库总览", "AI 话术生成工坊" to "商品六要素结构录入")
        subScreens.forEach { (entry, mark) -> tap(entry); shows(mark); back(); shows("豌豆智播") }
        // These are tabs, so the test returns through the 首页 tab, and the room detail needs one
        // back first.
        listOf("直播间" to "一台手机一个直播位", "算力与卡密" to "可用算力", "去直播间" to "直播间详情").forEach { (entry, mark) ->
            tap(entry); shows(mark)
            if (mark == "直播间详情") back()
            tap("首页"); shows("豌豆智播")
        }
    }

    @Test fun n5_live_list_creates_then_opens_room() {
        logIn()
        tap("直播")
        shows("还没有直播间")
        type(0, "头春专场"); tap("创建直播任务")
        assertEquals("已保存在这台设备", toast())
        tap("头春专场")
        shows("直播间详情")
    }

    @Test fun n6_room_link_stream_delete() {
        logIn(room = "头春专场")
        tap("去直播间")
        type(0, "7- #在抖音"); tap("保存分享口令")
        assertEquals("分享口令已保存", toast())
        tap("查看实时悬浮窗中控")
        assertEquals("已在播", toast())
        shows("开播浮窗中控")
        assertTrue(app.gate.rooms()[0].streaming)
        back(); tap("去直播间")
        tap("中断推流")
        assertEquals("已停播", toast())
        assertFalse(app.gate.rooms()[0].streaming)
        tap("删除直播间")
        shows("还没有直播间")
        assertTrue(app.gate.rooms().isEmpty())
    }

    @Test fun n7_profile_redeems_card_and_logs_out() {
        logIn()
        // Plants an unused 500-point card by copying the stored ledger with a new card list.
        ledger.run { write(read().copy(cards = listOf(CardRow("ABCD2345EFGH", 500, "new")))) }
        tap("我的")
        shows("360 点")
        type(0, "wxyz"); tap("立即兑换")
        assertEquals("这张卡密不能用", toast())
        // Lower case with dashes is accepted and matched to ABCD2345EFGH; the balance goes 360 +
        // 500 = 860, and 13800138000 is shown as 138****8000 (first 3 and last 4 digits).
        type(0, "abcd-2345-efgh"); tap("立即兑换")
        shows("+500 点"); shows("ABCD2345EFGH"); shows("当前总可用  860 点"); shows("兑换账号  138****8000")
        tap("返回个人中心")
        shows("860 点")
        tap("退出登录")
        shows("登 录")
        assertNull(app.gate.sessionPhone())
    }

    @Test fun n8_clone_voice_becomes_host() {
        logIn()
        tap("声音克隆工坊")
        tap("经典·训练"); tap("男  陈稳 (复刻)")
        shows("陈稳 (复刻)")
        back(); tap("看悬浮窗")
        shows("主播 · 陈稳 · 未出声")
    }

    @Test fun n9_script_workshop() {
        logIn(room = "头春专场")
        tap("AI 话术生成工坊")
        tap("开始生成口播话术")
        // With all six cells empty, every cell number is listed in the refusal.
        shows("第 1、2、3、4、5、6 格还空着，先写上")
        val cells = listOf("十年熟普 357g", "直播间到手 268 元", "汤感厚糯", "七天无理由", "48 小时发货", "送茶刀")
        cells.forEachIndexed { i, text -> type(i, text) }
        tap("开始生成口播话术")
        shows("开场：今天给大家带来十年熟普 357g。"); shows("保障：七天无理由；48 小时发货；送茶刀。")
        tap("复制全部")
        val clip = (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        // 复制全部 copies the six raw cells joined by newlines, not the generated lines shown above.
        assertEquals(cells.joinToString("\n"), clip.getItemAt(0).text.toString())
        // Cell 0 is changed before writing, so the on-air screen's new opening line proves it
        // reads what was written.
        type(0, "五年生普 357g"); tap("写入当前直播间")
        shows("已写入「头春专场」，开播浮窗中控会念这些句子")
        back(); tap("看悬浮窗")
        shows("开场：今天给大家带来五年生普 357g。")
    }

    @Test fun n10_on_air_controls() {
        logIn()
        tap("看悬浮窗")
        shows("主播 · 林夏 · 未出声"); shows("助播 · 周扬 · 回复开")
        tap("暂停口播")
        shows("主播 · 林夏 · 已暂停"); shows("继续口播")
        tap("快进接话")
        shows("这台设备还没有在出声。")
        tap("回全屏直播间")
        shows("一台手机一个直播位")
        tap("首页"); tap("看悬浮窗"); tap("结束直播")
        shows("豌豆智播")
    }

    @Test fun n11_session_survives_restart_until_logout() {
        logIn()
        // A restart builds a new gate and model over the same ledger.json.
        fun restarted() = GateViewModel(LocalGate(ledger)).route
        assertEquals(Route.Home, restarted())
        tap("我的"); tap("退出登录")
        assertEquals(Route.Login, restarted())
    }

    private companion object {
        const val PHONE = "13800138000"
        /**
         * Never registered, so n2 can lock it without touching PHONE.
         */
        const val OTHER = "13900139000"
        const val PASS = "abc12345"
        const val NEW_PASS = "xyz98765"
    }
}
