/*
 * Runs one WebView that loads a console page and drives a script injected into it. A timer polls a
 * server inbox every 3 s, turns chat asks, viewer entries and optional random timers into queued
 * item numbers, and drain hands them to explainNum one at a time. explainNum publishes a command
 * {id, n, cancel} under cmdLock and also calls the page's __kzDo directly; frames fetch it through
 * JsApi.cmd, claim it once with claim, and post results with done. Frames push snapshots through
 * JsApi.report, which keep frames, itemsCache, topUrl and the saved URL current. ensureStarted
 * must run first, because it sets prefs, cfg, seq and web; queue changes and UI notifications are
 * posted to the main-looper handler.
 */
package com.pelvanex

import android.content.Context
import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper
import android.view.View
import android.webkit.CookieManager
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.webkit.WebViewCompat
import androidx.webkit.WebViewFeature
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.max
import kotlin.math.min
import org.json.JSONArray
import org.json.JSONObject

/** 发动机：自己轮询服务器拿事件，把「点X号」递给百应页面的注入脚本执行。 */
object BuyinEngine {
    const val API = "https://live-api.example"
    const val VER = "1.2.3"
    /**
     * A published command stays fetchable through JsApi.cmd for 30 s after cmdAt; after that cmd
     * returns an empty string even if no frame claimed it.
     */
    private const val CMD_TTL = 30000L
    /**
     * drain refuses to fire while less than 9 s have passed since lastFire, so items due closer
     * together than that wait in the queue.
     */
    private const val MIN_GAP = 9000L
    /**
     * pageWatch re-runs the sniffer only when the last arm is older than 32 s, so a dead script is
     * re-injected at most once per 32 s between reloads.
     */
    private const val REARM_MS = 32000L

    val CONTROL = BuyinSites.CONTROL_BUYIN
    var web: WebView? = null            // 全局唯一一个 WebView
        private set
    private var app: Context? = null
    private var prefs: SharedPreferences? = null
    private var cfg: JSONObject? = null
    /**
     * Inbox cursor: the highest event seq seen, sent as after= and persisted under "seq" after
     * each 200 response so a restart resumes from it.
     */
    private var seq: Long = 0
    /**
     * Pending clicks as {n, at, reason}; enqueue and drain change it only inside handler-posted
     * code, while the poll and report threads only read its size.
     */
    val queue = ArrayList<JSONObject>()
    /**
     * log evicts the oldest entry whenever offer fails, so the buffer keeps the latest 64 lines.
     */
    val logBuf = ArrayBlockingQueue<String>(64)   // 有界滚动缓冲
    private val timeFormat = SimpleDateFormat("", Locale.US)
    /**
     * Time of the next random explanation; 0 means not scheduled yet, and tick schedules it on its
     * first pass with rand on.
     */
    private var nextRand = 0L
    private var lastNav = 0L            // 上次页面不在直播中控的导航时间（防抖）

    // ── 页面上报（所有 frame 的最新快照，给 UI 和服务器看）──
    @Volatile var beat: Long = 0
    @Volatile var pollInfo: String = ""
    @Volatile var zoomedStamp: Long = 0
    @Volatile var pageStamp: Long = 0
    /**
     * Latest report per frame, keyed by frame URL without query or fragment; report stamps each
     * entry with its receive time, which freshness checks compare against 15 s or 20 s windows.
     */
    private val frames = ConcurrentHashMap<String, JSONObject>()
    @Volatile var topUrl: String = ""                 // 顶层框架自己上报的地址
        private set
    /**
     * Item list from the most recent non-empty dom array; its length gates drain and bounds the
     * pickN rotation.
     */
    @Volatile var itemsCache: JSONArray? = null
    @Volatile var listAt: Long = 0
    private var lastArm: Long = 0
    private var docStart = false                  // 文档起始脚本是否成功挂上
    /**
     * Consecutive pageWatch probes that answered 'dead'; any other answer resets it, and so does
     * the reload at six.
     */
    private var deadPulls = 0
    @Volatile var lastReport: String = ""
    @Volatile var lastAct: String = ""    // 最近一次递出去的指令和结果
    @Volatile var lastActAt: Long = 0
    private var lastFire = 0L           // 上次真正点出去的时间，节奏用
    private var seqInit = false         // 游标是不是已经对齐过服务器

    // ── 命令通道：递给注入脚本，它去百应页面里点 ──
    private val cmdLock = Any()
    @Volatile private var cmdId = 0L              // 最近一条指令的唯一id
    @Volatile private var cmdAt = 0L              // 这条指令开票的时间，超时自己作废
    /**
     * A command counts as handled once claimedId equals cmdId; both JsApi.cmd and the 30.5 s
     * timeout in explainNum check this.
     */
    @Volatile private var claimedId = 0L          // 已被某个框架认领的id
    @Volatile private var cmdTag = ""             // 给结果行用的标签
    /**
     * Serialized {id, n, cancel} for the current command, rewritten together with cmdId, cmdAt and
     * cmdTag under cmdLock so JsApi.cmd never reads a mix of two commands.
     */
    @Volatile private var cmdJson = ""

    fun log(msg: String) {
        // SimpleDateFormat is not thread-safe and log is called from the main thread, poll threads
        // and bridge threads, so formatting runs under the formatter's own lock.
        val s = synchronized(timeFormat) { timeFormat.format(Date()) } + " " + msg
        // 满了就丢最老的一条
        while (!logBuf.offer(s)) logBuf.poll()
    }

    // ── 状态观察 ──
    fun stateJson(): String = try {
        // If lastReport holds the top frame's raw JSON, it is re-parsed, given the current
        // itemsCache, and stripped of dom and net; any parse failure returns "{}".
        JSONObject().apply {
            put("engine", web != null)
            put("act", lastAct); put("actAt", lastActAt)
            put("beat", beat); put("poll", pollInfo); put("queue", queue.size); put("items", itemsCache?.length() ?: 0)
            put("", VER)
            put("log", org.json.JSONArray(logBuf.toList().takeLast(14)))
            if (lastReport.isNotEmpty()) {
                put("report", JSONObject(lastReport).apply { put("items", itemsCache ?: JSONArray()); remove("dom"); remove("net") })   // 去掉 dom、net 大数组
            } else put("report", JSONObject.NULL)
        }.toString()
    } catch (e: Exception) { "{}" }

    fun explainRemote(n: Int, reason: String): String {
        // Returns a status at once; the click itself runs later on the main thread through
        // explainNum, so the caller never sees its result.
        if (web == null) { log("explain#$n 拒绝：发动机不在"); return "engine-off" }
        handler.post { explainNum(n, false, reason) }
        return "queued"
    }

    /** 把外壳的 cfg 存起来 */
    fun saveCfg(ctx: Context, json: String) {
        // Only persists the JSON. applyCfg reads it back through prefs, which stays null until
        // ensureStarted, so applyCfg called earlier leaves cfg null.
        ctx.getSharedPreferences("buyin", Context.MODE_PRIVATE).edit().putString("cfg", json).apply()
    }

    fun applyCfg() {
        // A missing or invalid stored string yields cfg = null, and tick then does nothing beyond
        // pageWatch.
        cfg = try { JSONObject(prefs?.getString("cfg", "") ?: "") } catch (e: Throwable) { null }
        val acct = cfg?.optString("phone") ?: ""
        val last = prefs?.getString("acct", "") ?: ""
        // 换号：上一次记的电话和这次不一样 → 上一个号的百应登录态作废
        if (last.isNotEmpty() && acct.isNotEmpty() && last != acct) wipeSession()
        // The phone is recorded only after the wipe check, so the first config ever stored never
        // wipes, and a config without a phone keeps the previous record; e.g. recorded "A", new
        // "B" wipes, then records "B".
        if (acct.isNotEmpty() && acct != last) prefs?.edit()?.putString("acct", acct)?.apply()
        log("cfg-in on=${cfg?.optInt("on") ?: -1} enter=${cfg?.optInt("enter") ?: -1} rand=${cfg?.optInt("rand") ?: -1}${cfg?.optInt("") ?: -1}")
        notifyUi()
    }

    /** 清掉全部 cookie + 存起来的页面链接，下次开页面就是干净登录态 */
    private fun wipeSession() {
        log("检测到换号：清掉上个号的百应登录态")
        // Clears cached items and the top-frame report, so nothing from the old account is shown
        // or clicked before new reports arrive.
        itemsCache = JSONArray(); listAt = 0; lastReport = ""
        prefs?.edit()?.remove("url")?.remove("home")?.apply()
        try {
            val cm = CookieManager.getInstance()
            // Errors from the cookie store are swallowed, so the console reload below is still
            // posted.
            cm.removeAllCookies(null); cm.flush()
        } catch (e: Throwable) {}
        // Posted to the main looper because WebView calls must run on its UI thread, and applyCfg
        // may be called from elsewhere.
        handler.post { web?.loadUrl(CONTROL) }   // 重新打开控制台
    }

    /** 页面现在是不是登录页 */
    fun onLoginPage(): Boolean = topUrl.contains("login") || topUrl.contains("passport")

    /** 手动切站：清掉保存的地址后立即跳转 */
    fun openSite(key: String) {
        // Any key other than "eos" opens CONTROL.
        val url = if (key == "eos") BuyinSites.CONTROL_EOS else CONTROL
        // 老数据一起作废
        itemsCache = JSONArray(); listAt = 0
        prefs?.edit()?.remove("url")?.remove("home")?.apply()
        // An empty topUrl stops pageWatch from navigating back until the new page's top frame
        // reports again.
        topUrl = ""
        log((if (key == "eos") "" else "") + "")
        // Unlike reloadPage, this load is not posted, so openSite must be called on the main
        // thread.
        web?.loadUrl(url)
    }

    /** 手动刷新页面 */
    fun reloadPage() {
        handler.post { web?.reload() }
        log("手动刷新页面")
    }

    /** 把最近15秒上报过的 frame 列出来，看注入/上报到了哪些框架 */
    fun frameSummary(): String {
        // Lists only frames reported within the last 15 s, one line each, with the scheme dropped
        // and the URL cut to 42 characters, followed by item and button counts.
        val now = System.currentTimeMillis()
        val sb = ArrayList<String>()
        for ((url, f) in frames) {
            if (now - f.optLong("") > 15000) continue
            val u = url.replace("https://", "").take(42)
            val top = if (f.optBoolean("top")) "" else ""
            val items = f.optJSONArray("items")?.length() ?: 0
            sb.add("$top:$u$items${f.optInt("btns")}")
        }
        return if (sb.isEmpty()) "页面脚本未上报" else sb.joinToString("\n")
    }

    /**
     * The UI callback always runs on the main thread and its exceptions are swallowed, so a
     * failing listener cannot break the tick loop or bridge callbacks.
     */
    private fun notifyUi() { handler.post { runCatching { ui?.invoke() } } }
    @Volatile var ui: (() -> Unit)? = null
    /**
     * Main-looper handler: the tick loop, queue changes, receipt reads and timeout checks all run
     * through it, one at a time on one thread.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Synchronized and guarded by web != null, so repeated or concurrent calls create only one
     * WebView.
     */
    @Synchronized
    fun ensureStarted(ctx: Context) {
        if (web != null) return
        val ac = ctx.applicationContext
        app = ac
        // Uses the application context, so the singleton WebView and prefs do not hold on to the
        // Activity passed in.
        val sp = ac.getSharedPreferences("buyin", Context.MODE_PRIVATE)
        prefs = sp
        cfg = try { JSONObject(sp.getString("cfg", "") ?: "") } catch (e: Throwable) { null }
        // Restores the persisted cursor; seqInit stays false, so the first live poll can still
        // move it forward to the server's cursor.
        seq = sp.getLong("seq", 0)
        val w = WebView(ac)
        web = w
        CookieManager.getInstance().apply {
            setAcceptCookie(true)
            setAcceptThirdPartyCookies(w, true)
        }
        w.settings.apply {
            javaScriptEnabled = true; domStorageEnabled = true; databaseEnabled = true
            mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
            mediaPlaybackRequiresUserGesture = false
            useWideViewPort = true; loadWithOverviewMode = false
            setSupportZoom(true); builtInZoomControls = true; displayZoomControls = false
            userAgentString = "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/126.0.0.0 Safari/537.36"
        }
        // 钉死 1280 宽的 PC 布局
        w.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY))
        // An explicit measure and layout give the page a fixed 1280×2400 size before any parent
        // lays the view out.
        w.layout(0, 0, 1280, 2400)
        // Exposes JsApi to page scripts as window.KzBuyin; its methods run on a WebView background
        // thread, not the main thread.
        w.addJavascriptInterface(JsApi(), "KzBuyin")
        // 文档起始脚本只对业务域（百应 *.jinritemai.com、来客 eos.douyin.com）的各框架生效
        if (WebViewFeature.isFeatureSupported(WebViewFeature.DOCUMENT_START_SCRIPT)) {
            try {
                WebViewCompat.addDocumentStartJavaScript(w, getSniffer(), setOf("https://*.jinritemai.com", "https://eos.douyin.com"))
                // Records whether the sniffer is installed at document start in the matching
                // frames; the engine report labels this all-frames versus top-only.
                docStart = true
            } catch (e: Throwable) { log(e.javaClass.simpleName) }
        }
        log("engine-up ${if (docStart) "" else ""}")
        w.webChromeClient = WebChromeClient()
        w.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                // Each finished load also re-runs the sniffer in the top document through arm,
                // which stamps lastArm.
                arm()
            }
        }
        // savedUrl returns the last console URL recorded by report, otherwise a default console.
        w.loadUrl(savedUrl())
        startTick()     // 不依赖页面有没有加载完
    }


    fun attachableWeb(): WebView? {
        return web
    }

    private fun getSniffer(): String {
        return BuyinJs.SNIFFER
    }

    // ── 心跳：定时器在 WebView 构造完就开始跳，和百应页面加载没关系 ──
    private var tickOn = false
    @Volatile private var polling = false   // 上一次拉取还没回来就不再开新的

    fun arm() {
        // The stamp lets pageWatch space re-injections by REARM_MS.
        lastArm = System.currentTimeMillis()
        web?.evaluateJavascript(getSniffer()) { notifyUi() }
    }

    private fun startTick() {
        // tickOn keeps a second call from scheduling a parallel 3 s chain.
        if (tickOn) return
        tickOn = true
        handler.postDelayed(object : Runnable {
            override fun run() {
                beat = System.currentTimeMillis()
                // beat is stamped before tick and tick's errors are swallowed, so the next run is
                // always rescheduled and beat shows the loop itself is alive.
                runCatching { tick() }
                handler.postDelayed(this, 3000)
            }
        }, 3000)
    }

    /** 任意 frame 上报过有效货盘（新鲜≤15秒）就算页面真的在直播中控 */
    private fun anyFrameHasGoods(): Boolean {
        // A frame counts only if it reported within 15 s and had at least one item or a positive
        // btns count; older frames are ignored even if they had goods.
        val now = System.currentTimeMillis()
        return frames.values.any { f ->
            if (now - f.optLong("") > 15000) return@any false
            (f.optJSONArray("items")?.length() ?: 0) > 0 || f.optInt("btns") > 0
        }
    }

    private fun pageWatch() {
        val now = System.currentTimeMillis()
        if (onLoginPage()) { pollInfo = ""; return }   // 登录页不是故障，别整页重载
        // 问页面脚本活着没，连续6次没动静就整页重载，否则隔一阵重新注一次
        web?.evaluateJavascript("(function(){return window.__kzEmit?__kzEmit():'dead';})()") { r ->
            if (r?.trim('"') == "dead") {
                // The callback runs later on the main thread, using the now captured at probe
                // time; six 'dead' answers in a row, about 18 s of ticks, reload the whole page,
                // and between them a re-arm happens only if the last arm is older than 32 s.
                deadPulls++
                if (deadPulls >= 6) {
                    deadPulls = 0
                    log("页面脚本无响应，整页重载")
                    web?.loadUrl(savedUrl())
                } else if (now - lastArm > REARM_MS) arm()
            } else deadPulls = 0
        }
        // 页面在业务域名上、不在控台、也没有货盘：导航回保存的地址
        if (topUrl.isNotEmpty() && !anyFrameHasGoods() && now - lastNav >= 30000) {
            // Navigating back needs a non-empty topUrl, no fresh goods, at least 30 s since the
            // last such navigation, a business domain per BuyinSites, and neither a console nor a
            // login page; lastNav is set before loading, so repeats are throttled.
            val ctl = BuyinSites.isConsole(topUrl)
            if (BuyinSites.isBizDomain(topUrl) && !ctl && !onLoginPage()) {
                lastNav = now
                log("页面不在直播中控，导航回")
                web?.loadUrl(savedUrl())
            }
        }
    }

    // ── 播报架子：每3秒问一次服务器，有新事件就排队递给注入脚本执行 ──
    internal fun tick() {
        // pageWatch runs every tick, even when cfg is off or incomplete.
        pageWatch()
        val c = cfg ?: return
        if (c.optInt("on") != 1) return
        val phone = c.optString("phone"); val room = c.optString("room"); val token = c.optString("token")
        // Missing phone, room or token stops both the random timer and polling.
        if (phone.isEmpty() || room.isEmpty() || token.isEmpty()) { pollInfo = ""; return }

        // 随机秒接：到点就排一次
        if (c.optInt("rand") == 1) {
            val now = System.currentTimeMillis()
            // The interval is rmin..rmax seconds, both ends included (defaults 60 and 120), so
            // each random click falls 60–120 s after the previous one.
            if (nextRand <= 0) nextRand = now + randomBetween(c.optInt("rmin", 60), c.optInt("rmax", 120)) * 1000
            if (now >= nextRand) {
                // pickN(0) always returns at least 1, so this always queues a click due 1–2 s
                // later.
                val n = pickN(0); enqueue(n, now + randomBetween(1, 2) * 1000, "")
                nextRand = now + randomBetween(c.optInt("rmin", 60), c.optInt("rmax", 120)) * 1000
            }
        }

        // 向服务器要事件（不依赖百应页面有没有开）
        if (polling) return
        // polling is cleared in finally, so at most one inbox request is in flight; ticks in the
        // meantime still run pageWatch and the random timer, then return here.
        polling = true
        Thread {
            try {
                // after=$seq asks only for events newer than the cursor; phone and room are
                // URL-encoded.
                val qs = "phone=${URLEncoder.encode(phone, "UTF-8")}&room=${URLEncoder.encode(room, "UTF-8")}&after=$seq"
                val u = URL("${api()}/live/inbox?$qs")
                val conn = (u.openConnection() as HttpURLConnection).apply {
                    connectTimeout = 8000; readTimeout = 8000
                    setRequestProperty("Authorization", "Bearer $token")
                }
                if (conn.responseCode == 200) {
                    val body = conn.inputStream.bufferedReader().use { it.readText() }
                    val j = JSONObject(body)
                    val evs = j.optJSONArray("events"); val n = evs?.length() ?: 0
                    val st = j.optString("state", "live")
                    // An idle session resets the cursor to 0 and clears seqInit, so the first live
                    // response after it realigns to the server cursor.
                    if (st == "idle") {
                        if (seq != 0L || seqInit) {
                            seq = 0; seqInit = false
                            log("会话idle，游标归零")
                        }
                        tryStart(c)     // 请服务器启动会话，30秒内最多一次
                    } else if (!seqInit) {
                        // 首次对齐服务器游标，跳过积压的旧事件
                        seqInit = true
                        val cur = j.optLong("cursor", 0)
                        // Moves the cursor forward only: seq 40 with cursor 95 gives 95, while
                        // cursor 30 leaves 40. Events in this same response are still walked
                        // below.
                        if (cur > 0 && cur > seq) { seq = cur; log("游标对齐服务器:$cur（跳过积压旧事件）") }
                    }
                    if (evs != null) {
                        for (i in 0 until n) {
                            val ev = evs.optJSONObject(i) ?: continue
                            // seq takes the largest event seq seen, so out-of-order events cannot
                            // move the cursor back.
                            val s = ev.optLong("seq"); if (s > seq) seq = s
                            val kind = ev.optString("kind")
                            if (kind == "chat" && c.optInt("chat") == 1) {
                                val chatText = ev.optString("body")
                                // e.g. body "要3号" yields 3, queued to run 2–4 s later; 0 means no
                                // number was found and nothing is queued.
                                val num = parseAsk(chatText)
                                if (num > 0) {
                                    log("$num")
                                    enqueue(num, System.currentTimeMillis() + randomBetween(2, 4) * 1000, "$num")
                                }
                            } else if (kind == "enter" && c.optInt("enter") == 1) {
                                // Entry events are throttled by enterGap seconds (default 60)
                                // through enterLast; an enterN of 0 lets pickN rotate through the
                                // items.
                                val gap = c.optInt("enterGap", 60) * 1000L
                                if (System.currentTimeMillis() - enterLast >= gap) {
                                    enterLast = System.currentTimeMillis()
                                    log("事件:观众进场")
                                    enqueue(pickN(c.optInt("enterN", 0)), System.currentTimeMillis() + randomBetween(1, 3) * 1000, "")
                                }
                            }
                        }
                    }
                    // pollInfo becomes "state|count", e.g. "live|2"; on a login page the empty
                    // value set by pageWatch stays.
                    if (!onLoginPage()) pollInfo = "$st|$n"
                    // The cursor is saved after every 200 response, including idle ones that reset
                    // it to 0.
                    prefs?.edit()?.putLong("seq", seq)?.apply()
                } else { pollInfo = "HTTP${conn.responseCode}"; log("inbox HTTP${conn.responseCode}") }
                conn.disconnect()
            } catch (e: Exception) { pollInfo = e.javaClass.simpleName; log(e.javaClass.simpleName) } finally { polling = false }
            // 每30秒上报一次发动机状态
            if (System.currentTimeMillis() - lastReportPost > 30000) { lastReportPost = System.currentTimeMillis(); postEngineReport(phone, room, token) }
            // Runs whatever the poll's outcome. The enqueue posts from this poll are already in
            // the handler queue, so this drain sees the new items.
            handler.post { drain(); notifyUi() }
        }.start()
    }

    // 服务器返回 idle 时请求启动会话，30秒内不重复
    private fun tryStart(c: JSONObject) {
        // At most one start request per 30 s, tracked by lastStartTry.
        if (System.currentTimeMillis() - lastStartTry < 30000) return
        lastStartTry = System.currentTimeMillis()
        val phone = c.optString("phone"); val room = c.optString("room")
        val token = c.optString("token"); val share = c.optString("share")
        Thread {
            try {
                val u = URL("${api()}/live/collect/start")
                val conn = (u.openConnection() as HttpURLConnection).apply {
                    requestMethod = "POST"; connectTimeout = 8000; readTimeout = 8000
                    doOutput = true
                    setRequestProperty("Authorization", "Bearer $token")
                    setRequestProperty("Content-Type", "application/json")
                }
                val body = JSONObject().put("phone", phone).put("room", room)
                // share is sent only when configured.
                if (share.isNotEmpty()) body.put("share", share)
                conn.outputStream.use { it.write(body.toString().toByteArray()) }
                val code = conn.responseCode
                // For codes of 400 and up, the error stream is read so the log line shows the
                // server's message; read failures log an empty body.
                val resp = try { (if (code < 400) conn.inputStream else conn.errorStream)?.bufferedReader()?.readText() ?: "" } catch (_: Throwable) { "" }
                log("collect/start HTTP$code ${resp.take(60)}")
                conn.disconnect()
            } catch (e: Exception) { log("collect/start异常:" + e.javaClass.simpleName) }
        }.start()
    }

    private var lastReportPost = 0L

    /**
     * Builds the snapshot on a worker thread from volatile fields and the concurrent frames map,
     * leaving out frames older than 20 s; every error, including a failed request, is ignored.
     */
    private fun postEngineReport(phone: String, room: String, token: String) {
        Thread {
            try {
                val rep = JSONObject().apply {
                    put("phone", phone); put("room", room)
                    put("beat", beat); put("poll", pollInfo); put("queue", queue.size)
                    put("items", itemsCache?.length() ?: 0); put("listAt", listAt)
                    put("act", lastAct); put("actAt", lastActAt)
                    put("keep", app?.let { BuyinKeep.alive(it) } ?: false)
                    put("", VER)
                    put("inject", if (docStart) "all-frames" else "top-only")
                    put("url", topUrl); put("login", onLoginPage())
                    put("home", savedUrl())
                    val fr = JSONArray()
                    val now = System.currentTimeMillis()
                    for ((url, f) in frames) {
                        if (now - f.optLong("") > 20000) continue
                        fr.put(JSONObject().put("", url).put("top", f.optBoolean("top"))
                            .put("items", f.optJSONArray("items")?.length() ?: 0)
                            .put("btns", f.optInt("btns")).put("listSrc", f.optString("listSrc"))
                            .put("iframes", f.optJSONArray("iframes") ?: JSONArray())
                            .put("sets", f.optJSONArray("sets") ?: JSONArray())
                            .put("net", f.optJSONArray("net") ?: JSONArray()))
                    }
                    put("frames", fr)
                    put("log", org.json.JSONArray(logBuf.toList().takeLast(10)))
                }
                val conn = (URL("${api()}/live/engine-report").openConnection() as HttpURLConnection).apply {
                    requestMethod = "POST"; connectTimeout = 6000; readTimeout = 6000
                    doOutput = true
                    setRequestProperty("Authorization", "Bearer $token")
                    setRequestProperty("Content-Type", "application/json")
                }
                conn.outputStream.use { it.write(rep.toString().toByteArray()) }
                // Reading responseCode completes the request; the response body is not read.
                conn.responseCode; conn.disconnect()
            } catch (_: Exception) {}
        }.start()
    }

    private var lastStartTry = 0L

    private var enterLast = 0L

    /** 轮换取号的位置 */
    private var rotateIdx = 0

    // 接口地址：页面下发的 cfg 里有 api 就用它，否则用 API
    private fun api(): String = cfg?.optString("api")?.ifEmpty { null } ?: API

    private fun savedUrl(): String {
        // A stored console URL is reused as is; any other stored URL, or none, maps to a default
        // console picked by its site key.
        val u = prefs?.getString("url", "") ?: ""
        if (BuyinSites.isConsole(u)) return u   // 控台地址就原样用
        return if (BuyinSites.siteKeyOf(u) == "eos") BuyinSites.CONTROL_EOS else CONTROL
    }
    // ── 队列 ──
    private fun enqueue(n: Int, runAt: Long, reason: String) {
        // Non-positive numbers are dropped; the item is appended on the main thread and drain is
        // tried at once, so an item that is already due can fire immediately.
        if (n <= 0) return
        val q = JSONObject().apply { put("n", n); put("at", runAt); put("reason", reason) }
        handler.post { queue.add(q); log("$n($reason)"); drain() }
    }

    private fun drain() {
        if (queue.isEmpty()) return
        val now = System.currentTimeMillis()
        // Expiry counts from the scheduled time: an item due at t is dropped after t + 120 s if it
        // never fired, before the gap and item checks below.
        queue.removeAll { now - it.optLong("at") > 120000 }   // 超过2分钟就过期
        if (now - lastFire < MIN_GAP) return                     // 两次点击最少隔9秒
        val n = itemsCache?.length() ?: 0
        // With no cached items, queued numbers wait, until they expire, instead of firing.
        if (n <= 0) return
        // Takes the first due item in insertion order, not the earliest due; one click per call,
        // and the rest wait for a later drain.
        val ready = queue.firstOrNull { it.optLong("at") <= now } ?: return
        queue.remove(ready)
        val num = ready.optInt("n"); val reason = ready.optString("reason")
        explainNum(num, false, reason)
    }

    /** 递出指令并让页面脚本点击 */
    fun explainNum(n: Int, cancel: Boolean, reason: String) {
        // Without a WebView nothing is published; the number is only logged.
        if (web == null) { log("$n"); return }
        if (!cancel && n <= 0) return
        // lastFire is set only for real clicks, so a cancel does not delay the next queued click.
        if (!cancel) lastFire = System.currentTimeMillis()
        val tag = (if (cancel) "" else "$n") + "($reason)"
        val id = System.currentTimeMillis()
        // The timestamp serves as both id and issue time; a new command replaces any earlier
        // unclaimed one, and claimedId keeps the old id, so the new one starts unclaimed.
        synchronized(cmdLock) { cmdId = id; cmdAt = id; cmdTag = tag; cmdJson = JSONObject().put("id", id).put("n", n).put("cancel", cancel).toString() }
        lastAct = tag; lastActAt = System.currentTimeMillis(); log("act:$lastAct"); notifyUi()
        // Asks the top document's __kzDo to click directly; frames that only poll KzBuyin.cmd pick
        // up the same command through the bridge.
        web?.evaluateJavascript("(function(){return window.__kzDo ? __kzDo($n,$cancel) : 'not-armed';})()") { r ->
            val res = r?.trim('"') ?: "err"
            when (res) {
                "clicked" -> { claimedId = id; lastAct = "$tag -> 已点击，等回执"; lastActAt = System.currentTimeMillis(); log("act:$lastAct"); notifyUi()
                    // After "clicked", the receipt is read 4.2 s later; an empty or "dead" receipt
                    // leaves the waiting status in place.
                    handler.postDelayed({ web?.evaluateJavascript("(function(){return window.__kzReceipt?__kzReceipt():'dead';})()") { rc ->
                        val rt = rc?.trim('"') ?: ""
                        if (rt.isNotEmpty() && rt != "dead") { lastAct = "$tag -> $rt"; lastActAt = System.currentTimeMillis(); log("act:$lastAct"); notifyUi() }
                    } }, 4200) }
                "not-armed" -> {}                                            // 脚本没注上
                "err","null" -> {}
                else -> {
                    // Any other answer counts as handled: the id is marked claimed, so the timeout
                    // below stays silent.
                    claimedId = id; lastAct = "$tag -> $res"; lastActAt = System.currentTimeMillis(); log("act:$lastAct"); notifyUi()    // 页面脚本回的结果
                }
            }
        }
        // 超时：30 秒没有框架认领这条指令
        handler.postDelayed({
            // Fires only if the command was neither claimed nor replaced within 30.5 s, just after
            // CMD_TTL expires.
            if (claimedId != id && cmdId == id) { lastAct = "$tag -> 没点到：页面所有框架里都没有「${if (cancel) "" else ""}"; lastActAt = System.currentTimeMillis(); log("act:$lastAct"); notifyUi() }
        }, 30500)
    }

    private fun parseAsk(text: String): Int {
        // Arabic digits take priority: "3号" gives 3; at most three digits count, so "1234号"
        // matches 234.
        val arabic = Regex("(\\d{1,3})\\s*号").find(text)
        if (arabic != null) return arabic.groupValues[1].toIntOrNull() ?: 0
        // Falls back to one to three Chinese numerals before 号; 零 is not in this class, so it
        // never reaches cnNum from here.
        val chinese = Regex("([一二三四五六七八九十两]{1,3})\\s*号").find(text) ?: return 0
        return cnNum(chinese.groupValues[1])
    }

    private fun cnNum(s: String): Int {
        val digits = mapOf('一' to 1, '二' to 2, '两' to 2, '三' to 3, '四' to 4, '五' to 5, '六' to 6, '七' to 7, '八' to 8, '九' to 9, '零' to 0)
        // 十 alone is 10.
        if (s == "十") return 10
        // With 十, the part before it gives the tens (empty means 1) and the first character after
        // it gives the ones: 十二 → 12, 三十 → 30, 二十五 → 25.
        return if ('十' in s) {
            val p = s.split('十')
            val tens = if (p[0].isEmpty()) 1 else (digits[p[0][0]] ?: 0)
            val ones = if (p.size > 1 && p[1].isNotEmpty()) (digits[p[1][0]] ?: 0) else 0
            tens * 10 + ones
        } else {
            // Without 十, each character is a digit: 三五 → 35; any unknown character returns 0.
            var acc = 0
            for (c in s) acc = acc * 10 + (digits[c] ?: return 0)
            acc
        }
    }

    /**
     * A positive want is returned unchanged, even past the item count; otherwise the index
     * advances before use, so with 5 items successive calls give 2, 3, 4, 5, 1, and with no items
     * the result is 1.
     */
    private fun pickN(want: Int): Int {
        val n = itemsCache?.length() ?: 0
        if (want > 0) return want
        if (n <= 0) return 1
        rotateIdx = (rotateIdx + 1) % n
        return rotateIdx + 1
    }

    private fun randomBetween(a: Int, b: Int): Long {
        // Both ends are included and the order does not matter: randomBetween(4, 2) yields 2, 3 or
        // 4.
        val lo = min(a, b); val hi = max(a, b); return (lo + (Math.random() * (hi - lo + 1)).toInt()).toLong()
    }

    /**
     * Bridge called by page scripts on a WebView background thread; it works through volatile
     * fields, the concurrent frames map and cmdLock, and posts UI work to the handler.
     */
    class JsApi {
        @JavascriptInterface
        fun report(json: String) {
            runCatching {
                val o = JSONObject(json)
                o.put("", System.currentTimeMillis())
                // Reports from the same path overwrite one entry, whatever their query or
                // fragment.
                val key = o.optString("url").substringBefore("?").substringBefore("#")
                frames[key] = o
                // 最多留 12 个框架
                if (frames.size > 12) {
                    // Removes the first keys in the map's iteration order, which ConcurrentHashMap
                    // leaves unspecified.
                    for (k in frames.keys.take(frames.size - 12)) frames.remove(k)
                }
                if (o.optBoolean("top")) {
                    // Only the top frame updates lastReport and topUrl; subframe reports just sit
                    // in frames.
                    lastReport = json
                    topUrl = o.optString("url")
                }
                val dom = o.optJSONArray("dom")
                if (dom == null || dom.length() <= 0) {
                    // 没有任何新鲜框架还有控件 → 清空货盘缓存
                    val now = System.currentTimeMillis()
                    val anyDom = frames.values.any { now - it.optLong("") <= 15000 && (it.optJSONArray("dom")?.length() ?: 0) > 0 }
                    // An empty dom clears the cache only if no frame reported a non-empty dom
                    // within 15 s, so one idle frame cannot wipe items another frame still shows.
                    if (!anyDom && (itemsCache?.length() ?: 0) > 0) itemsCache = JSONArray()
                } else {
                    // The cache is replaced only when its content changes, but listAt is stamped
                    // on every non-empty report.
                    if (dom.toString() != itemsCache?.toString()) itemsCache = dom
                    listAt = System.currentTimeMillis()
                    // Stores the top URL as the page to reopen only while items are visible and
                    // not on a login page; savedUrl still checks that it is a console URL.
                    if (topUrl.isNotEmpty() && !onLoginPage()) prefs?.edit()?.putString("url", topUrl)?.apply()
                }
            }
            // Persists the cookie store after every report, even when parsing failed.
            runCatching { CookieManager.getInstance().flush() }
            notifyUi()
        }

        @JavascriptInterface
        fun cmd(): String {
            synchronized(cmdLock) {
                // Returns nothing when no command was ever issued or the current one is claimed;
                // otherwise it returns the JSON until CMD_TTL runs out.
                if (cmdId == 0L || claimedId == cmdId) return ""
                if (System.currentTimeMillis() - cmdAt <= CMD_TTL) return cmdJson
            }
            return ""
        }

        @JavascriptInterface
        fun claim(id: String, frame: String): Boolean {
            synchronized(cmdLock) {
                val claim = id.toLongOrNull() ?: return false
                // Only the first claim for the current id succeeds; later, stale or non-numeric
                // claims return false.
                if (claim != cmdId || claimedId == cmdId) return false
                claimedId = claim
            }
            // Logs the winning frame's URL without query and scheme, cut to 40 characters.
            log(frame.substringBefore("?").replace("https://", "").take(40))
            return true
        }

        @JavascriptInterface
        fun done(id: String, res: String, frame: String) {
            // 只认当前这条指令的回执，迟到的旧回执不算
            val tag = synchronized(cmdLock) { if (id.toLongOrNull() != cmdId) return; cmdTag }
            // Posted to the main thread, where explainNum writes the same status fields.
            handler.post {
                lastAct = "$tag -> $res"
                lastActAt = System.currentTimeMillis()
                log("act:$lastAct")
                notifyUi()
            }
        }
    }
}
