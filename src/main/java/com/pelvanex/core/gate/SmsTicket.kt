package com.pelvanex.core.gate

/** The sms request result. [shownCode] may be null. */
data class SmsTicket(val message: String, val shownCode: String?)
