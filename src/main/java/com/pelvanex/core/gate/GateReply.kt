/*
 * Carries an ok flag together with a message for display.
 */
package com.pelvanex.core.gate

data class GateReply(val ok: Boolean, val message: String)
