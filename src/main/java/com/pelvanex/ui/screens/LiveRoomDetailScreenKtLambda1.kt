package com.pelvanex.ui.screens

import androidx.compose.runtime.Composer

// Forwards the captured arguments together with the composer to liveRoomDetailScreenLambda.
class LiveRoomDetailScreenKtLambda1(
    val firstText: String,
    val secondText: String,
    val firstFlag: Boolean,
    val secondFlag: Boolean,
    val firstAction: () -> Unit,
    val firstHandler: (String) -> Unit,
    val secondAction: () -> Unit,
    val thirdAction: () -> Unit,
    val secondHandler: (String) -> Unit,
    val fourthAction: () -> Unit,
    val thirdHandler: (String) -> Unit,
    val fifthAction: () -> Unit,
    val fourthHandler: (String) -> Unit,
    val changedFlags: Int,
    val changedFlags1: Int,
    val defaultFlags: Int
) : (Composer, Int) -> Unit {

    /**
     * Captured fields stay fixed; each call supplies only composer and flags.
     */
    override fun invoke(composer: Composer, flags: Int) {
        // Keep this order matching liveRoomDetailScreenLambda. Same-typed arguments sit next to
        // each other, so a swap still compiles.
        liveRoomDetailScreenLambda(
            firstText, secondText, firstFlag, secondFlag, firstAction, firstHandler, secondAction,
            thirdAction, secondHandler, fourthAction, thirdHandler, fifthAction, fourthHandler,
            changedFlags, changedFlags1, defaultFlags, composer, flags
        )
    }
}
