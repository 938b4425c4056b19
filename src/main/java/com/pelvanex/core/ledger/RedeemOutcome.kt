package com.pelvanex.core.ledger

import com.pelvanex.core.store.AccountRow
import com.pelvanex.core.store.CardRow

/** Result of redeeming a card: the next [cards]/[account] state. */
data class RedeemOutcome(
    val ok: Boolean,
    val message: String,
    val account: AccountRow?,
    val cards: List<CardRow>,
)
