/*
 * Starts BuyinKeep after device boot if the "cfg" JSON saved in the "buyin" preferences has "on"
 * equal to 1.
 */
package com.pelvanex

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import org.json.JSONObject

class BootReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != Intent.ACTION_BOOT_COMPLETED) return
        // Missing, blank or malformed config counts as disabled, and start failures are swallowed.
        val enabled = runCatching {
            val prefs = context.getSharedPreferences("buyin", Context.MODE_PRIVATE)
            JSONObject(prefs.getString("cfg", "") ?: "").optInt("on") == 1
        }.getOrDefault(false)
        if (enabled) runCatching { BuyinKeep.start(context) }
    }
}
