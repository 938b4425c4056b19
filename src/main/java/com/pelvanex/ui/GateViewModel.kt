/*
 * Keeps every piece of screen state as Compose state, so writes recompose the UI. Screens write
 * the form fields directly and call actions; each action calls a LocalGate method. Most actions
 * then go through show(), which reloads rooms and points from the gate, sets notice and noticeOk,
 * and moves the route on success. The code cooldown is worked out from smsUntil and smsNow, and
 * smsNow moves only when tick() runs. buildSpoken turns the six script cells into four spoken
 * lines.
 */
package com.pelvanex.ui

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import com.pelvanex.core.gate.GateReply
import com.pelvanex.core.gate.LocalGate
import com.pelvanex.core.gate.SmsPurpose
import com.pelvanex.core.ledger.CardRedeem
import com.pelvanex.core.phone.PhoneRules
import com.pelvanex.core.store.RoomRow
import com.pelvanex.core.time.AppClock
import com.pelvanex.core.time.SystemAppClock

/**
 * 原生界面的全部状态（Compose state），每个动作都落到 [LocalGate]。
 * notice / noticeOk 是 LocalGate 最近一次回的话，以及它是否成功。
 */
class GateViewModel(
    private val gate: LocalGate,
    private val clock: AppClock = SystemAppClock,
) : ViewModel() {
    /**
     * The first route is picked once, when the model is built: Home if the gate already has a
     * session phone, otherwise Login.
     */
    var route by mutableStateOf<Route>(if (gate.sessionPhone() != null) Route.Home else Route.Login)
        private set

    var phone by mutableStateOf("")
    var password by mutableStateOf("")
    var passwordAgain by mutableStateOf("")
    var smsCode by mutableStateOf("")
    /** The code last issued by requestSms, shown as the preview. */
    var previewCode by mutableStateOf("")
        private set
    var agreed by mutableStateOf(false)
    var roomTitle by mutableStateOf("")
    var roomLink by mutableStateOf("")
    var notice by mutableStateOf("")
    var noticeOk by mutableStateOf(false)

    /** End of the 60 s code cooldown, epoch ms. */
    var smsUntil by mutableLongStateOf(0L)
        private set
    /**
     * This changes only in requestSms and tick, so the countdown stays frozen unless the UI calls
     * tick repeatedly.
     */
    private var smsNow by mutableLongStateOf(0L)

    var rooms by mutableStateOf<List<RoomRow>>(emptyList())
        private set
    var points by mutableIntStateOf(0)
        private set
    var lastCode by mutableStateOf("")
        private set
    var lastAdded by mutableIntStateOf(0)
        private set

    var host by mutableStateOf("林夏")
        private set
    var assist by mutableStateOf("周扬")
        private set
    var paused by mutableStateOf(false)
    var replyOn by mutableStateOf(true)

    /** 六格话术，ScriptPage 按 0..5 取。 */
    val scripts = mutableStateListOf("", "", "", "", "", "")
    var spoken by mutableStateOf<List<String>>(emptyList())
        private set

    init {
        refresh()
    }

    /** A new screen starts without the last screen's notice. */
    fun open(next: Route) {
        route = next
        notice = ""
    }

    // ── 短信码 ──

    fun requestSms(purpose: SmsPurpose) {
        val ticket = gate.requestSms(purpose, phone)
        notice = ticket.message
        noticeOk = ticket.previewCode != null
        // With no preview code the request is treated as refused: the message shows as a failure,
        // and the code and cooldown stay as they were.
        val code = ticket.previewCode ?: return
        smsCode = code
        previewCode = code
        smsNow = clock.now()
        smsUntil = smsNow + LocalGate.SMS_COOL_MS
    }

    /** Whole seconds left of the cooldown, rounded up; 0 when it has run out. */
    fun smsLeft(): Int = ((smsUntil - smsNow + 999) / 1000).coerceAtLeast(0L).toInt()

    /**
     * Advancing smsNow recomputes smsLeft. For example, 59_001 ms left gives (59_001 + 999) / 1000
     * = 60, and 59_000 ms gives 59.
     */
    fun tick() {
        smsNow = clock.now()
    }

    fun smsLabel(): String = if (smsLeft() > 0) "${smsLeft()}s 后重发" else "获取验证码"

    // ── 注册 / 登录 / 找回 ──

    fun submitLogin() {
        // On success only the password is cleared; the phone stays filled in.
        if (show(gate.login(phone, password), Route.Home)) password = ""
    }

    fun submitRegister() {
        // On success the screen goes to Login and the codes and passwords are cleared, while phone
        // stays so the user can log in with it.
        if (show(gate.register(phone, smsCode, password, passwordAgain, agreed), Route.Login)) clearForm()
    }

    fun submitReset() {
        if (show(gate.resetPassword(phone, smsCode, password, passwordAgain), Route.Login)) clearForm()
    }

    fun logout() {
        gate.logout()
        // Rooms and points are reloaded from the gate after the session ends, before the screen
        // changes to Login.
        refresh()
        open(Route.Login)
    }

    // ── 算力 / 卡密 ──

    fun mask(): String = PhoneRules.mask(gate.sessionPhone())

    fun redeem(code: String) {
        // Points are read before show(), because show refreshes them. For example, 100 before and
        // 600 after gives lastAdded 500.
        val before = points
        if (show(gate.redeem(code), Route.Card)) {
            // The code is stored in its normalized form, not as typed.
            lastCode = CardRedeem.normalize(code)
            lastAdded = points - before
        }
    }

    // ── 直播间 ──

    fun saveRoom() {
        // The title is cleared only on success, so rejected input stays for editing.
        if (show(gate.saveRoom(roomTitle))) roomTitle = ""
    }

    fun saveRoomLink(id: String) {
        show(gate.saveRoomLink(id, roomLink))
    }

    fun toggleStream(id: String, on: Boolean) {
        show(if (on) gate.startRoom(id) else gate.stopRoom(id))
    }

    fun deleteRoom(id: String) {
        // The gate's reply is not shown here, so the notice does not change.
        gate.deleteRoom(id)
        refresh()
    }

    // ── 声音 ──

    fun chooseVoice(name: String, asHost: Boolean) {
        if (asHost) host = name else assist = name
    }

    // ── 话术 ──

    fun editScript(i: Int, text: String) {
        // i must be 0..5; any other index throws.
        scripts[i] = text
    }

    /**
     * Four stages from the six cells: 开场 (1), 价格 (2), 卖点 (3), 保障 (4–6). A blank cell is
     * named in the notice and nothing is built.
     */
    fun buildSpoken() {
        // isBlank also catches cells holding only spaces. For example, if cells 2 and 5 are blank,
        // the indices are 1 and 4 and the notice reads "第 2、5 格…".
        val blank = scripts.indices.filter { scripts[it].isBlank() }
        if (blank.isNotEmpty()) {
            noticeOk = false
            notice = "第 ${blank.joinToString("、") { "${it + 1}" }} 格还空着，先写上"
            return
        }
        val cells = scripts.map { it.trim() }
        spoken = listOf(
            "开场：今天给大家带来${cells[0]}。",
            "价格：${cells[1]}。",
            "卖点：${cells[2]}。",
            "保障：${cells[3]}；${cells[4]}；${cells[5]}。",
        )
        noticeOk = true
        notice = "口播话术已生成，共 ${spoken.size} 段"
    }

    fun writeScriptToRoom() {
        val room = rooms.firstOrNull()
        if (room == null) {
            noticeOk = false
            notice = "先建一个直播间，再写入"
            return
        }
        // buildSpoken sets noticeOk to false on blank cells, and that is what stops this method.
        // The notice names only the first room in the list.
        buildSpoken()
        if (!noticeOk) return
        noticeOk = true
        notice = "已写入「${room.title}」，开播浮窗中控会念这些句子"
    }

    // ── 私有 ──

    /** Shows the reply, refreshes rooms and points, and on ok moves to [next] when given. */
    private fun show(reply: GateReply, next: Route? = null): Boolean {
        // The refresh comes first, so the next screen already sees new data. The notice is set
        // after open because open clears it.
        refresh()
        if (reply.ok && next != null) open(next)
        notice = reply.message
        noticeOk = reply.ok
        return reply.ok
    }

    private fun refresh() {
        rooms = gate.rooms()
        // With no account, points show as 0.
        points = gate.account()?.points ?: 0
    }

    private fun clearForm() {
        smsCode = ""
        previewCode = ""
        password = ""
        passwordAgain = ""
    }
}
