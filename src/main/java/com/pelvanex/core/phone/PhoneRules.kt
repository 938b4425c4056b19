/*
 * Normalises, validates and masks eleven-digit phone numbers whose first digit is 1.
 */
package com.pelvanex.core.phone

object PhoneRules {

    /**
     * Keeps only digits, then truncates to eleven, so longer input is cut without error.
     */
    fun digits(value: String?): String =
        (value ?: "").filter { it.isDigit() }.take(11)

    fun isValid(phone: String?): Boolean =
        phone != null && phone.length == 11 && phone[0] == '1' && phone.all { it.isDigit() }

    /** Masked form for display: first 3 and last 4 digits. */
    fun mask(phone: String?): String {
        if (phone == null || phone.length < 7) return "未登录"
        return phone.take(3) + "****" + phone.takeLast(4)
    }
}
