/*
 * Keeps a foreground service alive so the engine keeps running while the app is in the background
 * or the screen is locked. onCreate posts an ongoing minimum-priority notification, enters the
 * foreground and takes the CPU lock. Every later onStartCommand refreshes that lock and calls
 * BuyinEngine.ensureStarted. Removing the task starts the service again, and onDestroy gives the
 * lock back. The companion starts, stops and checks the service, and also walks a list of vendor
 * settings screens so the user can allow the app to run in the background.
 */
package com.pelvanex

import android.app.ActivityManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.IBinder
import android.os.PowerManager
import android.provider.Settings
import androidx.core.app.NotificationCompat

/**
 * 常驻前台服务：讲解台引擎在后台/锁屏时不被杀、不停。
 * 前台通知 + START_STICKY + 划掉最近任务后重启服务 + BuyinEngine.ensureStarted 拉活；
 * 另持有一把 PARTIAL_WAKE_LOCK（CPU 锁、不亮屏），让锁屏后定时任务仍有 CPU 执行。
 */
class BuyinKeep : Service() {
    /**
     * Created once by holdCpu and then reused. It is not reference-counted, so the single release
     * in onDestroy frees it however many acquires came before.
     */
    private var wakeLock: PowerManager.WakeLock? = null

    override fun onCreate() {
        super.onCreate()
        val nm = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The channel must exist before the notification built on CH is posted. Creating it again
        // on a later onCreate with the same id does not fail.
        nm.createNotificationChannel(NotificationChannel(CH, "商品讲解", NotificationManager.IMPORTANCE_MIN))
        // Tapping the notification opens BuyinWebActivity. FLAG_IMMUTABLE is required for
        // PendingIntents on API 31 and later.
        val pi = PendingIntent.getActivity(this, 0, Intent(this, BuyinWebActivity::class.java),
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
        val noti = NotificationCompat.Builder(this, CH)
            .setSmallIcon(android.R.drawable.ic_dialog_info)
            .setContentTitle("商品讲解运行中")
            .setContentText("中控台在后台替你盯弹幕、弹商品卡")
            .setContentIntent(pi)
            .setOngoing(true)
            .setPriority(NotificationCompat.PRIORITY_MIN)
            .build()
        // A service launched through startForegroundService must call startForeground shortly
        // after it starts, or the system stops the app.
        startForeground(NID, noti)
        holdCpu()
    }

    private fun holdCpu() {
        runCatching {
            if (wakeLock == null) {
                val pm = getSystemService(Context.POWER_SERVICE) as PowerManager
                // With reference counting off, one release() frees the lock even after many
                // acquire() calls.
                wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "pelvanex:buyin-engine")
                    .apply { setReferenceCounted(false) }
            }
            // 带 12 小时超时；重复调用会刷新超时
            wakeLock?.acquire(43_200_000L)
        }
    }

    // 每次启动都重新持锁并确保引擎已启动
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // onStartCommand runs on every start() call, so each call also resets the 12-hour lock
        // window (43,200,000 ms).
        holdCpu()
        // A failure here is only logged with the exception's simple class name. The service itself
        // keeps running.
        runCatching { BuyinEngine.ensureStarted(applicationContext) }
            .onFailure { BuyinEngine.log("engine-ensure失败:${it.javaClass.simpleName}") }
        // START_STICKY lets the system recreate the service after a kill. It may then pass a null
        // intent, which this method never reads.
        return START_STICKY
    }

    // 划掉最近任务后把服务重新拉起来
    override fun onTaskRemoved(rootIntent: Intent?) {
        // Any exception from this restart attempt, such as a background-start refusal, is
        // swallowed by runCatching.
        runCatching { start(applicationContext) }
        super.onTaskRemoved(rootIntent)
    }

    override fun onDestroy() {
        // The isHeld check comes first because releasing a lock that is not held throws.
        runCatching { if (wakeLock?.isHeld == true) wakeLock?.release() }
        super.onDestroy()
    }

    override fun onBind(intent: Intent?): IBinder? = null
    companion object {
        const val CH = "buyin-keep"
        /**
         * Notification id passed to startForeground. It differs from the 41 used by FloatKeep.
         */
        const val NID = 4601
        fun start(ctx: Context) { runCatching { ctx.startForegroundService(Intent(ctx, BuyinKeep::class.java)) } }
        fun stop(ctx: Context) { runCatching { ctx.stopService(Intent(ctx, BuyinKeep::class.java)) } }

        // 各品牌后台白名单/自启动页：逐个尝试，能打开第一个就返回；都没有则打开应用详情页兜底。
        fun askAutostart(ctx: Context) {
            val pm = ctx.packageManager
            val cands = listOf(
                "com.miui.securitycenter/com.miui.permcenter.autostart.AutoStartManagementActivity",   // 小米
                "com.huawei.systemmanager/com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity", // 华为
                "com.huawei.systemmanager/com.huawei.systemmanager.appcontrol.activity.StartupAppControlActivity",
                "com.hihonor.systemmanager/com.hihonor.systemmanager.startupmgr.ui.StartupNormalAppListActivity", // 荣耀
                "com.coloros.safecenter/com.coloros.safecenter.startupapp.StartupAppListActivity",      // OPPO
                "com.coloros.safecenter/com.coloros.safecenter.permission.startup.StartupAppListActivity",
                "com.oplus.safecenter/com.oplus.safecenter.startupapp.StartupAppListActivity",          // OnePlus
                "com.vivo.permissionmanager/com.vivo.permissionmanager.activity.BgStartUpManagerActivity", // vivo
                "com.iqoo.secure/com.iqoo.secure.ui.phoneoptimize.BgStartUpManager",
                "com.meizu.safe/com.meizu.safe.permission.SmartBGActivity",                              // 魅族
                "com.samsung.android.lool/com.samsung.android.sm.battery.ui.BatteryActivity"            // 三星
            )
            for (c in cands) {
                try {
                    // Each entry is split at its first '/' into a package and a class name. For
                    // "a.b/a.b.C" that gives package "a.b" and class "a.b.C".
                    val i = Intent().setComponent(ComponentName(c.substringBefore('/'), c.substringAfter('/')))
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    // resolveActivity returns null when the screen does not exist on this device.
                    // The method returns after the first screen that resolves, so at most one
                    // vendor page opens.
                    if (i.resolveActivity(pm) != null) { ctx.startActivity(i); return }
                } catch (_: Exception) {}
            }
            // 厂商页都找不到 → 打开应用详情页
            runCatching {
                // This point is reached only when no candidate resolved or every attempt threw.
                ctx.startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.parse("package:" + ctx.packageName)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            }
        }

        fun alive(ctx: Context): Boolean {
            val am = ctx.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            // getRunningServices only reports the caller's own services on newer Android, which is
            // enough here. Any failure yields false.
            return runCatching { am.getRunningServices(Int.MAX_VALUE)
                .any { it.service.className == BuyinKeep::class.java.name } }.getOrDefault(false)
        }
    }
}
