package com.pelvanex.ui.screens

import androidx.compose.runtime.Composer

// Forwards the captured arguments together with the composer to homeScreenLambda.
class HomeScreenKtLambda12(
    val number: Int,
    val firstFlag: Boolean,
    val secondFlag: Boolean,
    val firstText: String,
    val secondText: String,
    val thirdText: String,
    val fourthText: String,
    val fifthText: String,
    val sixthText: String,
    val seventhText: String,
    val firstAction: () -> Unit,
    val secondAction: () -> Unit,
    val thirdAction: () -> Unit,
    val fourthAction: () -> Unit,
    val fifthAction: () -> Unit,
    val sixthAction: () -> Unit,
    val seventhAction: () -> Unit,
    val eighthAction: () -> Unit,
    val valueHandler: (String) -> Unit,
    val changedFlags: Int,
    val changedFlags1: Int,
    val defaultFlags: Int
) : (Composer, Int) -> Unit {

    /**
     * Captured fields stay fixed; only composer and flags change from call to call.
     */
    override fun invoke(composer: Composer, flags: Int) {
        // Keep this order matching homeScreenLambda. Seven Strings and eight actions sit side by
        // side, so a swapped argument still compiles.
        homeScreenLambda(
            number, firstFlag, secondFlag, firstText, secondText, thirdText, fourthText, fifthText,
            sixthText, seventhText, firstAction, secondAction, thirdAction, fourthAction, fifthAction,
            sixthAction, seventhAction, eighthAction, valueHandler, changedFlags, changedFlags1,
            defaultFlags, composer, flags
        )
    }
}
