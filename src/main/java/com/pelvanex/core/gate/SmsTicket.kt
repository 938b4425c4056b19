package com.pelvanex.core.gate

/** The sms request result. [previewCode] may be null. */
data class SmsTicket(val message: String, val previewCode: String?)
