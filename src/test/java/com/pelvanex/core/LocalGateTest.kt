/*
 * Runs LocalGate against a real FileVault file in a temporary folder, with a settable clock and an
 * SMS source that always returns 246810. It covers sign-up, login, password reset, sessions, rooms
 * and card redemption, and the limits each enforces. gate() makes a fresh instance over the same
 * ledger file, and what one instance writes is seen by the next, so codes, sessions and rooms live
 * in the file. edit rewrites the file directly for cases the API cannot set up, such as disabled
 * users, cards and point balances. Replies are checked by their exact user-facing text.
 */
package com.pelvanex.core

import com.pelvanex.core.auth.DevicePasswordDigest
import com.pelvanex.core.gate.LocalGate
import com.pelvanex.core.gate.SmsPurpose
import com.pelvanex.core.gate.TokenSource
import com.pelvanex.core.store.AccountRow
import com.pelvanex.core.store.CardRow
import com.pelvanex.core.store.FileVault
import com.pelvanex.core.store.VaultSnapshot
import com.pelvanex.core.time.AppClock
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import java.io.File

/** LocalGate over a real FileVault (files/ledger.json in a temp dir), clock and codes injected. */
class LocalGateTest {

    @get:Rule
    val tmp = TemporaryFolder()

    /**
     * Time moves only when a test sets t, so boundary checks land on exact milliseconds.
     */
    private class Clock(var t: Long = 1_000_000L) : AppClock {
        override fun now() = t
    }

    private val clock = Clock()
    private val tokens = object : TokenSource {
        override fun smsCode() = "246810"
    }
    /**
     * Lazy because tmp.root exists only after the rule has run.
     */
    private val file by lazy { File(tmp.root, "files/ledger.json") }

    private fun gate() = LocalGate(FileVault(file), clock, tokens)

    /**
     * Reads, transforms and writes the snapshot through a separate FileVault, so the next gate()
     * sees the change.
     */
    private fun edit(change: (VaultSnapshot) -> VaultSnapshot) {
        val vault = FileVault(file)
        vault.write(change(vault.read()))
    }

    /**
     * The code is requested first because register checks it against the stored code.
     */
    private fun registered(): LocalGate {
        val g = gate()
        g.requestSms(SmsPurpose.REGISTER, PHONE)
        assertTrue(g.register(PHONE, "246810", PW, PW, true).ok)
        return g
    }

    /**
     * keep goes to login; false makes a session that releaseIfEphemeral drops.
     */
    private fun loggedIn(keep: Boolean = true): LocalGate =
        registered().also { assertTrue(it.login(PHONE, PW, keep).ok) }

    // ── jobs ──────────────────────────────────────────────

    @Test
    fun requestSmsShowsPreviewCodeAndStoresIt() {
        // The dashed number is normalized, so the stored code is found again under PHONE.
        val ticket = gate().requestSms(SmsPurpose.REGISTER, "138-0013-8000")
        assertEquals("246810", ticket.previewCode)
        assertEquals("246810", gate().peekSms(SmsPurpose.REGISTER, PHONE))
        // A number that does not have the accepted form gets no preview code.
        assertNull(gate().requestSms(SmsPurpose.REGISTER, "2380013800").previewCode)
    }

    @Test
    fun registerSavesUserAndAsksForLogin() {
        val g = registered()
        // Registering does not log in, and it consumes the code.
        assertNull(g.sessionPhone())
        assertNull(g.peekSms(SmsPurpose.REGISTER, PHONE))
        assertTrue(gate().login(PHONE, PW).ok)
        // Asking for a register code for a taken number only returns a message.
        val again = g.requestSms(SmsPurpose.REGISTER, PHONE)
        assertEquals("这个手机号已经注册，去登录", again.message)
        assertNull(again.previewCode)
    }

    @Test
    fun loginOpensSessionWithDefaultAccount() {
        val g = registered()
        assertEquals(GateReplyText.WRONG, g.login(PHONE, "abc123456").message)
        assertNull(g.sessionPhone())
        assertEquals("已登录", g.login(PHONE, PW).message)
        assertEquals(PHONE, g.sessionPhone())
        // The account created at login starts with 360 points.
        assertEquals(360, g.account()?.points)
    }

    @Test
    fun resetPasswordMakesNewPasswordWork() {
        val g = loggedIn()
        assertEquals("246810", g.requestSms(SmsPurpose.FORGOT, PHONE).previewCode)
        assertEquals("密码已重置，请重新登录", g.resetPassword(PHONE, "246810", "new12345", "new12345").message)
        // A reset ends the current session, and afterwards only the new password works.
        assertNull(g.sessionPhone())
        assertFalse(g.login(PHONE, PW).ok)
        assertTrue(g.login(PHONE, "new12345").ok)
    }

    @Test
    fun logoutEndsSessionButKeepsAccountAndRoom() {
        val g = loggedIn()
        assertTrue(g.saveRoom("晚间场").ok)
        g.logout()
        assertNull(g.sessionPhone())
        // After logout, account() is null while rooms() still lists the saved room.
        assertNull(g.account())
        assertEquals(listOf("晚间场"), g.rooms().map { it.title })
        assertTrue(g.login(PHONE, PW).ok)
        assertEquals(360, g.account()?.points)
    }

    @Test
    fun releaseIfEphemeralDropsOnlyUnkeptSession() {
        val kept = loggedIn(keep = true)
        kept.releaseIfEphemeral()
        assertEquals(PHONE, kept.sessionPhone())

        assertTrue(kept.login(PHONE, PW, keep = false).ok)
        // A new gate over the same file drops the unkept session, and kept sees this too because
        // the session is held in the ledger.
        gate().releaseIfEphemeral()
        assertNull(kept.sessionPhone())
    }

    @Test
    fun roomCreateLinkStartStopDelete() {
        val g = loggedIn()
        // The title is trimmed before saving; the share link is trimmed the same way.
        assertEquals("已保存在这台设备", g.saveRoom("  晚间场  ").message)
        val id = g.rooms().single().id
        assertEquals("晚间场", g.rooms().single().title)
        assertTrue(g.saveRoomLink(id, " 7.9 复制打开抖音 ").ok)
        assertEquals("7.9 复制打开抖音", gate().rooms().single().shareLink)
        assertEquals("已在播", g.startRoom(id).message)
        assertTrue(gate().rooms().single().streaming)
        assertEquals("已停播", g.stopRoom(id).message)
        assertFalse(gate().rooms().single().streaming)
        g.deleteRoom(id)
        assertTrue(gate().rooms().isEmpty())
    }

    // ── rules ─────────────────────────────────────────────

    @Test
    fun smsCooldownEndsAtExactly60s() {
        val g = gate()
        val t0 = clock.t
        assertEquals("246810", g.requestSms(SmsPurpose.REGISTER, PHONE).previewCode)
        // Refused one millisecond before SMS_COOL_MS has passed and served at exactly SMS_COOL_MS,
        // so a request is blocked only while its age is below the cooldown.
        clock.t = t0 + LocalGate.SMS_COOL_MS - 1
        assertEquals("请稍后再获取验证码", g.requestSms(SmsPurpose.REGISTER, PHONE).message)
        // 冷却按号码与用途分开计。
        assertEquals("246810", g.requestSms(SmsPurpose.REGISTER, OTHER).previewCode)
        clock.t = t0 + LocalGate.SMS_COOL_MS
        assertEquals("246810", g.requestSms(SmsPurpose.REGISTER, PHONE).previewCode)
    }

    @Test
    fun smsCodeExpiresAfter5Minutes() {
        val g = gate()
        g.requestSms(SmsPurpose.REGISTER, PHONE)
        // A code older than SMS_TTL_MS is gone; one exactly SMS_TTL_MS old still registers below.
        clock.t += LocalGate.SMS_TTL_MS + 1
        assertNull(g.peekSms(SmsPurpose.REGISTER, PHONE))
        assertEquals(GateReplyText.BAD_CODE, g.register(PHONE, "246810", PW, PW, true).message)

        // The clock is already past the cooldown here, so a new code is issued.
        g.requestSms(SmsPurpose.REGISTER, PHONE)
        clock.t += LocalGate.SMS_TTL_MS
        assertTrue(g.register(PHONE, "246810", PW, PW, true).ok)
    }

    @Test
    fun rejectedRegisterKeepsCodeForRetry() {
        val g = gate()
        g.requestSms(SmsPurpose.REGISTER, PHONE)
        // Each rejection leaves the stored code in place, so the last attempt can still use it.
        assertEquals(GateReplyText.BAD_CODE, g.register(PHONE, "111111", PW, PW, true).message)
        assertEquals(GateReplyText.BAD_CODE, g.register(OTHER, "246810", PW, PW, true).message)
        assertEquals("密码至少 8 位", g.register(PHONE, "246810", "a1", "a1", true).message)
        assertEquals("密码要同时有字母和数字", g.register(PHONE, "246810", "abcdefgh", "abcdefgh", true).message)
        assertEquals("两次密码不一致", g.register(PHONE, "246810", PW, "abc12346", true).message)
        assertEquals("请先阅读并同意协议", g.register(PHONE, "246810", PW, PW, false).message)
        // Spaces around the code are trimmed.
        assertEquals("注册成功，请登录", g.register(PHONE, " 246810 ", PW, PW, true).message)
    }

    @Test
    fun fifthFailureLocksAndLockEndsAt30s() {
        val g = registered()
        // Failures one to four answer WRONG and the fifth locks. The lock holds through lockedAt +
        // 29 999 and ends at exactly lockedAt + 30 000, even for the right password.
        repeat(4) { assertEquals(GateReplyText.WRONG, g.login(PHONE, "wrong1234").message) }
        assertEquals(GateReplyText.LOCKED, g.login(PHONE, "wrong1234").message)
        val lockedAt = clock.t
        clock.t = lockedAt + 30_000 - 1
        assertEquals(GateReplyText.LOCKED, g.login(PHONE, PW).message)
        clock.t = lockedAt + 30_000
        assertTrue(g.login(PHONE, PW).ok)

        // 未注册号码同样计数、同样提示。
        repeat(4) { assertEquals(GateReplyText.WRONG, g.login(OTHER, PW).message) }
        assertEquals(GateReplyText.LOCKED, g.login(OTHER, PW).message)
    }

    @Test
    fun successfulLoginClearsFailureCount() {
        val g = registered()
        repeat(4) { g.login(PHONE, "wrong1234") }
        assertTrue(g.login(PHONE, PW).ok)
        // The successful login reset the count, so four more failures still do not lock.
        repeat(4) { assertEquals(GateReplyText.WRONG, g.login(PHONE, "wrong1234").message) }
    }

    @Test
    fun disabledUserCannotLogIn() {
        registered()
        // Every user is marked disabled directly in the file, and a fresh gate reads it.
        edit { s -> s.copy(users = s.users.map { it.copy(disabled = true) }) }
        val g = gate()
        assertEquals("这个号已停用", g.login(PHONE, PW).message)
        assertNull(g.sessionPhone())
    }

    @Test
    fun resetForUnknownNumberFails() {
        val g = gate()
        // 预览仍给出数字，但不落盘，故不能用。
        assertEquals("246810", g.requestSms(SmsPurpose.FORGOT, PHONE).previewCode)
        assertNull(g.peekSms(SmsPurpose.FORGOT, PHONE))
        assertEquals(GateReplyText.BAD_CODE, g.resetPassword(PHONE, "246810", PW, PW).message)
        // The failed reset creates no user.
        assertTrue(FileVault(file).read().users.isEmpty())
    }

    @Test
    fun onlyAnUnusedCardInTheVaultRedeems() {
        edit { it.copy(cards = listOf(CardRow("ABCDEFGH2345", 100, "new"), CardRow("ZZZZZZZZ2222", 50, "used"))) }
        assertEquals("请先登录再兑换", gate().redeem("ABCDEFGH2345").message)
        val g = loggedIn()
        // An unknown code, a used card and a second redemption all get the same reply.
        assertEquals(CARD_BAD, g.redeem("ABCDEFGH2346").message)
        assertEquals(CARD_BAD, g.redeem("ZZZZZZZZ2222").message)
        assertTrue(g.redeem("ABCDEFGH2345").ok)
        assertEquals(CARD_BAD, g.redeem("ABCDEFGH2345").message)
        // 360 starting points plus the 100-point card gives 460.
        assertEquals(460, g.account()?.points)
        val card = FileVault(file).read().cards.first()
        assertEquals("used", card.state)
        // The card is marked used and tied to the redeeming phone.
        assertEquals(PHONE, card.usedBy)
    }

    @Test
    fun redeemCapsPointsAtOneMillion() {
        edit { it.copy(cards = listOf(CardRow("ABCDEFGH2345", 1_000, "new"))) }
        val g = loggedIn()
        // 999 500 + 1 000 = 1 000 500, which is capped to 1 000 000.
        edit { s -> s.copy(accounts = s.accounts.map { it.copy(points = 999_500) }) }
        assertTrue(g.redeem("ABCDEFGH2345").ok)
        assertEquals(1_000_000, g.account()?.points)
    }

    @Test
    fun roomNameIs1To32AndOneRoomPerDevice() {
        assertEquals("请先登录", gate().saveRoom("晚间场").message)
        val g = loggedIn()
        // Blank after trimming counts as empty. The limit is 32 characters: 33 is refused and 32
        // is saved.
        assertEquals("先写直播间名称", g.saveRoom("   ").message)
        assertEquals("名称不超过 32 字", g.saveRoom("场".repeat(33)).message)
        assertTrue(g.saveRoom("场".repeat(32)).ok)
        // A second room is refused while the first exists.
        assertEquals("这台设备只能有一个直播间，先删除旧的", g.saveRoom("第二间").message)
        assertEquals(1, g.rooms().size)
    }

    @Test
    fun startNeedsShareLink() {
        val g = loggedIn()
        g.saveRoom("晚间场")
        val id = g.rooms().single().id
        // A room without a share link cannot start and stays off the air; an unknown id gets its
        // own reply.
        assertEquals("先填直播间分享口令", g.startRoom(id).message)
        assertFalse(g.rooms().single().streaming)
        assertEquals("这个直播间不存在", g.startRoom("nope").message)
    }

    @Test
    fun oldOrBrokenLedgerStillDecodes() {
        file.parentFile.mkdirs()
        // A ledger holding only users plus an unknown key still loads, and login then adds the
        // default AccountRow.
        file.writeText("""{"users":[{"phone":"$PHONE","digest":"${DevicePasswordDigest.hex(PHONE, PW)}"}],"extra":1}""")
        val g = gate()
        assertTrue(g.login(PHONE, PW).ok)
        assertEquals(listOf(AccountRow(PHONE)), FileVault(file).read().accounts)

        // Unreadable JSON reads as an empty ledger: no rooms and no users.
        file.writeText("{not json")
        assertTrue(gate().rooms().isEmpty())
        assertFalse(gate().login(PHONE, PW).ok)
    }

    /**
     * Reply texts expected by several tests.
     */
    private object GateReplyText {
        const val WRONG = "手机号或密码不对"
        const val LOCKED = "这个号连续失败 5 次，请 30 秒后再试"
        const val BAD_CODE = "验证码不对、过期，或不是这个手机号的"
    }

    /**
     * PW meets both password rules: at least 8 characters, and both letters and digits.
     */
    companion object {
        const val PHONE = "13800138000"
        const val OTHER = "13900139000"
        const val PW = "abc12345"
        const val CARD_BAD = "这张卡密不能用"
    }
}
