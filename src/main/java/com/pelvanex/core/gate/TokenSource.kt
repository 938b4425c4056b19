package com.pelvanex.core.gate

/** Source of one-time codes and session tokens. */
interface TokenSource {
    fun smsCode(): String
    /**
     * By default a token is only a six-digit sms code. SecureTokenSource overrides this.
     */
    fun token(): String = smsCode()
}
