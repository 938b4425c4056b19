/*
 * Shows one floating overlay window above other apps and keeps it alive with FloatKeep while it is
 * up. show builds the view tree and adds it through WindowManager; update only changes the label
 * text; hide removes the view and stops FloatKeep. The fields root, label and showing are shared
 * state, and root being non-null is the sign that a window is attached. The collapse button calls
 * hide before it reports "close" through onAction.
 */
package com.pelvanex

import android.app.Activity
import android.content.Context
import android.graphics.PixelFormat
import android.provider.Settings
import android.view.Gravity
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

/**
 * 直播小窗：盖在其它应用上的系统悬浮窗（WindowManager 叠加层）。
 * 显示网页给的文字；「快进至接话」「收起」两个按钮经 onAction 回给网页，收起同时关窗。
 * 开窗时拉起 FloatKeep 前台保活，关窗时停掉。只在主线程调用。
 */
object FloatHolder {
    @Volatile var showing = false
        private set
    /** (action, arg)：MainActivity 推给网页 FeidieFloatHost.<action>(arg) */
    var onAction: (String, String) -> Unit = { _, _ -> }
    private var root: LinearLayout? = null
    private var label: TextView? = null

    /** 有没有「显示在其他应用上层」的权限 */
    fun allowed(ctx: Context): Boolean = Settings.canDrawOverlays(ctx)

    fun show(activity: Activity, text: String) {
        // A second show while the window is up only replaces the text, so no second overlay is
        // ever added.
        if (root != null) { update(text); return }
        // The views are built on the application context, so they hold no reference to the
        // Activity.
        val ctx = activity.applicationContext
        val tv = TextView(ctx).apply { this.text = text; setTextColor(0xFFE6C27A.toInt()); textSize = 14f }
        val bar = LinearLayout(ctx).apply { orientation = LinearLayout.HORIZONTAL }
        bar.addView(Button(ctx).apply { this.text = "快进至接话"; setOnClickListener { onAction("skip", "") } })
        bar.addView(Button(ctx).apply { this.text = "收起"; setOnClickListener { hide(ctx); onAction("close", "") } })
        val box = LinearLayout(ctx).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(0xCC0C0D11.toInt()); setPadding(24, 16, 24, 16)
            addView(tv); addView(bar)
        }
        // TYPE_APPLICATION_OVERLAY needs the permission that allowed() checks. FLAG_NOT_FOCUSABLE
        // sends key input to the app underneath, and the gravity pins the box to the top end
        // corner.
        val lp = WindowManager.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
            WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT
        ).apply { gravity = Gravity.TOP or Gravity.END }
        (ctx.getSystemService(Context.WINDOW_SERVICE) as WindowManager).addView(box, lp)
        // State is set only after addView returns, so if addView throws, root stays null and a
        // later show builds the window again.
        root = box; label = tv; showing = true
        FloatKeep.start(ctx)
    }

    /**
     * Does nothing when no window is attached.
     */
    fun update(text: String) { label?.text = text }

    fun hide(ctx: Context) {
        // A repeated hide returns here, so FloatKeep.stop runs once for each window shown.
        val box = root ?: return
        // State is cleared before removeView, and runCatching swallows any error from it, so a
        // failed removal still leaves the holder closed.
        root = null; label = null; showing = false
        runCatching { (ctx.applicationContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager).removeView(box) }
        FloatKeep.stop(ctx)
    }
}
