package com.pelvanex

import android.content.Context
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.time.Duration
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** BuyinEngine is a process-wide object: each test starts it from scratch. */
internal fun resetBuyinEngine() {
    for (f in BuyinEngine::class.java.declaredFields) {
        // state fields only: constants, INSTANCE and \$stable don't start lower case; the handler, time format and lock stay
        if (!java.lang.reflect.Modifier.isStatic(f.modifiers) || !f.name[0].isLowerCase() || f.type == Any::class.java) continue
        f.isAccessible = true
        when (val v = f.get(null)) {
            is MutableCollection<*> -> v.clear()
            is MutableMap<*, *> -> v.clear()
            is android.os.Handler, is java.text.DateFormat -> {}
            else -> f.set(null, when (f.type) { java.lang.Long.TYPE -> 0L; Integer.TYPE -> 0; java.lang.Boolean.TYPE -> false; String::class.java -> ""; else -> null })
        }
    }
}

/** What the console page reports through KzBuyin.report: the top frame of the buyin console with its product rows. */
internal fun pageReport(vararg names: String): String = JSONObject().put("top", true).put("url", BuyinEngine.CONTROL).put("btns", names.size)
    .put("dom", JSONArray().apply { names.forEachIndexed { i, n -> put(JSONObject().put("idx", i + 1).put("name", n).put("on", 0)) } }).toString()

// instrumenting the app's package puts BuyinEngine's System.currentTimeMillis() on Robolectric's clock, so the
// 9 s click gap, the 30 s report / collect-start spacing and the 60 s enter gap pass with idleFor, not in real time
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["com.pelvanex"])
class BuyinEngineTest {
    private lateinit var api: Process
    private var port = 0

    @Before fun up() {
        resetBuyinEngine()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofDays(1))   // on a phone the clock is far past the engine's zeroed stamps
        // stubs/live-api/LiveApi.java, run by the JDK's source launcher; it prints the port it listens on
        api = ProcessBuilder(File(System.getProperty("java.home"), "bin/java").path, "stubs/live-api/LiveApi.java", "0", "tok")
            .redirectErrorStream(true).start()
        val first = api.inputStream.bufferedReader().readLine() ?: ""
        port = first.substringAfter("LISTEN ", "").toIntOrNull() ?: error("live API stand-in did not start: $first")
    }

    @After fun down() { api.destroy() }

    private fun stub(path: String, post: Boolean = false): JSONObject =
        (URL("http://127.0.0.1:$port$path").openConnection() as HttpURLConnection).run {
            if (post) requestMethod = "POST"
            JSONObject(inputStream.bufferedReader().readText())
        }

    private fun say(kind: String, body: String = "") = stub("/stub/event?kind=$kind&body=" + URLEncoder.encode(body, "UTF-8"), post = true)

    /** 3 s heartbeats (the page reporting as it does every 2 s) until cond holds; the poll thread's results land on the main looper. */
    private fun beatUntil(page: BuyinEngine.JsApi, what: String, cond: () -> Boolean) {
        repeat(40) {
            page.report(pageReport("保温杯", "短袖", "牛轧糖"))
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
            repeat(40) { Thread.sleep(25); shadowOf(Looper.getMainLooper()).idle(); if (cond()) return }
        }
        throw AssertionError("timed out waiting for $what; log=${BuyinEngine.logBuf.toList()}")
    }

    @Test fun chatAndEnterEventsFromTheLiveApiBecomeClicks() {
        val app = ApplicationProvider.getApplicationContext<Context>()
        val cfg = JSONObject().put("on", 0).put("chat", 1).put("enter", 1).put("phone", "13800000000").put("room", "r1")
            .put("token", "tok").put("api", "http://127.0.0.1:$port")
        BuyinEngine.saveCfg(app, cfg.toString())
        Robolectric.buildService(BuyinKeep::class.java).create().startCommand(0, 1)   // the keep service starts the engine
        val web = BuyinEngine.web!!
        val page = shadowOf(web).getJavascriptInterface("KzBuyin") as BuyinEngine.JsApi

        // on=0: the heartbeat runs but nothing is asked of the live API
        val t0 = BuyinEngine.beat
        beatUntil(page, "heartbeats") { BuyinEngine.beat >= t0 + 9000 }
        assertEquals(0, stub("/stub/state").getInt("polls"))

        // on=1 handed over as the FeidieBuyin bridge does: idle -> collect/start -> live
        BuyinEngine.saveCfg(app, cfg.put("on", 1).toString()); BuyinEngine.applyCfg()
        assertTrue(BuyinEngine.stateJson().contains("cfg-in on=1 "))
        beatUntil(page, "collect/start") { stub("/stub/state").getInt("starts") == 1 }
        beatUntil(page, "live poll") { BuyinEngine.pollInfo.startsWith("live") }

        for (s in listOf("来个3号", "要十二号", "十号", "二十一号来一个", "你好")) say("chat", s)
        say("enter")
        BuyinEngine.tick(); BuyinEngine.tick()   // the next tick comes while a poll is still out: the events are taken once
        beatUntil(page, "queue") { BuyinEngine.queue.size == 5 }
        assertEquals(listOf(3, 12, 10, 21, 2), BuyinEngine.queue.map { it.getInt("n") })   // enter takes the next product in turn

        // each queued product is handed to the page: __kzDo(n,false), and the command the page script claims carries id and n
        val handed = LinkedHashMap<Long, Int>()
        beatUntil(page, "clicks") {
            val cmd = page.cmd().ifEmpty { "{}" }.let(::JSONObject)
            if (cmd.has("id") && cmd.getLong("id") !in handed) {
                handed[cmd.getLong("id")] = cmd.getInt("n")
                assertTrue(shadowOf(web).lastEvaluatedJavascript.contains("__kzDo(${cmd.getInt("n")},false)"))
            }
            handed.size == 5
        }
        assertEquals(setOf(3, 12, 10, 21, 2), handed.values.toSet())
        assertTrue(BuyinEngine.queue.isEmpty())

        assertEquals(6L, app.getSharedPreferences("buyin", Context.MODE_PRIVATE).getLong("seq", 0))   // cursor kept
        val rep = stub("/stub/state").getJSONArray("reports").getJSONObject(0)
        assertEquals("r1", rep.getString("room"))
        assertEquals(3, rep.getInt("items"))
        assertEquals(3, rep.getJSONArray("frames").getJSONObject(0).getInt("btns"))
    }

    @Test fun aPageScriptThatAnswersDeadIsInjectedAgain() {
        BuyinEngine.ensureStarted(ApplicationProvider.getApplicationContext())
        val web = shadowOf(BuyinEngine.web!!)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertTrue(web.lastEvaluatedJavascript.contains("__kzEmit"))
        web.lastEvaluatedJavascriptCallback.onReceiveValue("\"dead\"")   // evaluateJavascript hands back a JSON string
        assertEquals(BuyinJs.SNIFFER, web.lastEvaluatedJavascript)
    }
}
