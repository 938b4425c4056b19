/*
 * Hashes the UTF-8 bytes of phone, newline and password with SHA-256 into one hex string.
 */
package com.pelvanex.core.auth

import java.security.MessageDigest

/**
 * 设备密码摘要：SHA-256(手机号 + "\n" + 密码) 的十六进制。
 */
object DevicePasswordDigest {

    /** SHA-256(手机号 + \n + 密码) → 小写十六进制。手机号先于密码拼入，使不同账号同密码摘要不同。 */
    fun hex(phone: String, password: String): String {
        val md = MessageDigest.getInstance("SHA-256")
        val bytes = md.digest((phone + "\n" + password).toByteArray(Charsets.UTF_8))
        // Formats each signed byte as two digits, so -1 gives "ff" and 32 bytes give 64
        // characters.
        return bytes.joinToString("") { "%02x".format(it) }
    }
}
