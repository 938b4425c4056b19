/*
 * Keeps the floating live window's process in the foreground. Each start command posts a
 * low-importance notification and enters the foreground. On API 34 and later it declares the
 * special-use type, adding the microphone type only when RECORD_AUDIO is granted. START_STICKY
 * asks the system to recreate the service after it is killed.
 */
package com.pelvanex

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.IBinder
import androidx.core.content.ContextCompat

/**
 * 直播小窗的前台保活服务：把 App 拉成前台态，退桌面/灭屏时进程不被冻结。
 */
class FloatKeep : Service() {
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val ch = "feidie-float"
        val nm = getSystemService(NotificationManager::class.java)
        // This runs on every start command. Reusing the same channel id keeps a single channel.
        nm.createNotificationChannel(NotificationChannel(ch, "直播小窗", NotificationManager.IMPORTANCE_LOW))
        val n = Notification.Builder(this, ch)
            .setContentTitle("菲豆智播")
            .setContentText("直播小窗盖在其它应用上")
            .setSmallIcon(android.R.drawable.ic_media_play)
            .build()
        if (Build.VERSION.SDK_INT >= 34) {
            // 已授 RECORD_AUDIO 才加 MICROPHONE 类型，避免未授权时 SecurityException
            val mic = if (ContextCompat.checkSelfPermission(this,
                    android.Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED)
                ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE else 0
            val type = ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE or mic
            // If the typed call throws, the service enters the foreground without a type instead.
            try { startForeground(41, n, type) } catch (e: Exception) { startForeground(41, n) }
        } else startForeground(41, n)
        return START_STICKY
    }
    override fun onBind(intent: Intent?): IBinder? = null
    companion object {
        /**
         * Unlike BuyinKeep.start, any exception here reaches the caller.
         */
        fun start(context: Context) { context.startForegroundService(Intent(context, FloatKeep::class.java)) }
        fun stop(context: Context) { context.stopService(Intent(context, FloatKeep::class.java)) }
    }
}
