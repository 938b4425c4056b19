package com.pelvanex.core.auth

/**
 * 设备密码规则：至少 8 位，同时含字母+数字，且不得等于手机号。
 * 纯函数，无 Android SDK 依赖。
 */
object PasswordRules {
    /** 合法返回 ""，否则返回给人看的一句原因。 */
    fun problem(password: String, phone: String): String = when {
        password.length < 8 -> "密码至少 8 位"
        // isLetter also accepts non-Latin letters such as Chinese characters.
        password.none { it.isLetter() } || password.none { it.isDigit() } -> "密码要同时有字母和数字"
        password == phone -> "密码不能和手机号一样"
        else -> ""
    }
}
