/*
 * Runs on-device registration, login, password reset, card redemption and a single live room on
 * top of one VaultSnapshot: each operation reads the snapshot from the vault, builds a changed
 * copy and writes the whole copy back. Every public method holds the same monitor, so one
 * read-modify-write cannot interleave with another on this instance. SMS codes come from
 * requestSms, which stores a code with an expiry and a per-phone, per-purpose cooldown row;
 * register and resetPassword then take the code out through consumeSms. Login keeps failure counts
 * in lock rows through LoginLock, and on success it clears the lock and writes a fresh session
 * token. The room methods and redeem find the caller through the private sessionPhone(snap).
 */
package com.pelvanex.core.gate

import com.pelvanex.core.auth.DevicePasswordDigest
import com.pelvanex.core.auth.LoginLock
import com.pelvanex.core.auth.PasswordRules
import com.pelvanex.core.ledger.CardRedeem
import com.pelvanex.core.phone.PhoneRules
import com.pelvanex.core.store.AccountRow
import com.pelvanex.core.store.AccountVault
import com.pelvanex.core.store.CoolRow
import com.pelvanex.core.store.LockRow
import com.pelvanex.core.store.RoomRow
import com.pelvanex.core.store.SmsRow
import com.pelvanex.core.store.UserRow
import com.pelvanex.core.store.VaultSnapshot
import com.pelvanex.core.time.AppClock
import com.pelvanex.core.time.SystemAppClock

/**
 * LocalGate — 注册 / 登录 / 找回 / 兑换 / 直播间 的本机实现。
 *
 * 数据读写经由 [AccountVault]，数据形状见 [com.pelvanex.core.store.VaultSnapshot]；
 * 时钟由 [AppClock] 注入，随机串由 [TokenSource] 注入。
 * 所有公开方法在同一把锁内执行。
 */
class LocalGate(
    private val vault: AccountVault,
    private val clock: AppClock = SystemAppClock,
    private val tokens: TokenSource = SecureTokenSource(),
) {

    /**
     * Both values are compared against clock.now() epoch milliseconds. The cooldown is shorter
     * than the expiry, so a new request after 60s replaces a code that is still valid.
     */
    companion object {
        /** 短信冷却 60s。 */
        const val SMS_COOL_MS: Long = 60_000L

        /** 短信过期 5min。 */
        const val SMS_TTL_MS: Long = 5 * 60_000L
    }

    /**
     * Guards every public method. saveRoom calls the public sessionPhone() while already holding
     * it, which works because JVM monitors are reentrant.
     */
    private val monitor = Any()

    // ───────────────────────────────────────────────────────────
    // 查询
    // ───────────────────────────────────────────────────────────

    /** 当前会话手机号（无会话返回 null）。 */
    fun sessionPhone(): String? = synchronized(monitor) {
        val s = vault.read()
        // A blank token means no session, even if sessionPhone still holds a number.
        if (s.sessionToken.isBlank()) return null
        // 校验会话指向的号码仍是已注册用户。
        if (!PhoneRules.isValid(s.sessionPhone)) return null
        // The session survives only while a user row with that exact phone string exists.
        return if (s.users.any { it.phone == s.sessionPhone }) s.sessionPhone else null
    }

    /** 当前会话账户（无会话或账户行被删返回 null）。 */
    fun account(): AccountRow? = synchronized(monitor) {
        // Reads the vault twice inside the lock. The private overload takes a snapshot, so it does
        // not lock again.
        val phone = sessionPhone(vault.read()) ?: return null
        vault.read().accounts.firstOrNull { it.phone == phone }
    }

    /** 全量房间列表。 */
    fun rooms(): List<RoomRow> = synchronized(monitor) { vault.read().rooms }

    // ───────────────────────────────────────────────────────────
    // 短信码
    // ───────────────────────────────────────────────────────────

    /**
     * 申请短信码。返回 (message, previewCode?) —— UI 层在预览模式下展示 previewCode。
     */
    fun requestSms(purpose: SmsPurpose, rawPhone: String): SmsTicket = synchronized(monitor) {
        // The rest of the method uses the digits-only form, so stored rows and later lookups agree
        // on the key.
        val phone = PhoneRules.digits(rawPhone)
        if (!PhoneRules.isValid(phone)) {
            return@synchronized SmsTicket("请输入 11 位手机号", null)
        }
        val snap = vault.read()
        // Only REGISTER refuses numbers that are already registered. FORGOT requests for unknown
        // numbers go on and get the same reply as known ones.
        if (purpose == SmsPurpose.REGISTER) {
            if (snap.users.any { it.phone == phone }) {
                return@synchronized SmsTicket("这个手机号已经注册，去登录", null)
            }
        }
        val now = clock.now()
        val cool = snap.cool.firstOrNull { it.phone == phone && it.purpose == purpose.key }
        // The cooldown blocks strictly before untilEpochMs. A request at t=0 stores 60000, so
        // requests at t=59999 are refused and the one at t=60000 goes through.
        if (cool != null && cool.untilEpochMs > now) {
            return@synchronized SmsTicket("请稍后再获取验证码", null)
        }
        // The code is drawn even when it will not be stored, so the returned previewCode is always
        // non-null here.
        val code = tokens.smsCode()
        // 找回密码时号码未注册：只清掉旧码，不写入新码。
        val shouldPersistSms = !(purpose == SmsPurpose.FORGOT && snap.users.none { it.phone == phone })

        // Any earlier code for the same phone and purpose is dropped first, so at most one row per
        // pair exists and the newest code replaces the old one.
        val smsRows = snap.sms
            .filter { !(it.phone == phone && it.purpose == purpose.key) }
            .let { rows ->
                if (shouldPersistSms) {
                    rows + SmsRow(
                        phone = phone,
                        purpose = purpose.key,
                        code = code,
                        expEpochMs = now + SMS_TTL_MS,
                    )
                } else {
                    rows
                }
            }
        // The cooldown row is written whether or not a code was stored, so an unknown FORGOT
        // number is also throttled.
        val coolRows = snap.cool
            .filter { !(it.phone == phone && it.purpose == purpose.key) } +
            CoolRow(phone, purpose.key, now + SMS_COOL_MS)

        vault.write(snap.copy(sms = smsRows, cool = coolRows))
        // Returns the generated code to the caller in every case that reaches this line. For an
        // unregistered FORGOT number it matches no stored row, so resetPassword later fails.
        return@synchronized SmsTicket(
            message = "预览不发短信。页面上的数字可以用。",
            previewCode = code,
        )
    }

    /**
     * 读出某号某用途的验证码。无效或过期返回 null。
     */
    fun peekSms(purpose: SmsPurpose, rawPhone: String): String? = synchronized(monitor) {
        val phone = PhoneRules.digits(rawPhone)
        val now = clock.now()
        // A row stays readable up to and including expEpochMs. consumeSms uses the same boundary
        // because it rejects only when expEpochMs < now.
        vault.read().sms.firstOrNull {
            it.phone == phone && it.purpose == purpose.key && it.expEpochMs >= now
        }?.code
    }

    // ───────────────────────────────────────────────────────────
    // 注册 / 登录 / 找回
    // ───────────────────────────────────────────────────────────

    fun register(
        rawPhone: String,
        code: String,
        password: String,
        again: String,
        agreed: Boolean,
    ): GateReply = synchronized(monitor) {
        val phone = PhoneRules.digits(rawPhone)
        if (!PhoneRules.isValid(phone)) return@synchronized GateReply(false, "请输入 11 位手机号")

        val snap = vault.read()
        // The consumed snapshot is held only in memory. If any later check fails, nothing is
        // written and the code stays usable.
        val after = consumeSms(snap, SmsPurpose.REGISTER, phone, code) ?: return@synchronized GateReply(
            false,
            "验证码不对、过期，或不是这个手机号的",
        )

        // An empty string from PasswordRules.problem means the password passes. Any other text is
        // shown as the error.
        val pwErr = PasswordRules.problem(password, phone)
        if (pwErr.isNotEmpty()) return@synchronized GateReply(false, pwErr)
        if (password != again) return@synchronized GateReply(false, "两次密码不一致")
        if (!agreed) return@synchronized GateReply(false, "请先阅读并同意协议")

        // Checked again against the snapshot read under the lock, because a user may have
        // registered after the code was requested.
        if (after.users.any { it.phone == phone }) {
            return@synchronized GateReply(false, "这个手机号已经注册，去登录")
        }

        val user = UserRow(phone, DevicePasswordDigest.hex(phone, password))
        // Any existing account row for this phone is replaced by this new row.
        val account = AccountRow(phone, 360, "12个月")

        vault.write(
            after.copy(
                users = after.users + user,
                accounts = after.accounts.filterNot { it.phone == phone } + account,
                // 注册完成后清空会话，要用户用新密码登录一次。
                sessionToken = "",
                sessionPhone = "",
            ),
        )
        GateReply(true, "注册成功，请登录")
    }

    /**
     * 登录。
     *
     * @param keep 为 true 时会话保持；为 false 时会话在 [releaseIfEphemeral] 时被清掉。
     */
    fun login(rawPhone: String, password: String, keep: Boolean = true): GateReply =
        synchronized(monitor) {
            val phone = PhoneRules.digits(rawPhone)
            val nowMs = clock.now()
            val snap = vault.read()

            val curLock = snap.locks.firstOrNull { it.phone == phone }
            // The lock is checked before the phone and password are validated, so a locked number
            // gets the lock message even for an empty password.
            if (curLock != null && LoginLock.isLocked(curLock.untilEpochMs, nowMs)) {
                return@synchronized GateReply(false, "这个号连续失败 5 次，请 30 秒后再试")
            }

            if (!PhoneRules.isValid(phone)) return@synchronized GateReply(false, "请输入 11 位手机号")
            if (password.isEmpty()) return@synchronized GateReply(false, "请输入密码")

            val user = snap.users.firstOrNull { it.phone == phone }
            val digest = DevicePasswordDigest.hex(phone, password)
            if (user == null || user.digest != digest) {
                // Starts from 0 fails and 0 expiry when no lock row exists. LoginLock returns the
                // next counters and whether this failure locked the number.
                val (next, locked) = LoginLock.onFailure(curLock?.fails ?: 0, curLock?.untilEpochMs ?: 0L, nowMs)
                // Failures are persisted for unknown numbers too, so both cases give the same
                // reply and the same counting.
                vault.write(snap.withLock(phone, LockRow(phone, next.fails, next.untilEpochMs)))
                val msg = if (locked) {
                    "这个号连续失败 5 次，请 30 秒后再试"
                } else {
                    "手机号或密码不对"
                }
                return@synchronized GateReply(false, msg)
            }

            // A disabled user is refused only after the password matches, and the failure counter
            // is neither raised nor cleared.
            if (user.disabled) return@synchronized GateReply(false, "这个号已停用")

            // Keeps an existing account row or creates a default one, so account() has a row after
            // any successful login.
            val account = snap.accounts.firstOrNull { it.phone == phone } ?: AccountRow(phone)
            // A correct password erases the failure history for this phone.
            val freshSnap = snap.withoutLock(phone)
            vault.write(
                freshSnap.copy(
                    accounts = freshSnap.accounts.filterNot { it.phone == phone } + account,
                    sessionToken = tokens.token(),
                    sessionPhone = phone,
                    sessionSticky = keep,
                ),
            )
            GateReply(true, "已登录")
        }

    /** 不保留时把会话擦掉。 */
    fun releaseIfEphemeral() = synchronized(monitor) {
        val snap = vault.read()
        // Clears only non-sticky sessions. sessionSticky comes from the keep flag of the last
        // login.
        if (snap.sessionPhone.isNotEmpty() && !snap.sessionSticky) {
            vault.write(snap.copy(sessionToken = "", sessionPhone = ""))
        }
    }

    /** 找回密码（短信码）。失败不解锁原密码。 */
    fun resetPassword(
        rawPhone: String,
        code: String,
        password: String,
        again: String,
    ): GateReply = synchronized(monitor) {
        val phone = PhoneRules.digits(rawPhone)
        if (!PhoneRules.isValid(phone)) return@synchronized GateReply(false, "请输入 11 位手机号")
        // The password rules run before the code is checked, so a weak password leaves the SMS
        // code unconsumed.
        val pwErr = PasswordRules.problem(password, phone)
        if (pwErr.isNotEmpty()) return@synchronized GateReply(false, pwErr)
        if (password != again) return@synchronized GateReply(false, "两次密码不一致")

        val snap = vault.read()
        val user = snap.users.firstOrNull { it.phone == phone }
        // consumeSms runs only for a registered phone. If the user is unknown, after stays null
        // and both cases return the same message.
        val after = user?.let { consumeSms(snap, SmsPurpose.FORGOT, phone, code) }
        if (user == null || after == null) {
            return@synchronized GateReply(false, "验证码不对、过期，或不是这个手机号的")
        }

        val newDigest = DevicePasswordDigest.hex(phone, password)
        // Replaces the user row with the new digest, drops the used code, ends any session and
        // clears login failures, so a locked number can log in at once.
        vault.write(
            after.copy(
                users = after.users.filterNot { it.phone == phone } + user.copy(digest = newDigest),
                // 重置密码后清空当前会话。
                sessionToken = "",
                sessionPhone = "",
            ).withoutLock(phone),
        )
        GateReply(true, "密码已重置，请重新登录")
    }

    /** 登出：清会话 token（保留账户与房间）。 */
    fun logout() = synchronized(monitor) {
        val snap = vault.read()
        // Only the session fields are cleared. sessionSticky, accounts, rooms and other rows stay
        // as they are.
        vault.write(snap.copy(sessionToken = "", sessionPhone = ""))
    }

    // ───────────────────────────────────────────────────────────
    // 兑换码 / 直播间
    // ───────────────────────────────────────────────────────────

    /** 兑换卡密并更新当前账户。 */
    fun redeem(raw: String): GateReply = synchronized(monitor) {
        val snap = vault.read()
        val phone = sessionPhone(snap)
        val row = if (phone != null) snap.accounts.firstOrNull { it.phone == phone } else null
        // Called even without a session, with an empty phone and a null row, so the caller gets
        // CardRedeem's own message.
        val outcome = CardRedeem.apply(phone ?: "", row, raw, snap.cards)
        // Writes only when CardRedeem succeeded and there is both a session phone and an updated
        // account. Otherwise the message is returned and the vault is left as it was.
        if (!outcome.ok || phone == null || outcome.account == null) {
            return@synchronized GateReply(false, outcome.message)
        }
        // The account row and the card list from the outcome are written together in one snapshot.
        vault.write(
            snap.copy(
                accounts = snap.accounts.filterNot { it.phone == phone } + outcome.account,
                cards = outcome.cards,
            ),
        )
        GateReply(true, outcome.message)
    }

    /** 新建直播间。一台设备只能有一间。 */
    fun saveRoom(title: String): GateReply = synchronized(monitor) {
        sessionPhone() ?: return@synchronized GateReply(false, "请先登录")
        val name = title.trim()
        if (name.isEmpty()) return@synchronized GateReply(false, "先写直播间名称")
        // The length check uses the trimmed name: 32 characters pass, 33 are refused.
        if (name.length > 32) return@synchronized GateReply(false, "名称不超过 32 字")

        val snap = vault.read()
        // Refuses while any room exists, so deleteRoom has to run before a new room can be made.
        if (snap.rooms.isNotEmpty()) {
            return@synchronized GateReply(false, "这台设备只能有一个直播间，先删除旧的")
        }
        // The room id comes from the same token source as session tokens.
        val room = RoomRow(tokens.token(), name)
        vault.write(snap.copy(rooms = snap.rooms + room))
        GateReply(true, "已保存在这台设备")
    }

    fun saveRoomLink(id: String, rawLink: String): GateReply = synchronized(monitor) {
        sessionPhone(vault.read()) ?: return@synchronized GateReply(false, "请先登录")
        val link = rawLink.trim()
        // An empty link is accepted here, but startRoom then refuses it as blank.
        if (link.length > 120) return@synchronized GateReply(false, "分享口令不超过 120 字")
        val snap = vault.read()
        val row = snap.rooms.firstOrNull { it.id == id }
            ?: return@synchronized GateReply(false, "这个直播间不存在")
        // Only the matching row gets the new link. Its streaming flag is left as it was.
        vault.write(snap.copy(rooms = snap.rooms.map { if (it.id == id) row.copy(shareLink = link) else it }))
        GateReply(true, "分享口令已保存")
    }

    fun startRoom(id: String): GateReply = synchronized(monitor) {
        sessionPhone(vault.read()) ?: return@synchronized GateReply(false, "请先登录")
        val snap = vault.read()
        val row = snap.rooms.firstOrNull { it.id == id }
            ?: return@synchronized GateReply(false, "这个直播间不存在")
        if (row.shareLink.isBlank()) return@synchronized GateReply(false, "先填直播间分享口令")
        // Sets streaming to true for the chosen room and false for every other room, so at most
        // one room streams.
        vault.write(snap.copy(rooms = snap.rooms.map { it.copy(streaming = it.id == id) }))
        GateReply(true, "已在播")
    }

    fun stopRoom(id: String): GateReply = synchronized(monitor) {
        sessionPhone(vault.read()) ?: return@synchronized GateReply(false, "请先登录")
        val snap = vault.read()
        if (snap.rooms.none { it.id == id }) return@synchronized GateReply(false, "这个直播间不存在")
        // Stops every room, not only the one with the given id. The id only has to exist.
        vault.write(snap.copy(rooms = snap.rooms.map { it.copy(streaming = false) }))
        GateReply(true, "已停播")
    }

    fun deleteRoom(id: String) = synchronized(monitor) {
        // Returns silently with no session. A missing id is also a silent no-op, because the
        // filter removes nothing.
        sessionPhone(vault.read()) ?: return@synchronized
        val snap = vault.read()
        vault.write(snap.copy(rooms = snap.rooms.filterNot { it.id == id }))
    }

    // ─────────────────────────────────────────────────
    // 私有 helpers
    // ─────────────────────────────────────────────────

    private fun sessionPhone(snap: VaultSnapshot): String? {
        // Same checks as the public sessionPhone() but on a snapshot the caller already read, with
        // no locking of its own.
        if (snap.sessionToken.isBlank()) return null
        if (!PhoneRules.isValid(snap.sessionPhone)) return null
        return if (snap.users.any { it.phone == snap.sessionPhone }) snap.sessionPhone else null
    }

    private fun consumeSms(
        snap: VaultSnapshot,
        purpose: SmsPurpose,
        phone: String,
        code: String,
    ): VaultSnapshot? {
        val now = clock.now()
        // Looks up the single row for this phone and purpose that requestSms keeps. No row means
        // no code was stored or it was already used.
        val entry = snap.sms.firstOrNull { it.phone == phone && it.purpose == purpose.key } ?: return null
        if (entry.expEpochMs < now) return null
        // Only the entered code is trimmed. It must then match the stored code exactly.
        if (entry.code != code.trim()) return null
        // Returns a copy without the row, so the code is used up only if the caller writes this
        // snapshot.
        return snap.copy(sms = snap.sms.filterNot { it.phone == phone && it.purpose == purpose.key })
    }

    /**
     * Replaces any earlier lock row for the phone and forces the row's phone to match the key used
     * for filtering.
     */
    private fun VaultSnapshot.withLock(phone: String, row: LockRow): VaultSnapshot =
        copy(locks = locks.filterNot { it.phone == phone } + row.copy(phone = phone))

    /**
     * Leaves the other numbers' lock rows untouched.
     */
    private fun VaultSnapshot.withoutLock(phone: String): VaultSnapshot =
        copy(locks = locks.filterNot { it.phone == phone })
}
