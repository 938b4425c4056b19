/*
 * Robolectric tests for the BuyinKeep service and its boot path. The first test starts the service
 * and checks the foreground notification, the wake lock, the engine start and the self-restart
 * when the task is removed. The second sends boot broadcasts under different saved configs. Each
 * test first clears BuyinEngine's static state, which otherwise outlives a single test.
 */
package com.pelvanex

import android.app.Notification
import android.content.Context
import android.content.Intent
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPowerManager

@RunWith(RobolectricTestRunner::class)
class BuyinKeepTest {
    @Before fun reset() = resetBuyinEngine()

    @Test fun keepRunsInTheForegroundHoldsCpuAndComesBack() {
        val ctl = Robolectric.buildService(BuyinKeep::class.java).create().startCommand(0, 1)
        val keep = shadowOf(ctl.get())
        assertEquals(BuyinKeep.NID, keep.lastForegroundNotificationId)
        assertEquals("商品讲解运行中", keep.lastForegroundNotification.extras.getString(Notification.EXTRA_TITLE))
        val wl = ShadowPowerManager.getLatestWakeLock()
        assertTrue(wl.isHeld)
        assertNotNull(BuyinEngine.web)
        // After onTaskRemoved the service has asked to start BuyinKeep again, which the shadow
        // records as the next started service.
        ctl.get().onTaskRemoved(null)
        assertEquals(BuyinKeep::class.java.name, shadowOf(ctl.get().application).nextStartedService.component!!.className)
        // Destroying the service must release the wake lock taken at start.
        ctl.destroy()
        assertFalse(wl.isHeld)
    }

    @Test fun bootStartsKeepOnlyWhenCfgOnIsOne() {
        val app = ApplicationProvider.getApplicationContext<Context>()
        fun boot(): Intent? {
            app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
            shadowOf(Looper.getMainLooper()).idle()
            return shadowOf(app as android.app.Application).nextStartedService
        }
        // With no saved config, and again with on=0, the boot broadcast starts nothing; only on=1
        // starts BuyinKeep.
        assertNull(boot())
        BuyinEngine.saveCfg(app, """{"on":0}""")
        assertNull(boot())
        BuyinEngine.saveCfg(app, """{"on":1}""")
        assertEquals(BuyinKeep::class.java.name, boot()!!.component!!.className)
    }
}
