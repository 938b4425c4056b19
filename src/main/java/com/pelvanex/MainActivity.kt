/*
 * Hosts a full-screen WebView that loads an entry page and gives it JavaScript bridges for a
 * floating ball, payment links, VAD, Buyin and USB audio state. onCreate sets up the window and
 * the WebView, registers the bridges and clients, and then loads entryUrl(). Navigation passes
 * through shouldOverrideUrlLoading, which keeps entry-host and current-host pages in the view and
 * sends other links to the browser or to routeExternal. Each page start and finish calls
 * applyPosterChrome, which sets the shared posterPage flag; the injected CSS and the inset
 * listener both read that flag. A page's microphone request waits in pendingMic until
 * onRequestPermissionsResult, and onDestroy unregisters callbacks before it destroys the WebView.
 */
package com.pelvanex

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.WindowManager
import android.webkit.JavascriptInterface
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.activity.ComponentActivity
import androidx.activity.OnBackPressedCallback
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import org.json.JSONObject
import kotlin.text.Charsets

/**
 * WebView 壳：加载线上入口页，并向网页提供悬浮球、支付跳转、VAD、Buyin 等 JS 桥。
 */
class MainActivity : ComponentActivity() {
    private lateinit var web: WebView
    /**
     * Kept so onDestroy can unregister the same callback instance it registered.
     */
    private var usbCb: android.media.AudioDeviceCallback? = null
    /**
     * True while the current URL is a landing page; only applyPosterChrome changes it, and the
     * injected CSS and the bottom-inset listener read it.
     */
    private var posterPage = false
    /**
     * Removing pending callbacks first means repeated calls restart one 5-second cycle instead of
     * stacking several loops.
     */
    fun scheduleWakes() { wakeHandler.removeCallbacks(wakeTask); wakeHandler.postDelayed(wakeTask, 5000) }
    private val wakeHandler = Handler(Looper.getMainLooper())
    /**
     * While FloatHolder.showing is true, runs every function in window.__feidieWakers every 5000
     * ms and swallows each one's errors; once showing is false it returns without reposting, so
     * the loop stops until scheduleWakes runs again.
     */
    private val wakeTask = object : Runnable { override fun run() { if (!FloatHolder.showing) return; web.post { web.evaluateJavascript("window.__feidieWakers&&__feidieWakers.forEach(function(f){try{f()}catch(e){}})", null) }; wakeHandler.postDelayed(this, 5000) } }
    /**
     * Holds the WebView microphone request that is waiting on the runtime permission dialog; it is
     * answered in onRequestPermissionsResult or denied in onDestroy.
     */
    private var pendingMic: PermissionRequest? = null

    private val audioPick = AudioFileBridge(this)
    /**
     * Assigned inside the WebView setup; onDestroy checks isInitialized before it stops the
     * bridge.
     */
    private lateinit var vadBridge: VadBridge

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 系统栏先用深色底、内容不延伸到其下；落地页由 applyPosterChrome 切成沉浸式。
        WindowCompat.setDecorFitsSystemWindows(window, true)
        // The same dark color is the WebView background and the non-landing color in
        // applyPosterChrome, which compares against it to detect the current state.
        window.statusBarColor = 0xFF0C0D11.toInt()
        window.navigationBarColor = 0xFF0C0D11.toInt()
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            @Suppress("DEPRECATION")
            window.isStatusBarContrastEnforced = false
        }
        WindowInsetsControllerCompat(window, window.decorView).apply {
            isAppearanceLightStatusBars = false; isAppearanceLightNavigationBars = false
        }


        // 启动时先申请麦克风权限
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            // Request code 7001 is the one onRequestPermissionsResult matches; at launch
            // pendingMic is null, so that result only updates the system permission.
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.RECORD_AUDIO), 7001)
        }

        web = WebView(this).apply {
            setBackgroundColor(0xFF0C0D11.toInt())
            settings.javaScriptEnabled = true
            settings.domStorageEnabled = true
            settings.cacheMode = WebSettings.LOAD_DEFAULT
            settings.useWideViewPort = true
            settings.loadWithOverviewMode = true
            settings.setSupportZoom(false)
            settings.mediaPlaybackRequiresUserGesture = false
            // If the version lookup fails or returns null, the suffix becomes " KuaizApp/0".
            run { val version = runCatching { packageManager.getPackageInfo(packageName, 0).versionName }.getOrNull() ?: "0"; settings.userAgentString = settings.userAgentString + " KuaizApp/" + version }  // UA 带上 App 版本号，网页端可识别
            settings.allowFileAccess = true
            settings.allowContentAccess = true

            // 悬浮球回调 → 推回网页 FeidieFloatHost
            addJavascriptInterface(FloatBridge(this@MainActivity), "FeidieFloat")
            // The action name goes into the script unquoted as a method name, while arg becomes a
            // JS string literal through JSONObject.quote; for example, action close with arg a"b
            // runs FeidieFloatHost.close("a\"b") on the UI thread.
            FloatHolder.onAction = { action, arg ->
                val q = JSONObject.quote(arg)
                web.post { web.evaluateJavascript("window.FeidieFloatHost&&FeidieFloatHost.$action($q)", null) }
            }

            // Downloads open as a system VIEW intent; if no app can take it, the failure is
            // swallowed.
            setDownloadListener { url, _, _, _, _ ->
                runCatching { startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url))) }
            }
            // 支付桥：网页 FeidiePay.open(url) 交给 routeExternal（含 intent:// 兜底）
            settings.setSupportMultipleWindows(true)
            settings.javaScriptCanOpenWindowsAutomatically = true
            // JavascriptInterface methods run off the UI thread, so the call is moved to it before
            // routeExternal touches the WebView.
            addJavascriptInterface(object { @JavascriptInterface fun open(u: String?) { if (u != null) runOnUiThread { routeExternal(u) } } }, "FeidiePay")
            // VAD 桥：网页经 FeidieVad 调用（见 VadBridge）
            vadBridge = VadBridge(this)
            addJavascriptInterface(vadBridge, "FeidieVad")
            // Buyin 桥：open() 打开 BuyinWebActivity
            addJavascriptInterface(object {
                @JavascriptInterface fun open() { startActivity(Intent(this@MainActivity, BuyinWebActivity::class.java)) }
                // state()：引擎状态 JSON，附加 keep 存活标记
                @JavascriptInterface fun state(): String = try { org.json.JSONObject(BuyinWebActivity.stateJson()).also { it.put("keep", BuyinKeep.alive(this@MainActivity)) }.toString() } catch (_: Exception) { BuyinWebActivity.stateJson() }
                // Returns "ok" or "err" to the page; applyCfg is skipped when no engine exists.
                @JavascriptInterface fun cfg(json: String): String = try { BuyinWebActivity.saveCfg(this@MainActivity, json); BuyinWebActivity.engine?.applyCfg(); "ok" } catch (_: Exception) { "err" }
                @JavascriptInterface fun explain(n: Int): String = BuyinWebActivity.explainRemote(n, "手动")
            }, "FeidieBuyin")
            // USB 声卡插拔 → window.__usbAudio(bool)
            runCatching {
                val am = getSystemService(Context.AUDIO_SERVICE) as android.media.AudioManager
                // Both callbacks recompute the full device list rather than using the added or
                // removed arrays, so the page always gets the current total state.
                val cb = object : android.media.AudioDeviceCallback() {
                    override fun onAudioDevicesAdded(addedDevices: Array<out android.media.AudioDeviceInfo>?) { pushUsb(am) }
                    override fun onAudioDevicesRemoved(removedDevices: Array<out android.media.AudioDeviceInfo>?) { pushUsb(am) }
                }; usbCb = cb; am.registerAudioDeviceCallback(cb, wakeHandler)
                // The first push is posted so it runs after web is assigned; pushUsb also guards
                // that case.
                wakeHandler.post { pushUsb(am) }   // 首次推送
            }

            webChromeClient = object : WebChromeClient() {
                // WebView 不自带文件选择器：<input type=file> 交给 AudioFileBridge 处理
                override fun onShowFileChooser(view: WebView?, cb: ValueCallback<Array<Uri>>?, params: FileChooserParams?): Boolean = audioPick.onShowFileChooser(view, cb, params)
                // Only requests that include audio capture are granted, and then only audio
                // capture; any other resource in the request is not granted.
                override fun onPermissionRequest(request: android.webkit.PermissionRequest) {
                    // 网页 getUserMedia 要麦克风 → 授给 WebView
                    if (request.resources.any { it == android.webkit.PermissionRequest.RESOURCE_AUDIO_CAPTURE }) {
                        if (ContextCompat.checkSelfPermission(this@MainActivity, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                            request.grant(arrayOf(android.webkit.PermissionRequest.RESOURCE_AUDIO_CAPTURE))
                        } else {
                            pendingMic = request
                            ActivityCompat.requestPermissions(this@MainActivity, arrayOf(Manifest.permission.RECORD_AUDIO), 7001)
                        }
                    } else request.deny()
                }
                // The popup WebView exists only to catch the first URL the new window navigates
                // to, which is then handled like a link on the main page.
                override fun onCreateWindow(view: WebView, isDialog: Boolean, isUserGesture: Boolean, resultMsg: android.os.Message): Boolean {
                    val transport = resultMsg.obj as WebView.WebViewTransport
                    val popup = WebView(view.context)
                    popup.webViewClient = object : WebViewClient() {
                        override fun shouldOverrideUrlLoading(v: WebView, req: WebResourceRequest): Boolean {
                            val u = req.url?.toString() ?: return false
                            // 新窗口的链接与本页链接同样分流；用完即销毁这个临时 WebView
                            if (!web.webViewClient.shouldOverrideUrlLoading(web, req)) web.loadUrl(u)
                            // Destroy is posted rather than done inline so the popup is not
                            // destroyed while inside its own callback.
                            wakeHandler.post { v.destroy() }; return true
                        }
                    }
                    transport.webView = popup; resultMsg.sendToTarget(); return true
                }
            }

            webViewClient = object : WebViewClient() {
                // 入口站或当前所在站的 http(s) 留在 WebView；入口页上的外站网页交给系统浏览器（不带 JS 桥）；
                // 非 http(s) 深链（alipays:// intent:// weixin:// 等）交给 routeExternal
                override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                    // Example: a link on the entry page to a third host matches neither the entry
                    // host nor the current host, so it opens in the system browser without the JS
                    // bridges.
                    val u = request.url?.toString() ?: return false
                    if (u.startsWith("http://") || u.startsWith("https://")) {
                        val host = request.url.host
                        // view.url is the page currently shown, so once the WebView is on another
                        // host, links within that host stay in the view.
                        if (host == Uri.parse(entryUrl()).host || host == view.url?.let { Uri.parse(it).host }) return false
                        runCatching { startActivity(Intent(Intent.ACTION_VIEW, request.url)) }; return true
                    }
                    routeExternal(u); return true
                }

                override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
                    val u = request.url?.toString() ?: return
                    // Failed http(s) loads are left to the WebView's own error handling; only
                    // other schemes get the external fallback.
                    if (u.startsWith("http://") || u.startsWith("https://")) return
                    routeExternal(u)   // 非 http(s) 加载出错 → 兜底处理
                }

                // 进/出落地页根据 URL 切换沉浸式外观
                override fun onPageStarted(view: WebView, url: String, favicon: android.graphics.Bitmap?) { applyPosterChrome(url) }
                override fun onPageFinished(view: WebView, url: String) {
                    // Runs at both start and finish; the early return in applyPosterChrome makes
                    // the second call do nothing when the state has not changed.
                    applyPosterChrome(url)
                    // 改写 window.open，外链交给 FeidiePay.open
                    view.evaluateJavascript("(function(){if(!window.FeidiePay)return;var o=window.open;window.open=function(u,n,f){try{if(u)FeidiePay.open(String(u))}catch(e){}return null};})();", null)
                    // 注入样式：落地页禁整页滚动并给出状态栏高度，其他页锁横向溢出
                    val topDp = if (posterPage) statusBarDp() else 0
                    // Reusing the style element with id feidie-fit means each page-finished event
                    // replaces the rules instead of adding more; the CSS sits inside single
                    // quotes, so it must contain none.
                    view.evaluateJavascript("(function(){" +
                        "var s=document.getElementById('feidie-fit');if(!s){s=document.createElement('style');s.id='feidie-fit';document.documentElement.appendChild(s);}" +
                        "s.textContent='" + (
                            if (posterPage)
                                // 落地页：禁整页滚动，--feidie-safe-top 为状态栏高度
                                "html,body{width:100%!important;max-width:100%!important;height:100%!important;overflow:hidden!important;margin:0!important;padding:0!important;}" +
                                ":root{--feidie-safe-top:" + topDp + "px;}"
                            else
                                "html{width:100%!important;max-width:100%!important;overflow-x:hidden!important;overflow-y:auto!important;overscroll-behavior:none!important;margin:0!important;padding:0!important;}" +
                                "body{width:100%!important;max-width:100%!important;overflow:visible!important;overscroll-behavior:auto!important;margin:0!important;padding:0!important;}" +
                                ":root{--feidie-safe-top:0px;}"
                        ) + "';})();", null)
                }

                // Serves packaged assets for the appassets.androidplatform.net host; returning
                // null lets the WebView load the request normally.
                override fun shouldInterceptRequest(view: WebView, request: WebResourceRequest): WebResourceResponse? {
                    val url = request.url
                    if (url.host != "appassets.androidplatform.net") return null
                    val path = url.path?.removePrefix("/")?.substringBefore("?")
                    // Empty paths and paths containing ".." are not served from assets.
                    if (path.isNullOrBlank() || path.contains("..")) return null
                    // Example: /js/app.js becomes js/app.js and is served as text/javascript; any
                    // unlisted extension is served as text/plain.
                    val mime = when {
                        path.endsWith(".js") -> "text/javascript"
                        path.endsWith(".css") -> "text/css"
                        path.endsWith(".html") -> "text/html"
                        else -> "text/plain"
                    }
                    // A missing asset makes open throw, and null hands the request back to the
                    // WebView.
                    return try { WebResourceResponse(mime, "utf-8", assets.open(path)) } catch (_: Exception) { null }
                }
            }

            // 落地页沉浸时给底部加导航栏高度的 padding，内容不被遮
            ViewCompat.setOnApplyWindowInsetsListener(this) { v, insets ->
                val nav = insets.getInsets(WindowInsetsCompat.Type.navigationBars())
                // The padding is set only when it changes; leaving a landing page resets it to 0.
                val bottom = if (posterPage) nav.bottom else 0
                if (v.paddingBottom != bottom) v.setPadding(0, 0, 0, bottom)
                insets
            }
        }
        setContentView(web)
        web.loadUrl(entryUrl())

        // 返回键走浏览器语义：有上一页就退页，没有才退出 App
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // Goes back through WebView history first and finishes the activity only when
                // there is none.
                if (web.canGoBack()) web.goBack() else finish()
            }
        })
    }

    private fun pushUsb(am: android.media.AudioManager) {
        // Device callbacks can arrive before web is assigned in onCreate, so this returns early
        // until then.
        if (!::web.isInitialized) return
        // Only input devices of the three USB types count; the Kotlin Boolean is written into the
        // script as true or false.
        val hasUsb = am.getDevices(android.media.AudioManager.GET_DEVICES_INPUTS).any { it.type == android.media.AudioDeviceInfo.TYPE_USB_HEADSET || it.type == android.media.AudioDeviceInfo.TYPE_USB_DEVICE || it.type == android.media.AudioDeviceInfo.TYPE_USB_ACCESSORY }
        web.post { web.evaluateJavascript("window.__usbAudio&&window.__usbAudio($hasUsb)", null) }
    }

    // 新 Intent 带渠道 ?ch= 时更新 Intent 并重载入口页
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // An intent without a non-empty ch is ignored; the old intent stays in place and no reload
        // happens.
        val ch = runCatching { intent.data?.getQueryParameter("ch").orEmpty() }.getOrDefault("")
        if (ch.isNotEmpty()) { setIntent(intent); web.loadUrl(entryUrl()) }
    }

    override fun onDestroy() {
        val cb = usbCb
        if (cb != null) runCatching { (getSystemService(Context.AUDIO_SERVICE) as android.media.AudioManager).unregisterAudioDeviceCallback(cb) }
        usbCb = null
        // 权限请求还挂着（用户没点）→ 拒绝掉释放
        pendingMic?.let { runCatching { it.deny() } }
        pendingMic = null
        if (::vadBridge.isInitialized) runCatching { vadBridge.stop() }
        // 停掉唤醒任务、放开悬浮窗回调，销毁 WebView
        wakeHandler.removeCallbacksAndMessages(null)
        // A no-op handler replaces the one that captured this activity's WebView, so floating-ball
        // actions after destruction do nothing.
        FloatHolder.onAction = { _, _ -> }
        web.destroy()
        super.onDestroy()
    }

    override fun onRequestPermissionsResult(code: Int, perms: Array<String>, results: IntArray) {
        super.onRequestPermissionsResult(code, perms, results)
        // Results with no waiting WebView request, such as the one asked for at launch, stop here;
        // the request is cleared before any answer is given.
        val p = pendingMic ?: return
        pendingMic = null
        if (code == 7001) {
            if (results.isNotEmpty() && results[0] == PackageManager.PERMISSION_GRANTED) {
                // If grant throws, the request is denied instead so it still gets an answer.
                runCatching { p.grant(arrayOf(PermissionRequest.RESOURCE_AUDIO_CAPTURE)) }.onFailure { runCatching { p.deny() } }
            } else runCatching { p.deny() }
        }
    }

    /** 入口页 URL：渠道码取自 Intent 的 ?ch=，没有则读 APK 签名块里的埋码（见 apkChannel）；
     *  只留字母、数字和 '-'，最多 32 位。两路都空 → 不带渠道参数。 */
    private fun entryUrl(): String {
        // The ch from the Intent wins over the APK value; for example, ab_c!12 becomes abc12 after
        // filtering.
        val ch = runCatching { intent?.data?.getQueryParameter("ch").orEmpty() }.getOrDefault("")
            .ifEmpty { apkChannel() }
            .filter { it.isLetterOrDigit() || it == '-' }.take(32)
        // With no channel code, the URL ends at v=34.
        return "https://app-host.example/stitch/launch.html?v=34" + if (ch.isNotEmpty()) "&ch=$ch" else ""
    }

    /** 读本 APK 签名块里的渠道埋码：ID-value 对格式为 [8B 对长][4B id][值]，
     *  id == 0x6B7A6368 的值须形如 AG-XXXX，否则返回空串。纯本地读。 */
    private fun apkChannel(): String = runCatching {
        val path = applicationContext.packageCodePath
        java.io.RandomAccessFile(path, "r").use { f ->
            val tail = minOf(f.length(), 65557L).toInt()
            f.seek(f.length() - tail)
            val b = java.nio.ByteBuffer.allocate(tail).order(java.nio.ByteOrder.LITTLE_ENDIAN)
            f.readFully(b.array())
            // EOCD（PK\x05\x06）从尾部找；魔数 + comment 须正好到文件尾
            var eocd = -1
            // Scans backward from the last place a 22-byte record fits; a signature only counts if
            // its comment length reaches exactly the end of the file.
            var i = tail - 22
            while (i >= 0) {
                if (b.getInt(i) == 0x06054b50) { val cl = b.getShort(i + 20).toInt() and 0xffff; if (i + 22 + cl == tail) { eocd = i; break } }
                i--
            }
            if (eocd < 0) return@use ""
            // The central directory offset is read as unsigned 32-bit; the signing block sits
            // immediately before it.
            val cdOff = b.getInt(eocd + 16).toLong() and 0xffffffffL
            // Needs room for the 24-byte footer plus the block's leading 8-byte size field.
            if (cdOff < 32) return@use ""
            // APK Signing Block tail = [size u64][16B "APK Sig Block 42"]；body 紧贴其前
            val foot = java.nio.ByteBuffer.allocate(24).order(java.nio.ByteOrder.LITTLE_ENDIAN)
            f.seek(cdOff - 24); f.readFully(foot.array())
            if (String(foot.array(), 8, 16, Charsets.US_ASCII) != "APK Sig Block 42") return@use ""
            val total = foot.getLong(0)
            // The size excludes the leading size field, so pairs start at cdOff - total and fill
            // total - 24 bytes; the 16 MiB cap bounds the allocation.
            if (total < 24 || total > 16 * 1024 * 1024) return@use ""
            val blk = java.nio.ByteBuffer.allocate((total - 24).toInt()).order(java.nio.ByteOrder.LITTLE_ENDIAN)
            f.seek(cdOff - total); f.readFully(blk.array())
            // pair body 紧跟 blk offset 0，[lenPair u64][id u32][val] 循环
            var off = 0
            while (off + 12 <= blk.capacity()) {
                // Each pair length counts the 4-byte id plus the value; a length under 4 or one
                // that runs past the buffer ends the scan.
                val len = blk.getLong(off); if (len < 4 || off + 8 + len > blk.capacity()) break
                val id = blk.getInt(off + 8)
                if (id == 0x6B7A6368) {
                    val v = String(blk.array(), off + 12, (len - 4).toInt(), Charsets.UTF_8)
                    // The first pair with this id decides the result; for example, AG-K7 passes,
                    // while AG-AB12 fails because 1 is outside 2-9.
                    return@use if (v.matches(Regex("AG-[A-Z2-9]{2,12}"))) v else ""
                }
                // Skips the 8-byte length field plus the pair body to reach the next pair.
                off += (8 + len).toInt()
            }
            ""
        }
    }.getOrDefault("")

    private fun toast(msg: String) { android.widget.Toast.makeText(this, msg, android.widget.Toast.LENGTH_SHORT).show() }

    /** http(s) 直接在 WebView 加载；其他深链（alipays:// weixin:// intent:// 等）交给系统。
     *  跳转失败时若 intent:// 带 http(s) 的 browser_fallback_url 就回到网页，否则提示安装应用。 */
    internal fun routeExternal(u: String) {
        // http(s) URLs load in the main WebView.
        if (u.startsWith("http://") || u.startsWith("https://")) { web.loadUrl(u); return }
        var ok = false
        try {
            // intent:// 只按可浏览的隐式 Intent 拉起：去掉组件与 selector
            if (u.startsWith("intent://")) startActivity(Intent.parseUri(u, Intent.URI_INTENT_SCHEME).apply { addCategory(Intent.CATEGORY_BROWSABLE); component = null; selector = null })
            else startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(u)))
            ok = true
        } catch (_: Throwable) {}
        if (!ok) {
            // The URI is parsed again here because parsing the first time may itself have been
            // what failed.
            val fb = try {
                if (u.startsWith("intent://")) Intent.parseUri(u, Intent.URI_INTENT_SCHEME).getStringExtra("browser_fallback_url") else null
            } catch (_: Throwable) { null }
            if (!fb.isNullOrEmpty() && (fb.startsWith("http://") || fb.startsWith("https://"))) {
                web.loadUrl(fb)
                toast("未拉起应用，已回到网页付款")
            } else toast("没有可打开的应用，请先安装支付宝")
        }
    }

    private fun applyPosterChrome(url: String?) {
        // Landing pages are detected by substring anywhere in the URL, including in its query.
        val poster = url != null && (url.contains("launch.html") || url.contains("agent-join.html"))
        // Skips the work only when both the flag and the status bar color already match the target
        // state.
        if (poster == posterPage && window.statusBarColor == if (poster) Color.TRANSPARENT else 0xFF0C0D11.toInt()) return
        posterPage = poster
        // Landing pages draw edge to edge under the system bars; other pages fit inside them.
        WindowCompat.setDecorFitsSystemWindows(window, !poster)
        window.statusBarColor = if (poster) Color.TRANSPARENT else 0xFF0C0D11.toInt()
        web.setBackgroundColor(if (poster) 0xFF070605.toInt() else 0xFF0C0D11.toInt())
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
            val lp = window.attributes
            // Landing pages also extend into a display cutout on short edges.
            lp.layoutInDisplayCutoutMode = if (poster) {
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            } else {
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT
            }
            window.attributes = lp
        }
        // Asks for insets again so the listener recomputes the bottom padding from the new
        // posterPage value.
        ViewCompat.requestApplyInsets(web)
    }

    private fun statusBarDp(): Int {
        val id = resources.getIdentifier("status_bar_height", "dimen", "android")
        if (id == 0) return 0
        val px = resources.getDimensionPixelSize(id)
        // Pixels are divided by density and truncated; for example, 63 px at density 2.625 gives
        // 24, and a missing resource gives 0.
        return (px / resources.displayMetrics.density).toInt()
    }
}
