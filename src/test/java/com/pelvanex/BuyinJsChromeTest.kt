/*
 * Runs BuyinJs.SNIFFER in headless Chromium on the stub console page and checks what the script
 * reports and which buttons it clicks. The test copies the page into a temp directory and writes
 * the script next to it, prefixed so that its value lands in window.__armed. It also writes the
 * steps script that drives it. The steps gather their results into a pre element with id result.
 * Chromium's dumped DOM is then parsed back into JSON. Virtual time runs the steps' chained
 * timers, 2.5 s + 0.5 s + 4 s = 7 s, without waiting in real time.
 */
package com.pelvanex

import java.io.File
import java.nio.file.Files
import java.util.concurrent.TimeUnit
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** BuyinJs.SNIFFER in Debian's headless Chromium (package chromium) on the console page stand-in, stubs/console-page. */
class BuyinJsChromeTest {
    // steps the page runs after the script armed; the outcome goes into <pre id="result">
    private val steps = """
        var res = { armed: window.__armed };
        // a second finger lands and nothing moves: the canvas stays put
        function touch(type, pts) { document.body.dispatchEvent(new TouchEvent(type, { bubbles: true, touches: pts.map(function (p, i) {
          return new Touch({ identifier: i, target: document.body, clientX: p[0], clientY: p[1] }); }) })); }
        touch('touchstart', [[100, 100]]); touch('touchstart', [[100, 100], [200, 100]]); touch('touchmove', [[100, 100], [200, 100]]); touch('touchend', []);
        res.pinch = __kz.cv.px + ',' + __kz.cv.py;
        setTimeout(function () {
          res.last = rec.last;
          res.r2 = __kzDo(2, false); res.miss = __kzDo(9, false); res.on3 = __kzDo(3, false);
          setTimeout(function () {
            res.receipt = __kzReceipt(); res.cancel = __kzDo(0, true);
            KzBuyin.next = JSON.stringify({ id: 77, n: 4, cancel: false });
            setTimeout(function () {
              res.rec = rec; var p = document.createElement('pre'); p.id = 'result'; p.textContent = JSON.stringify(res); document.body.appendChild(p);
            }, 4000);
          }, 500);
        }, 2500);
    """.trimIndent()

    @Test fun snifferReportsRowsAndClicksTheirButtons() {
        val dir = Files.createTempDirectory("buyin-page").toFile()
        try {
            File("stubs/console-page/console.html").copyTo(File(dir, "console.html"))
            // Assigning the script's completion value to window.__armed lets the steps read it;
            // the test expects the string "armed".
            File(dir, "sniffer.js").writeText("window.__armed = " + BuyinJs.SNIFFER)
            File(dir, "steps.js").writeText(steps)
            // --virtual-time-budget=15000 gives the page 15 s of virtual time, more than the 7 s
            // of timers. --dump-dom prints the final DOM to stdout. The profile directory sits
            // inside the temp dir, so the finally block deletes it too.
            val p = ProcessBuilder("chromium", "--headless", "--no-sandbox", "--disable-gpu", "--disable-quic", "--no-first-run",
                "--disable-background-networking", "--disable-component-update", "--disable-sync", "--user-data-dir=" + File(dir, "profile"),
                "--virtual-time-budget=15000", "--dump-dom", File(dir, "console.html").toURI().toString())
                .redirectError(File(dir, "chromium.log")).start()
            // stdout is read to the end before waitFor, so a full pipe cannot stall the browser.
            // stderr goes to chromium.log in the temp directory.
            val dom = p.inputStream.bufferedReader().readText()
            assertTrue("chromium did not finish", p.waitFor(90, TimeUnit.SECONDS))
            // The JSON comes from serialised HTML, so the &lt;, &gt; and &amp; entities are turned
            // back first. The !! fails the test if the steps never appended the result element.
            val res = JSONObject(Regex("<pre id=\"result\">(.*?)</pre>").find(dom)!!.groupValues[1]
                .replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&"))

            assertEquals("armed", res.getString("armed"))
            // The pinch sequence, a second finger added and then moved, must leave __kz.cv at
            // offset 0,0.
            assertEquals("0,0", res.getString("pinch"))
            val last = res.getJSONObject("last")                      // KzBuyin.report: rows with number, name, on
            assertEquals(4, last.getInt("btns"))
            assertEquals("纯棉短袖 T 恤", last.getJSONArray("dom").getJSONObject(1).getString("name"))
            assertEquals(1, last.getJSONArray("dom").getJSONObject(2).getInt("on"))
            assertEquals("clicked", res.getString("r2"))
            // Row 9 does not exist on the page, which has 4 buttons, so the call answers with a
            // row-miss prefix instead of clicking.
            assertTrue(res.getString("miss").startsWith("row-miss"))
            assertEquals("3号已在讲解中", res.getString("on3"))
            assertTrue(res.getString("receipt").startsWith("回执 code=0 ok"))
            assertEquals("clicked", res.getString("cancel"))
            // the command channel: cmd() {id, n} is claimed, row 4 is clicked, done() carries the receipt
            val rec = res.getJSONObject("rec")
            // The clicks come in order: row 2 from __kzDo(2), the cancel on row 3 from __kzDo(0,
            // true), and row 4 from the KzBuyin.next command with id 77. Row 9 and the
            // already-active row 3 add no click.
            assertEquals("[\"讲解-2\",\"取消讲解-3\",\"讲解-4\"]", rec.getJSONArray("clicks").toString())
            assertEquals("[\"77\"]", rec.getJSONArray("claims").toString())
            assertTrue(rec.getJSONArray("dones").getJSONArray(0).getString(1).startsWith("回执 code=0"))
        } finally { dir.deleteRecursively() }
    }
}
