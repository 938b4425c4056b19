/*
 * Draws six-digit SMS codes and 32-character hex tokens from one shared SecureRandom.
 */
package com.pelvanex.core.gate

import java.security.SecureRandom

class SecureTokenSource : TokenSource {

    private val random = SecureRandom()

    /**
     * nextInt(900_000) spans 0..899999, so codes run 100000..999999.
     */
    override fun smsCode(): String = (100_000 + random.nextInt(900_000)).toString()

    override fun token(): String {
        val bytes = ByteArray(16)
        random.nextBytes(bytes)
        return bytes.joinToString("") { "%02x".format(it) }
    }
}
