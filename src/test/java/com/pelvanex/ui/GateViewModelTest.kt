/*
 * Tests GateViewModel over a LocalGate on an in-memory vault, both reading one clock whose `now()`
 * returns the mutable field `now`. Time moves only when a test adds milliseconds to `now` and then
 * calls `tick()`. `signedIn` registers and logs in through the model's own fields and submit
 * methods, and checks that the route reaches Home.
 */
package com.pelvanex.ui

import com.pelvanex.core.gate.LocalGate
import com.pelvanex.core.gate.SmsPurpose
import com.pelvanex.core.store.MemoryVault
import com.pelvanex.core.time.AppClock
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The view model's own rules over a LocalGate on a MemoryVault and a hand-moved clock. */
@RunWith(RobolectricTestRunner::class)
class GateViewModelTest {
    private var now = 1_000_000L
    private val clock = object : AppClock { override fun now() = now }
    private val gate = LocalGate(MemoryVault(), clock)
    private val model = GateViewModel(gate, clock)

    private fun signedIn(): GateViewModel {
        model.phone = "13800138000"
        model.requestSms(SmsPurpose.REGISTER)
        model.password = "abc12345"; model.passwordAgain = "abc12345"; model.agreed = true
        model.submitRegister()
        model.password = "abc12345"
        model.submitLogin()
        assertEquals(Route.Home, model.route)
        return model
    }

    /**
     * A refused request shows its notice and leaves the button label unchanged, with no cooldown
     * started.
     */
    @Test fun smsCooldownLabelCountsDownAndRefusalsLeaveItAlone() {
        model.phone = "123"
        model.requestSms(SmsPurpose.REGISTER)
        assertEquals("请输入 11 位手机号" to false, model.notice to model.noticeOk)
        assertEquals("获取验证码", model.smsLabel())
        model.phone = "13800138000"
        model.requestSms(SmsPurpose.REGISTER)
        assertEquals(gate.peekSms(SmsPurpose.REGISTER, "13800138000"), model.smsCode)
        assertEquals("60s 后重发", model.smsLabel())
        // 59 001 ms after the request, 999 ms remain and smsLeft reports 1, so partial seconds
        // round up; 999 ms more reaches 60 000 ms and the label resets.
        now += 59_001; model.tick()
        assertEquals(1, model.smsLeft())
        now += 999; model.tick()
        assertEquals("获取验证码", model.smsLabel())
    }

    @Test fun writingTheScriptNeedsARoom() {
        signedIn()
        (0..5).forEach { model.editScript(it, "第${it}格") }
        model.writeScriptToRoom()
        assertEquals("先建一个直播间，再写入" to false, model.notice to model.noticeOk)
    }
}
