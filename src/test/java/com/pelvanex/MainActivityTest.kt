/*
 * Launches MainActivity under Robolectric and exercises what a page depends on: the entry URL with
 * its channel parameter, link routing, and the FeidiePay, FeidieFloat, FeidieVad and FeidieBuyin
 * JavaScript bridges, called reflectively or directly as the page would call them. Effects are
 * read back through shadows: URLs loaded or evaluated, activities and services started or stopped,
 * toasts, windows held by the window manager, and activity results fed in. Two helpers supply what
 * the test JVM lacks, a proxy WebView provider for file-chooser results and an APK whose signing
 * block carries a channel. cleanUp resets the float window, the mic source and the provider after
 * every test.
 */
package com.pelvanex

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.ClipData
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.pm.PackageManager
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.net.Uri
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.PermissionRequest
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.TextView
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.AudioDeviceInfoBuilder
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWindowManagerImpl
import org.robolectric.util.ReflectionHelpers
import java.io.File
import java.lang.reflect.Proxy
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.time.Duration

/** WebView 壳 W1–W7：从清单启动 MainActivity，按网页的方式调用注册的 JS 桥。 */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * This is a getter, so each access returns the current test's application.
     */
    private val app: Application get() = RuntimeEnvironment.getApplication()
    /**
     * Every launch loads exactly this URL, and &ch=<channel> is appended only when an accepted
     * channel is found.
     */
    private val entry = "https://app-host.example/stitch/launch.html?v=34"
    private val mic = PermissionRequest.RESOURCE_AUDIO_CAPTURE

    private fun launch(i: Intent? = null): ActivityController<MainActivity> = Robolectric.buildActivity(MainActivity::class.java, i).setup()
    /**
     * Assumes the WebView is the first child of the content view.
     */
    private fun web(a: Activity) = a.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as WebView
    private fun bridge(w: WebView, name: String): Any = shadowOf(w).getJavascriptInterface(name)
    /**
     * Picks the first public method with that name, so bridge methods are matched by name alone
     * and must not be overloaded.
     */
    private fun call(o: Any, m: String, vararg args: Any?): Any? = o.javaClass.methods.first { it.name == m }.invoke(o, *args)
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    /**
     * Float boxes are the LinearLayout views held by the window manager shadow; an empty list
     * means no box is showing.
     */
    private fun floatBoxes() = Shadow.extract<ShadowWindowManagerImpl>(app.getSystemService(Context.WINDOW_SERVICE)).views.filterIsInstance<LinearLayout>()
    private fun withText(box: View, text: String) = ArrayList<View>().also { box.findViewsWithText(it, text, View.FIND_VIEWS_WITH_TEXT) }
    private fun click(box: View, text: String) = withText(box, text).single().performClick()

    @After fun cleanUp() {
        // The float window and the mic source are static, so they would otherwise leak into the
        // next test.
        if (FloatHolder.showing) FloatHolder.hide(app); ShadowAudioRecord.clearSource()
        // Removes the proxy provider installed by chromiumParseResult so that later tests get the
        // default lookup again.
        ReflectionHelpers.setStaticField(Class.forName("android.webkit.WebViewFactory"), "sProviderInstance", null)
    }

    /** Robolectric 没有系统 WebView：FileChooserParams.parseResult 照 Chromium 的做法只认 data（多选时给 null）。 */
    private fun chromiumParseResult() {
        // Builds a dynamic proxy for the named interface and passes each call's method name and
        // arguments to answer.
        fun proxy(name: String, answer: (String, Array<Any?>?) -> Any?) = Class.forName(name).let { c ->
            Proxy.newProxyInstance(c.classLoader, arrayOf(c)) { _, m, args -> answer(m.name, args) } }
        // The stub returns only the data Uri for RESULT_OK, so the multi-pick case below passes
        // only if the activity reads clipData itself.
        val statics = proxy("android.webkit.WebViewFactoryProvider\$Statics") { m, args ->
            if (m == "parseFileChooserResult" && args!![0] == Activity.RESULT_OK) (args[1] as Intent?)?.data?.let { arrayOf(it) } else null }
        // Only getStatics answers; every other provider call returns null.
        ReflectionHelpers.setStaticField(Class.forName("android.webkit.WebViewFactory"), "sProviderInstance",
            proxy("android.webkit.WebViewFactoryProvider") { m, _ -> if (m == "getStatics") statics else null })
    }

    /** 造一个只有签名块 + 空中央目录 + EOCD 的 APK，渠道对前先放一个别的 ID-value 对。 */
    private fun apkWith(channel: String): String {
        // Each pair is an 8-byte length covering the 4-byte ID plus the value, then the ID, then
        // the value, for 12 + v.size bytes in all.
        fun pair(id: Int, v: ByteArray) = ByteBuffer.allocate(12 + v.size).order(ByteOrder.LITTLE_ENDIAN).putLong(4L + v.size).putInt(id).put(v).array()
        // A filler pair of eight zero bytes comes first, so the reader must skip pairs until it
        // reaches the channel's ID.
        val pairs = pair(0x7109871a, ByteArray(8)) + pair(0x6B7A6368, channel.toByteArray())
        // The block size counts the pairs, the trailing 8-byte copy of the size and the 16-byte
        // magic, but not the leading size field.
        val size = pairs.size + 24L
        // For channel AG-7KQ2 (7 bytes) the pairs take 20 + 19 = 39 bytes, size is 63, and the
        // central directory offset is 8 + 63 = 71.
        val cdOff = (8 + size).toInt()
        // The layout is size, pairs, size, magic, then a 22-byte end record (4 + 8 + 4 + 4 + 2)
        // whose offset field points at cdOff. Because the central directory is empty, the file is
        // cdOff + 22 bytes long, which is 93 for AG-7KQ2.
        val b = ByteBuffer.allocate(cdOff + 22).order(ByteOrder.LITTLE_ENDIAN)
            .putLong(size).put(pairs).putLong(size).put("APK Sig Block 42".toByteArray())
            .putInt(0x06054b50).putLong(0).putInt(0).putInt(cdOff).putShort(0)
        // Each call overwrites base.apk in the cache dir and returns its path for useApk.
        return File(app.cacheDir, "base.apk").apply { writeBytes(b.array()) }.path
    }

    /**
     * Repoints the loaded package's mAppDir, so the next launch reads its channel from this file.
     */
    private fun useApk(path: String) =
        ReflectionHelpers.setField(ReflectionHelpers.getField<Any>((app as ContextWrapper).baseContext, "mPackageInfo"), "mAppDir", path)

    @Test fun entryUrlCarriesChannelFromIntentOrApkAndBackWalksHistory() {
        val c = launch(Intent(Intent.ACTION_VIEW, Uri.parse("kuaiz://open?ch=AG-7k_Q!" + "x".repeat(40))))
        val w = web(c.get())
        // _ and ! are dropped and the channel is cut to 32 characters: the 6 kept characters plus
        // 26 x.
        assertEquals("$entry&ch=AG-7kQ" + "x".repeat(26), shadowOf(w).lastLoadedUrl)
        c.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("kuaiz://open")))
        // A new intent without ch leaves the earlier channel in the loaded URL.
        assertEquals("$entry&ch=AG-7kQ" + "x".repeat(26), shadowOf(w).lastLoadedUrl)
        c.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("kuaiz://open?ch=AG-NEW2")))
        assertEquals("$entry&ch=AG-NEW2", shadowOf(w).lastLoadedUrl)

        // With two history entries, the first back press goes back inside the WebView and the
        // second finishes the activity.
        shadowOf(w).pushEntryToHistory("$entry&ch=AG-NEW2"); shadowOf(w).pushEntryToHistory("https://app-host.example/stitch/home.html")
        c.get().onBackPressedDispatcher.onBackPressed()
        assertEquals(1, shadowOf(w).goBackInvocations); assertFalse(c.get().isFinishing)
        c.get().onBackPressedDispatcher.onBackPressed()
        assertTrue(c.get().isFinishing)

        // With no channel in the intent, the channel comes from the APK signing block.
        useApk(apkWith("AG-7KQ2"))
        assertEquals("$entry&ch=AG-7KQ2", shadowOf(web(launch().get())).lastLoadedUrl)
        // The lower-case form from the APK is rejected and the bare entry URL loads, even though a
        // lower-case channel from an intent was kept above.
        useApk(apkWith("AG-7kq2"))
        assertEquals(entry, shadowOf(web(launch().get())).lastLoadedUrl)
    }

    @Test fun linksLoadInWebViewOrGoToSystemOrFallBack() {
        val w = web(launch().get())
        val pay = bridge(w, "FeidiePay")
        fun req(u: String) = object : WebResourceRequest {
            override fun getUrl() = Uri.parse(u); override fun isForMainFrame() = true; override fun isRedirect() = false
            override fun hasGesture() = true; override fun getMethod() = "GET"; override fun getRequestHeaders() = emptyMap<String, String>()
        }
        // false keeps the navigation in the WebView; true means the activity took the URL and
        // started an outside activity.
        assertFalse(w.webViewClient.shouldOverrideUrlLoading(w, req("https://app-host.example/stitch/pay.html")))
        assertTrue(w.webViewClient.shouldOverrideUrlLoading(w, req("alipays://platformapi/startapp?appId=1")))
        assertEquals("alipays://platformapi/startapp?appId=1", shadowOf(app).nextStartedActivity.dataString)
        assertTrue(w.webViewClient.shouldOverrideUrlLoading(w, req("https://other.example/x")))   // 外站链接去系统浏览器
        assertEquals("https://other.example/x", shadowOf(app).nextStartedActivity.dataString)
        // The intent: URL names an explicit component, but it is started with no component and
        // with the BROWSABLE category.
        call(pay, "open", "intent://pay#Intent;scheme=alipays;component=com.pelvanex/.GateActivity;S.k=v;end")
        shadowOf(app).nextStartedActivity.let { assertNull(it.component); assertTrue(it.hasCategory(Intent.CATEGORY_BROWSABLE)) }
        // An https URL passed to open loads in the WebView, and links below that address then stay
        // in the WebView.
        call(pay, "open", "https://pay.example/order/9")
        assertEquals("https://pay.example/order/9", shadowOf(w).lastLoadedUrl)
        assertFalse(w.webViewClient.shouldOverrideUrlLoading(w, req("https://pay.example/order/9/confirm")))   // 收银台内的链接留在 WebView

        // From here on, starting an activity that nothing resolves throws, which drives the
        // fallback paths.
        shadowOf(app).checkActivities(true)
        // No app takes the scheme, so the decoded browser_fallback_url loads instead and a toast
        // says so.
        call(pay, "open", "intent://pay#Intent;scheme=alipays;S.browser_fallback_url=https%3A%2F%2Fm.example%2Fpay;end")
        assertEquals("https://m.example/pay", shadowOf(w).lastLoadedUrl)
        assertEquals("未拉起应用，已回到网页付款", ShadowToast.getTextOfLatestToast())
        // With no fallback, only a toast is shown and the loaded page does not change.
        call(pay, "open", "weixin://wap/pay?prepayid=1")
        assertEquals("没有可打开的应用，请先安装支付宝", ShadowToast.getTextOfLatestToast())
        assertEquals("https://m.example/pay", shadowOf(w).lastLoadedUrl)
    }

    @Test fun floatWindowShowsKeepsForegroundAndReachesThePage() {
        val a = launch().get(); val w = web(a)
        val fb = bridge(w, "FeidieFloat") as FloatBridge
        // Without overlay permission, mini returns false, opens the overlay settings screen for
        // this package and shows nothing.
        assertFalse(fb.mini("开播"))
        val ask = shadowOf(app).nextStartedActivity
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, ask.action); assertEquals("package:com.pelvanex", ask.dataString)
        assertFalse(FloatHolder.showing); assertFalse(fb.update("x"))

        ShadowSettings.setCanDrawOverlays(true)
        // Once permission is granted, mini adds one box showing the text and starts FloatKeep.
        assertTrue(fb.mini("开播了"))
        val box = floatBoxes().single()
        assertEquals(1, withText(box, "开播了").size)
        val keep = shadowOf(app).nextStartedService
        assertEquals(FloatKeep::class.java.name, keep.component!!.className)
        // Starting the service puts it in the foreground with notification id 41.
        val svc = Robolectric.buildService(FloatKeep::class.java, keep).create().startCommand(0, 1).get()
        assertEquals(41, shadowOf(svc).lastForegroundNotificationId)
        // After five seconds of looper time, the activity has evaluated a call over the page's
        // __feidieWakers.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        assertTrue(shadowOf(w).lastEvaluatedJavascript.contains("__feidieWakers.forEach"))

        assertTrue(fb.update("第二句"))
        assertEquals(1, withText(box, "第二句").size)
        // Each box button evaluates the matching FeidieFloatHost method with an empty string. Skip
        // keeps the box; close removes it and stops FloatKeep.
        click(box, "快进至接话"); idle()
        assertEquals("window.FeidieFloatHost&&FeidieFloatHost.skip(\"\")", shadowOf(w).lastEvaluatedJavascript)
        assertTrue(FloatHolder.showing)
        click(box, "收起"); idle()
        assertEquals("window.FeidieFloatHost&&FeidieFloatHost.close(\"\")", shadowOf(w).lastEvaluatedJavascript)
        assertFalse(FloatHolder.showing); assertTrue(floatBoxes().isEmpty())
        assertEquals(FloatKeep::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
        // Once hidden, update returns false, and six more seconds add no script: the close call is
        // still the last one evaluated.
        assertFalse(fb.update("第三句"))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
        assertEquals("window.FeidieFloatHost&&FeidieFloatHost.close(\"\")", shadowOf(w).lastEvaluatedJavascript)

        assertTrue(fb.mini("再开")); assertEquals(1, floatBoxes().size)
        // Closing from the bridge hides the box and stops FloatKeep just as the 收起 button does.
        fb.close()
        assertFalse(FloatHolder.showing); assertTrue(floatBoxes().isEmpty())
        shadowOf(app).nextStartedService
        assertEquals(FloatKeep::class.java.name, shadowOf(app).nextStoppedService.component!!.className)

        // An https download is handed to an outside activity; an ftp URL is refused.
        assertTrue(fb.download("https://dl.example/kuaiz.apk"))
        assertEquals("https://dl.example/kuaiz.apk", shadowOf(app).nextStartedActivity.dataString)
        assertFalse(fb.download("ftp://dl.example/kuaiz.apk"))
        // appVersion returns the package's versionName.
        shadowOf(a.packageManager).getInternalMutablePackageInfo(a.packageName).versionName = "3.4.0"
        assertEquals("3.4.0", fb.appVersion())
    }

    @Test fun vadPushesHumanEdgesFromTheMic() {
        val w = web(launch().get())
        val vad = bridge(w, "FeidieVad") as VadBridge
        var t0 = -1L
        // 安静 2 s（校准）→ 大声 1 s → 安静
        ShadowAudioRecord.setSourceProvider {
            // The fake mic is quiet (amplitude 100) for the first 2 s of wall-clock time after the
            // first read, loud (8000) from 2000 to 2999 ms, then quiet again. Alternating signs
            // keep the mean at zero.
            object : ShadowAudioRecord.AudioRecordSource {
                override fun readInShortArray(a: ShortArray, off: Int, size: Int, blocking: Boolean): Int {
                    Thread.sleep(2)
                    val now = System.currentTimeMillis(); if (t0 < 0) t0 = now
                    val amp = if (now - t0 in 2000..2999) 8000 else 100
                    for (i in off until off + size) a[i] = (if (i % 2 == 0) amp else -amp).toShort()
                    return size
                }
            }
        }
        assertEquals("ok", vad.start()); assertTrue(vad.isRunning())
        val looper = shadowOf(Looper.getMainLooper())
        val pushed = ArrayList<String>()
        // Each step advances the shadow clock 50 ms and gives the reader thread 25 ms of real
        // time. It then drains the main looper one task at a time, so every evaluated script is
        // seen and not only the last. The loop gives up after 400 steps.
        for (step in 0 until 400) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(50)); Thread.sleep(25)
            while (!looper.isIdle) {
                looper.runOneTask()
                val js = shadowOf(w).lastEvaluatedJavascript ?: continue
                // The same edge script is not recorded twice in a row.
                if ("__vadHuman(" in js && pushed.lastOrNull() != js) pushed += js
            }
            if (pushed.size >= 2) break
        }
        // The single loud second must yield exactly one rising edge and then one falling edge.
        assertEquals(listOf("window.__vadHuman&&window.__vadHuman(true)", "window.__vadHuman&&window.__vadHuman(false)"), pushed)
        vad.stop()
        assertFalse(vad.isRunning())

        // usbAudio answers "1" once a USB headset is among the output devices and "0" before that.
        assertEquals("0", vad.usbAudio())
        shadowOf(app.getSystemService(AudioManager::class.java)).setOutputDevices(listOf(AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_USB_HEADSET).build()))
        assertEquals("1", vad.usbAudio())
    }

    @Test fun fileInputAsksForAudioAndHandsBackPicks() {
        // Must run before launch so that parseResult goes through the proxy provider.
        chromiumParseResult()
        val a = launch().get(); val chrome = web(a).webChromeClient!!
        val got = ArrayList<List<Uri>?>()
        val params = object : WebChromeClient.FileChooserParams() {
            override fun getMode() = MODE_OPEN_MULTIPLE
            // The accept list mixes a MIME type with an extension, yet the picker intent asserted
            // below carries only audio/ MIME types.
            override fun getAcceptTypes() = arrayOf("audio/*", ".mp3")
            override fun isCaptureEnabled() = false
            override fun getTitle(): CharSequence? = null
            override fun getFilenameHint(): String? = null
            override fun createIntent() = Intent(Intent.ACTION_GET_CONTENT).setType("audio/*,.mp3")
        }
        fun open() = assertTrue(chrome.onShowFileChooser(web(a), { got += it?.toList() }, params))
        val song = Uri.parse("content://media/external/audio/media/7")
        val song2 = Uri.parse("content://media/external/audio/media/8")

        open()
        val ask = shadowOf(a).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_GET_CONTENT, ask.action); assertEquals("audio/*", ask.type)
        assertTrue(ask.hasCategory(Intent.CATEGORY_OPENABLE))
        assertTrue(ask.getStringArrayExtra(Intent.EXTRA_MIME_TYPES)!!.all { it.startsWith("audio/") })
        shadowOf(a).receiveResult(ask, Activity.RESULT_OK, Intent().setData(song))
        assertEquals(listOf(song), got.removeAt(0))

        open()
        // The multi-pick result has both Uris in clipData and no data.
        val many = Intent().apply { clipData = ClipData.newRawUri("", song).apply { addItem(ClipData.Item(song2)) } }
        shadowOf(a).receiveResult(shadowOf(a).nextStartedActivityForResult.intent, Activity.RESULT_OK, many)
        assertEquals(listOf(song, song2), got.removeAt(0))

        // Opening again while a chooser is pending answers the first callback with null at once,
        // and cancelling the second also yields null.
        open(); open()
        assertEquals(listOf<List<Uri>?>(null), got)
        shadowOf(a).receiveResult(shadowOf(a).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        assertEquals(listOf<List<Uri>?>(null, null), got)
    }

    /**
     * Fake page request for a single resource; it records whether grant or deny was called.
     */
    private class MicAsk(private val res: String) : PermissionRequest() {
        var granted: List<String>? = null; var denied = false
        override fun getOrigin(): Uri = Uri.parse("https://app-host.example/")
        override fun getResources() = arrayOf(res)
        override fun grant(r: Array<String>) { granted = r.toList() }
        override fun deny() { denied = true }
    }

    /** 用户在系统权限框里点了允许/拒绝 */
    private fun answerMic(a: Activity, granted: Boolean) {
        // Feeds back the result the system permission dialog would return: request code 7001 with
        // the names and results extras.
        val ask = shadowOf(a).nextStartedActivityForResult
        assertEquals(7001, ask.requestCode)
        shadowOf(a).receiveResult(ask.intent, Activity.RESULT_OK, Intent()
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", arrayOf(Manifest.permission.RECORD_AUDIO))
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", intArrayOf(if (granted) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED)))
    }

    @Test fun pageMicIsGrantedAskedForOrDenied() {
        val a = launch().get(); val chrome = web(a).webChromeClient!!
        // The activity asks for the mic once at launch; that request is answered first so the next
        // one belongs to the page.
        answerMic(a, false)   // 启动时的麦克风申请
        val first = MicAsk(mic); chrome.onPermissionRequest(first)
        // Without the permission, the page's request stays open until the dialog is answered.
        assertNull(first.granted); assertFalse(first.denied)
        assertArrayEquals(arrayOf(Manifest.permission.RECORD_AUDIO), shadowOf(a).lastRequestedPermission.requestedPermissions)
        answerMic(a, false)
        assertTrue(first.denied)
        val second = MicAsk(mic); chrome.onPermissionRequest(second)
        answerMic(a, true)
        // grant passes back the resources the page asked for.
        assertEquals(listOf(mic), second.granted)

        // When the permission is already held, the request is granted at once with no dialog.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val third = MicAsk(mic); chrome.onPermissionRequest(third)
        assertEquals(listOf(mic), third.granted)
        // Camera requests are denied.
        val cam = MicAsk(PermissionRequest.RESOURCE_VIDEO_CAPTURE); chrome.onPermissionRequest(cam)
        assertTrue(cam.denied)
    }

    @Test fun buyinBridgeOpensConsoleSavesCfgAndReportsState() {
        ReflectionHelpers.setStaticField(BuyinEngine::class.java, "web", null)   // 同一 JVM 里别的测试可能已起过发动机
        val a = launch().get(); val b = bridge(web(a), "FeidieBuyin")
        call(b, "open")
        assertEquals(BuyinWebActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        val cfg = """{"on":1,"enter":0,"rand":1}"""
        // cfg stores the JSON string unchanged under cfg in the buyin prefs and answers ok.
        assertEquals("ok", call(b, "cfg", cfg))
        assertEquals(cfg, a.getSharedPreferences("buyin", Context.MODE_PRIVATE).getString("cfg", null))
        // state reports the keep and engine flags plus a log that records the cfg call as cfg-in.
        val st = JSONObject(call(b, "state") as String)
        assertFalse(st.getBoolean("keep")); assertFalse(st.getBoolean("engine"))
        assertTrue(st.getJSONArray("log").toString().contains("cfg-in"))
        // explain answers engine-off while the engine is not running.
        assertEquals("engine-off", call(b, "explain", 3))
    }
}
