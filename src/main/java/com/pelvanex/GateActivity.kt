/*
 * Hosts the Compose AppRoot on a GateViewModel built from the app-wide gate. When the activity
 * really finishes, it asks the gate to drop a session that is not kept.
 */
package com.pelvanex

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.pelvanex.ui.AppRoot
import com.pelvanex.ui.GateViewModel
import com.pelvanex.ui.KuaizTheme

/**
 * 原生壳：在 KuaizApp.gate（本机 ledger.json）之上跑 Compose 版 AppRoot。
 */
class GateActivity : ComponentActivity() {
    /**
     * viewModels keeps one model across configuration changes, so this factory runs only when no
     * model exists yet for this activity.
     */
    private val model by viewModels<GateViewModel> {
        viewModelFactory { initializer { GateViewModel((application as KuaizApp).gate) } }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent { KuaizTheme { AppRoot(model) } }
    }

    override fun onDestroy() {
        // 只在真正结束时清掉不保留的会话；旋转屏幕重建不算。
        if (isFinishing) (application as KuaizApp).gate.releaseIfEphemeral()
        super.onDestroy()
    }
}
