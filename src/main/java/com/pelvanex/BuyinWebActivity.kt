/*
 * Builds a control screen around a WebView that BuyinEngine owns: a top bar for navigation and
 * status, the engine's page in the middle with a list of items anchored to the bottom, and a
 * bottom bar of engine commands. onCreate starts keep-alive and the engine, builds the views, and
 * sets BuyinEngine.ui so engine updates run paint() on the UI thread. paint() builds the status
 * text from engine fields, decides whether the overlay is shown, and then calls rebuildRows(),
 * which redraws the item rows only when the serialized itemsCache has changed. Tapping a row calls
 * BuyinEngine.explainNum with that row's idx, and onDestroy detaches the WebView and clears the
 * callback so the engine outlives the activity.
 */
package com.pelvanex

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.PowerManager
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.activity.OnBackPressedCallback

/**
 * 商品讲解中控台
 *
 * 布局：
 *   顶栏：返回 / 网页开关 / 切换站点 / 状态
 *   中间：引擎的 WebView，下方叠一层商品浮层（约 55% 屏高）：读到的商品序号+名字，每件【讲解】按钮
 *   底栏：停止讲解 / 网页/面板 / 刷新页面
 *
 * 引擎在 BuyinEngine（单例，不随本 Activity 销毁）。
 */
class BuyinWebActivity : ComponentActivity() {

    /**
     * These static forwarders let other code reach BuyinEngine through this class without an
     * activity instance.
     */
    companion object {
        fun stateJson(): String = BuyinEngine.stateJson()
        fun saveCfg(ctx: Context, json: String) = BuyinEngine.saveCfg(ctx, json)
        fun explainRemote(n: Int, reason: String): String = BuyinEngine.explainRemote(n, reason)
        val engine: BuyinEngine get() = BuyinEngine
    }

    private lateinit var listBox: LinearLayout
    private lateinit var statusView: TextView
    /**
     * Holds the itemsCache text the rows were last built from; "-" never equals a JSON array
     * string or "", so the first rebuildRows always draws.
     */
    private var rowsSig = "-"
    private var statusOpen = false   // 点状态切换 1 行 / 8 行
    private var webFull = false      // true 时隐藏底栏和商品浮层
    private lateinit var overlay: LinearLayout  // 直播商品浮层，默认隐藏，读到商品才显示
    private lateinit var bottomBar: LinearLayout
    /**
     * paint() shows the overlay on its own only while this is false, so a close by tapping the
     * header, which leaves it true, sticks until toggleWeb or a login page resets it.
     */
    private var overlayOn = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 拉起保活
        try { BuyinKeep.start(this) } catch (e: Throwable) { BuyinEngine.log("keep-start失败:${e.javaClass.simpleName}") }
        // POST_NOTIFICATIONS is a runtime permission only from API 33, so older devices skip the
        // request.
        if (Build.VERSION.SDK_INT >= 33)
            requestPermissions(arrayOf(android.Manifest.permission.POST_NOTIFICATIONS), 9101) // 通知权限
        // 申请电池优化白名单
        try {
            val pm = getSystemService(PowerManager::class.java)
            // The prompt opens only when the app is not yet exempt, and any failure to launch it
            // is swallowed.
            if (pm != null && !pm.isIgnoringBatteryOptimizations(packageName))
                startActivity(Intent(android.provider.Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,
                    Uri.parse("package:$packageName")))
        } catch (_: Throwable) {}
        // This runs before attachableWeb() below, so the engine is started before its WebView is
        // fetched.
        BuyinEngine.ensureStarted(this)

        // 首次进来引导一次自启动（仅一次）
        val sp = getSharedPreferences("buyin", MODE_PRIVATE)
        // The flag is saved before askAutostart runs, so even if that call throws, the user is
        // asked only once.
        if (!sp.getBoolean("autostartAsked", false)) {
            sp.edit().putBoolean("autostartAsked", true).apply()
            try { BuyinKeep.askAutostart(this) } catch (_: Throwable) {}
        }

        // ===== 根：纵向 =====
        val root = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }

        // ---- 顶栏：返回/网页开关/切换站点/状态 ----
        val top = LinearLayout(this).apply { orientation = LinearLayout.HORIZONTAL }
        top.addView(Button(this).apply { text = "返回"; setOnClickListener { goMain() } },
            LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        top.addView(Button(this).apply { text = "网页"; setOnClickListener { toggleWeb() } },
            LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        val swap = Button(this).apply {
            text = "去来客"
            setOnClickListener {
                // The target is chosen from the engine's current URL, not from the button label,
                // so the label cannot drift out of step with the page.
                val onEos = BuyinEngine.topUrl.contains("eos.douyin.com")
                BuyinEngine.openSite(if (onEos) "buyin" else "eos")   // buyin <-> eos 互跳
                text = if (onEos) "去来客" else "去百应"              // 按目标站切标签
            }
        }
        top.addView(swap, LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        statusView = TextView(this).apply {
            text = "商品讲解·中控台 加载中"; setTextColor(0xFFF4EFE4.toInt()); setPadding(16, 0, 0, 0); textSize = 12f
            maxLines = 1; ellipsize = TextUtils.TruncateAt.END
            // Each tap switches between one line and eight and then repaints, so the expanded text
            // is current.
            setOnClickListener { statusOpen = !statusOpen; maxLines = if (statusOpen) 8 else 1; paint() }  // 点状态切摘要/展开
        }
        // Zero width with weight 1 gives the status all the width the buttons leave.
        top.addView(statusView, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        root.addView(top, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        root.setBackgroundColor(0xFF161820.toInt())

        // ===== 中：网页 + 商品浮层 =====
        val mid = FrameLayout(this)

        // 直播商品浮层：读到商品后显示「点哪件讲哪件」列表
        overlay = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            // An alpha of 0xF2 keeps the panel almost opaque over the page.
            setBackgroundColor(0xF2161820.toInt())
            setPadding(24, 10, 24, 8)
            addView(TextView(this@BuyinWebActivity).apply {
                text = "直播商品（点哪件讲哪件 · 点我收起）"; setTextColor(0xFFE6C27A.toInt()); textSize = 15f
                // Only the visibility changes here; overlayOn stays true, so the next paint() does
                // not reopen it.
                setPadding(0, 0, 0, 10); setOnClickListener { this@BuyinWebActivity.overlay.visibility = View.GONE }
            })
            // listBox is assigned here, and rebuildRows needs it set before the first paint().
            val scroll = ScrollView(this@BuyinWebActivity).apply { listBox = LinearLayout(this@BuyinWebActivity).apply { orientation = LinearLayout.VERTICAL }; addView(listBox) }
            addView(scroll, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
        }

        // When this returns null, the middle area holds only the overlay.
        val wv = BuyinEngine.attachableWeb()
        if (wv != null) {
            // A View can have only one parent, so it is removed from any earlier activity's layout
            // before addView.
            try { (wv.parent as? ViewGroup)?.removeView(wv) } catch (_: Throwable) {}
            mid.addView(wv, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            // attach 后延迟放大页面，每个页面只放大一次
            wv.postDelayed({ try {
                // The stamps live in the engine, so a re-created activity on the same page does
                // not zoom by 1.35 again; the 700 ms delay lets the view lay out first.
                if (BuyinEngine.pageStamp != BuyinEngine.zoomedStamp) { BuyinEngine.zoomedStamp = BuyinEngine.pageStamp; wv.zoomBy(1.35f) }
            } catch (_: Throwable) {} }, 700)
        }

        // 浮层列表（默认隐藏：有商品才显、点标题收起）
        overlay.visibility = View.GONE
        val screenHeight = resources.displayMetrics.heightPixels
        // The overlay height is 55% of the screen; for example, 2400 px gives 1320 px, anchored to
        // the bottom over the WebView.
        mid.addView(overlay, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (screenHeight * 0.55f).toInt(), Gravity.BOTTOM))

        // Zero height with weight 1 makes the middle fill the space between the two bars.
        root.addView(mid, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))

        // ---- 底栏：停止讲解 / 网页/面板 / 刷新页面 ----
        bottomBar = LinearLayout(this).apply { orientation = LinearLayout.HORIZONTAL }
        bottomBar.addView(Button(this).apply { text = "停止讲解"; setOnClickListener { BuyinEngine.explainNum(0, true, "手动停止") } },
            LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        bottomBar.addView(Button(this).apply { text = "网页/面板"; setOnClickListener { toggleWeb() } },
            LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        bottomBar.addView(Button(this).apply { text = "刷新页面"; setOnClickListener { BuyinEngine.reloadPage() } },
            LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        root.addView(bottomBar, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))

        setContentView(root)

        // 引擎回调刷新 UI，切回主线程执行
        BuyinEngine.ui = { runOnUiThread { paint() } }
        // Back opens MainActivity instead of finishing, so this activity and its WebView stay
        // alive.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() { goMain() }
        })
        // The first paint runs after 800 ms, even if the engine has not yet called ui.
        statusView.postDelayed({ paint() }, 800)
    }

    private fun goMain() {
        try {
            // REORDER_TO_FRONT brings an existing MainActivity forward instead of stacking a new
            // one; if that fails, the whole task moves to the background.
            startActivity(Intent(this, MainActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT))
        } catch (_: Throwable) { moveTaskToBack(true) }
    }

    private fun toggleWeb() {
        // Entering full-web mode hides the bottom bar and the overlay; leaving it shows the
        // overlay again only if items exist.
        webFull = !webFull
        bottomBar.visibility = if (webFull) View.GONE else View.VISIBLE
        if (webFull) { overlay.visibility = View.GONE; overlayOn = false }
        else if ((BuyinEngine.itemsCache?.length() ?: 0) > 0) { overlay.visibility = View.VISIBLE; overlayOn = true }
        paint()
    }

    private fun paint() {
        val items = BuyinEngine.itemsCache
        val n = items?.length() ?: 0
        // The login state wins over the item count when the first status line is chosen.
        val onLogin = BuyinEngine.onLoginPage()
        val base = if (onLogin) "未登录 · 点顶栏「网页」在里面登录一次"
                   else if (n > 0) "已读到 ${n} 件商品 · 列表${age(BuyinEngine.listAt)}"
                   else "网页已开 · 未读到商品"
        val info = base + "\n" + BuyinEngine.frameSummary() +   // 附帧摘要
            "\n轮询:${BuyinEngine.pollInfo} 排队${BuyinEngine.queue.size}" +
            (if (BuyinEngine.lastAct.isNotEmpty()) "\n操作: ${BuyinEngine.lastAct}" else "")
        // 附最近 2 条日志
        val recent = BuyinEngine.logBuf.toList().takeLast(2)
        statusView.text = if (recent.isNotEmpty()) info + "\n" + recent.joinToString("\n") else info

        // The overlay is forced closed on the login page or in full-web mode; otherwise it opens
        // once when items appear.
        if (onLogin || webFull) { overlayOn = false; overlay.visibility = View.GONE }
        else if (n > 0 && !overlayOn) { overlayOn = true; overlay.visibility = View.VISIBLE }
        rebuildRows()
    }

    private fun rebuildRows() {
        val items = BuyinEngine.itemsCache
        // The whole JSON text is the signature, so a change to any item rebuilds every row; null
        // gives "" and an empty array gives "[]", and both show the placeholder.
        val sig = items?.toString() ?: ""
        if (sig == rowsSig) return
        rowsSig = sig
        listBox.removeAllViews()
        if (items == null || items.length() == 0) {
            listBox.addView(TextView(this).apply { text = "还没读到商品：点「网页」看页面是否在直播中控、商品是否显示"
                setTextColor(0xFF8C887F.toInt()); setPadding(0, 24, 0, 24) })
            return
        }
        for (i in 0 until items.length()) {
            // Entries that are not JSON objects are skipped without a row.
            val obj = items.optJSONObject(i) ?: continue
            val row = LinearLayout(this).apply { orientation = LinearLayout.HORIZONTAL; setPadding(0, 18, 0, 18) }
            row.addView(TextView(this).apply {
                // optInt returns 0 when idx is missing, so such a row shows 0.
                text = " ${obj.optInt("idx")} "; setTextColor(0xFF0C0D11.toInt()); textSize = 15f
                setBackgroundColor(0xFFE6C27A.toInt())
            })
            row.addView(TextView(this).apply {
                text = "  " + (obj.optString("name").ifEmpty { "商品" }); setTextColor(0xFFF4EFE4.toInt()); textSize = 15f
            }, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
            // idx is captured per row, so both the row and its button explain that row's item.
            val idx = obj.optInt("idx")
            val btn = TextView(this).apply { text = "讲解"; setTextColor(0xFFE6C27A.toInt()); textSize = 15f }
            row.setOnClickListener { BuyinEngine.explainNum(idx, false, "手点") }
            btn.setOnClickListener { BuyinEngine.explainNum(idx, false, "手点") }
            row.addView(btn)
            listBox.addView(row)
        }
    }

    private fun age(at: Long): String {
        if (at <= 0) return "未更新"
        // Integer seconds: 3,000 ms ago gives 3 and "刚更新"; 12,500 ms ago gives 12 and "12秒前".
        val s = (System.currentTimeMillis() - at) / 1000; return if (s < 5) "刚更新" else "${s}秒前"
    }

    /**
     * Cookies are flushed on pause so a login made in the WebView is saved to storage.
     */
    override fun onPause() { super.onPause(); try { CookieManager.getInstance().flush() } catch (_: Throwable) {} }

    override fun onDestroy() {
        try {
            // Detaching lets the next onCreate attach the same WebView, and keeps it out of the
            // destroyed view tree.
            val wv = BuyinEngine.attachableWeb()
            if (wv != null) (wv.parent as? ViewGroup)?.removeView(wv)
        } catch (_: Throwable) {}
        // Clearing the callback stops engine updates from painting views that are gone.
        BuyinEngine.ui = null
        try { CookieManager.getInstance().flush() } catch (_: Throwable) {}
        // 引擎不随本 Activity 销毁，只断 UI 回调
        super.onDestroy()
    }
}
