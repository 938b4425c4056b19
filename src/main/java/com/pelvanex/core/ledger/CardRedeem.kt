package com.pelvanex.core.ledger

import com.pelvanex.core.store.AccountRow
import com.pelvanex.core.store.CardRow

/**
 * Card redemption. A card is single-use and is marked with the phone that
 * redeems it; it only adds points, up to [POINT_CAP].
 */
object CardRedeem {

    /** Total points hard cap. */
    const val POINT_CAP = 1_000_000

    private val codePattern = Regex("^[A-Z2-9]{12}\$")

    /** Normalise user-typed card input (upper-case, keep only A-Z and 2-9). */
    fun normalize(raw: String?): String =
        (raw ?: "").uppercase().filter { it in 'A'..'Z' || it in '2'..'9' }

    /**
     * Pure redemption: [cards] / [account] in, next state out.
     * Fails invalid / used codes with the unified message.
     */
    fun apply(
        phone: String,
        account: AccountRow?,
        raw: String?,
        cards: List<CardRow>,
    ): RedeemOutcome {
        if (account == null) {
            return RedeemOutcome(false, "请先登录再兑换", null, cards)
        }
        // For example, "abcd-efgh-2345" becomes "ABCDEFGH2345".
        val code = normalize(raw)
        // normalize already drops other characters, so in practice this only rejects codes that
        // are not exactly 12 characters.
        if (!codePattern.matches(code)) {
            return RedeemOutcome(false, "这张卡密不能用", account, cards)
        }
        val card = cards.firstOrNull { it.code == code }
        // Unknown, used and non-positive cards all get the same message, so callers cannot tell
        // them apart.
        if (card == null || card.state != "new" || card.points <= 0) {
            return RedeemOutcome(false, "这张卡密不能用", account, cards)
        }
        // Sum in Long so it cannot overflow Int, then cap it: 999,500 + 1,000 gives 1,000,000.
        val nextPoints = (account.points.toLong() + card.points)
            .coerceAtMost(POINT_CAP.toLong())
            .toInt()
        val nextAccount = account.copy(points = nextPoints)
        // Only the matching card changes, and list order is kept.
        val nextCards = cards.map {
            if (it.code == code) it.copy(state = "used", usedBy = phone) else it
        }
        return RedeemOutcome(
            ok = true,
            message = "已加上 ${card.points} 算力。只加在这台设备",
            account = nextAccount,
            cards = nextCards,
        )
    }
}
