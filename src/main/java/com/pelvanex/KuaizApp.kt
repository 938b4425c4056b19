/*
 * Builds the app-wide LocalGate at startup. It is backed by ledger.json in internal storage, and
 * reading gate before onCreate throws.
 */
package com.pelvanex

import android.app.Application
import com.pelvanex.core.gate.LocalGate
import com.pelvanex.core.store.FileVault
import java.io.File

/**
 * Application：持有基于本机凭证库 ledger.json 的 LocalGate。
 */
class KuaizApp : Application() {
    lateinit var gate: LocalGate
        private set

    override fun onCreate() {
        super.onCreate()
        gate = LocalGate(FileVault(File(filesDir, "ledger.json")))
    }
}
