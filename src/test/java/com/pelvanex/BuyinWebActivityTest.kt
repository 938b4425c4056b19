/*
 * Drives the product console activity end to end. Launching it must start the BuyinKeep service
 * and load BuyinEngine.CONTROL into the shared BuyinEngine.web. Product reports are then fed
 * through the page's KzBuyin interface, and the buttons are clicked by their labels. Each click is
 * checked by what the WebView evaluates, loads or reloads. The main looper is idled so that posted
 * UI work lands before the views are read.
 */
package com.pelvanex

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BuyinWebActivityTest {
    /**
     * Runs before each test so that engine state left by an earlier test does not carry into this
     * one.
     */
    @Before fun reset() = resetBuyinEngine()

    /**
     * Depth-first search that returns the first TextView matching cond, or null when none matches.
     */
    private fun View.find(cond: (TextView) -> Boolean): TextView? = when {
        this is TextView && cond(this) -> this
        this is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).find(cond) }
        else -> null
    }

    @Test fun consoleListsTheReportedProductsAndDrivesThePage() {
        val act = Robolectric.buildActivity(BuyinWebActivity::class.java).setup().get()
        assertEquals(BuyinKeep::class.java.name, shadowOf(act.application).nextStartedService.component!!.className)
        val web = BuyinEngine.web!!
        assertEquals(BuyinEngine.CONTROL, shadowOf(web).lastLoadedUrl)
        val root = act.window.decorView
        // The !! makes a missing label fail the test, so the last line checks that a 去百应 button
        // exists after switching sites.
        fun text(t: String) = root.find { it.text.toString() == t }!!

        (shadowOf(web).getJavascriptInterface("KzBuyin") as BuyinEngine.JsApi).report(pageReport("保温杯", "纯棉短袖"))
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(root.find { it.text.startsWith("已读到 2 件商品") } != null)
        // Product rows are labelled with two leading spaces before the name.
        val row2 = text("  纯棉短袖")
        assertTrue(row2.isShown)

        (row2.parent as View).performClick()
        assertTrue(shadowOf(web).lastEvaluatedJavascript.contains("__kzDo(2,false)"))
        shadowOf(web).lastEvaluatedJavascriptCallback.onReceiveValue("\"clicked\"")      // results come back as JSON strings
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4200))                 // then the receipt is asked for
        assertTrue(shadowOf(web).lastEvaluatedJavascript.contains("__kzReceipt"))
        shadowOf(web).lastEvaluatedJavascriptCallback.onReceiveValue("\"回执 code=0 ok\"")
        shadowOf(Looper.getMainLooper()).idle()
        // The log line joins the item index, the manual-click marker and the receipt text returned
        // by the page.
        assertTrue(root.find { it.text.contains("操作: 2(手点) -> 回执 code=0 ok") } != null)
        text("停止讲解").performClick()
        assertTrue(shadowOf(web).lastEvaluatedJavascript.contains("__kzDo(0,true)"))

        text("网页/面板").performClick()
        assertFalse(row2.isShown)                      // web only: list and bottom bar hidden
        text("网页").performClick()
        assertTrue(row2.isShown)
        text("直播商品（点哪件讲哪件 · 点我收起）").performClick()
        (shadowOf(web).getJavascriptInterface("KzBuyin") as BuyinEngine.JsApi).report(pageReport("保温杯", "纯棉短袖"))
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(row2.isShown)                      // collapsed stays collapsed when the page reports again

        text("刷新页面").performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Refresh reloads the current page instead of loading a URL, so exactly one reload is
        // counted.
        assertEquals(1, shadowOf(web).reloadInvocations)
        text("去来客").performClick()
        assertEquals(BuyinSites.CONTROL_EOS, shadowOf(web).lastLoadedUrl)
        text("去百应")
    }
}
