/*
 * Exposes calls to the page's JavaScript so it can control the floating window. The return values
 * are computed at once on the JS thread, and the UI work is posted to run later on the main
 * thread.
 */
package com.pelvanex

import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.webkit.JavascriptInterface

/** 桥面 JS → 系统悬浮窗。@JavascriptInterface 跑在 WebView 线程，碰 UI 都切主线程。 */
class FloatBridge(private val activity: MainActivity) {

    /** 开悬浮小窗并排定唤醒；没有悬浮窗权限就跳去授权页。返回当下有没有权限。*/
    @JavascriptInterface
    fun mini(text: String): Boolean {
        val ok = FloatHolder.allowed(activity)
        activity.runOnUiThread {
            if (!ok) {
                activity.startActivity(
                    Intent(
                        Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:${activity.packageName}")
                    )
                )
            } else {
                FloatHolder.show(activity, text)
                activity.scheduleWakes()
            }
        }
        // Reports whether permission existed at call time, not whether the window actually
        // appeared.
        return ok
    }

    /** 只在小窗开着时改文字；没开就返回 false，不新建窗。*/
    @JavascriptInterface
    fun update(text: String): Boolean {
        // showing is read on the JS thread, so true means the update was queued, not that it has
        // been applied.
        if (!FloatHolder.showing) return false
        activity.runOnUiThread { FloatHolder.update(text) }
        return true
    }

    /** 把任务退到后台。*/
    @JavascriptInterface
    fun behind() {
        activity.runOnUiThread { activity.moveTaskToBack(true) }
    }

    @JavascriptInterface
    fun close() { activity.runOnUiThread { FloatHolder.hide(activity) } }

    /** 交给外部应用打开 http/https URL；成功发起返回 true，其他协议或异常返回 false。*/
    @JavascriptInterface
    fun download(url: String): Boolean = runCatching {
        val uri = Uri.parse(url)
        require(uri.scheme.equals("http", true) || uri.scheme.equals("https", true))
        activity.startActivity(Intent(Intent.ACTION_VIEW, uri))
    }.isSuccess

    /** App 当前版本号(versionName)；读取失败回 "0"。*/
    @JavascriptInterface
    fun appVersion(): String = runCatching {
        // versionName can be null, and that case falls back to "0" too.
        activity.packageManager.getPackageInfo(activity.packageName, 0).versionName
    }.getOrNull() ?: "0"

}
