package com.pelvanex

import android.content.Context
import android.media.AudioDeviceInfo
import android.media.AudioFormat
import android.media.AudioManager
import android.media.AudioRecord
import android.media.MediaRecorder
import android.webkit.JavascriptInterface
import android.webkit.WebView
import org.json.JSONObject

/**
 * JS bridge: AudioRecord-based voice-activity detection.
 *
 * The mic runs here and pushes {human: bool} edges into the page via
 * evaluateJavascript. The gate self-calibrates from the ambient level;
 * while the AI is speaking, only a voice louder than 1.8x the gate counts.
 */
class VadBridge(private val web: WebView) {

    private var thread: Thread? = null
    @Volatile private var running = false
    @Volatile private var aiPlaying = false

    @JavascriptInterface
    fun setAiPlaying(on: Boolean) { aiPlaying = on }

    @JavascriptInterface
    fun isRunning(): Boolean = running

    /** USB 音频设备识别：有 USB 输出设备返回 "1"，否则（或出错）返回 "0"。 */
    @JavascriptInterface
    fun usbAudio(): String {
        return try {
            val am = web.context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
            val usb = am.getDevices(AudioManager.GET_DEVICES_OUTPUTS).any {
                it.type == AudioDeviceInfo.TYPE_USB_DEVICE ||
                it.type == AudioDeviceInfo.TYPE_USB_HEADSET ||
                it.type == AudioDeviceInfo.TYPE_USB_ACCESSORY
            }
            if (usb) "1" else "0"
        } catch (e: Exception) { "0" }
    }

    @JavascriptInterface
    fun start(): String {
        // Restart only when the worker thread has died; a live loop is reused and a second
        // AudioRecord is never opened.
        if (running && thread?.isAlive == true) return "ok"
        running = false; thread = null
        val rate = 16000
        val chan = AudioFormat.CHANNEL_IN_MONO
        val enc = AudioFormat.ENCODING_PCM_16BIT
        // 16000 Hz / 10 = 1600 samples per read, so each frame is 100 ms of audio.
        val frame = rate / 10 // 100ms
        val minBuf = AudioRecord.getMinBufferSize(rate, chan, enc)
        // minBuf <= 0 means the rate/format is rejected -- report it instead of
        // starting a dead mic.
        if (minBuf <= 0) return "err:minBuf=" + minBuf
        // Three times the platform minimum gives the loop some slack between reads.
        val sz = minBuf * 3
        // Try VOICE_COMMUNICATION first, fall back to MIC.
        var rec = open(rate, MediaRecorder.AudioSource.VOICE_COMMUNICATION, sz)
        if (rec == null) rec = open(rate, MediaRecorder.AudioSource.MIC, sz)
        if (rec == null) return "err:init-failed"
        try { rec.startRecording() }
        catch (e: Exception) { rec.release(); return "err:start:" + (e.message ?: e.toString()) }
        if (rec.recordingState != AudioRecord.RECORDSTATE_RECORDING) {
            rec.release(); return "err:not-recording"
        }
        // Prefer the built-in mic if one is listed.
        try {
            val am = web.context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
            val builtIn = am.getDevices(AudioManager.GET_DEVICES_INPUTS).firstOrNull {
                it.type == AudioDeviceInfo.TYPE_BUILTIN_MIC
            }
            if (builtIn != null) rec.setPreferredDevice(builtIn)
        } catch (e: Exception) {}
        // Must be set before the thread starts, or the loop would see false and exit at once.
        running = true
        val r: AudioRecord = rec
        thread = Thread({ loop(r, frame) }, "feidie-vad").also { it.start() }
        return "ok"
    }

    private fun open(rate: Int, source: Int, sz: Int): AudioRecord? {
        return try {
            val record = AudioRecord(source, rate, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, sz)
            if (record.state == AudioRecord.STATE_INITIALIZED) record else { record.release(); null }
        } catch (e: Exception) { null }
    }

    @JavascriptInterface
    fun stop() {
        running = false
        // The loop rechecks running after each read of about 100 ms, so 1.5 s is normally enough.
        thread?.join(1500)
        thread = null
    }

    private fun push(h: Boolean) {
        // Posted because evaluateJavascript has to run on the WebView's thread, while push is
        // called from the VAD thread.
        web.post {
            web.evaluateJavascript("window.__vadHuman&&window.__vadHuman(" + h + ")", null)
        }
    }

    private fun dbg(s: String) {
        web.post {
            web.evaluateJavascript(
                "window.__vadDbg&&window.__vadDbg(" + JSONObject.quote(s) + ")", null)
        }
    }

    private fun dead(msg: String) {
        running = false
        web.post {
            web.evaluateJavascript(
                "window.__vadDead&&window.__vadDead(" + JSONObject.quote(msg) + ")", null)
        }
    }

    private fun loop(rec: AudioRecord, frame: Int) {
        val buf = ShortArray(frame)
        var baseGate = 0.0; var sum = 0.0; var calib = 0; var hold = 0L; var spoke = 0
        var human = false; var lastDbg = 0L; var failedReads = 0
        val start = System.currentTimeMillis()
        try {
            while (running) {
                val n: Int
                try { n = rec.read(buf, 0, buf.size) }
                catch (e: Exception) { if (running) dead(e.message ?: e.toString()); break }
                // Repeated negative reads: the mic is unusable -- report it and stop
                // instead of spinning forever.
                if (n <= 0) { if (n < 0 && ++failedReads >= 20) { dead("mic-busy:" + n); break }; continue }
                failedReads = 0
                var ss = 0.0
                for (i in 0 until n) { val v = buf[i].toDouble(); ss += v * v }
                // Dividing by 32768 scales rms to the 0..1 range of 16-bit samples.
                val rms = Math.sqrt(ss / n) / 32768.0
                val now = System.currentTimeMillis()
                // diagnostics: every 1.5s show what the mic actually sees
                if (now - lastDbg >= 1500) {
                    lastDbg = now
                    dbg(String.format("rms=%.3f gate=%.3f 校n=%d ai=%b", rms, baseGate, calib, aiPlaying))
                }
                if (baseGate == 0.0) {
                    // self-calibrate: gate = 4x the mean rms of frames taken while the AI is silent
                    if (!aiPlaying) { sum += rms; calib++ }
                    if (now >= start + 1500 && calib >= 15) {
                        // Example: a mean rms of 0.004 gives 0.016, which is raised to the 0.020
                        // floor.
                        baseGate = Math.max(0.020, sum / calib * 4.0)
                    } else if (now >= start + 1500 + 6500) {      // hard cap: never dead if AI held the speaker
                        // After 8 s, 0.03 is used if no frame arrived while the AI was silent.
                        baseGate = if (calib > 0) Math.max(0.020, sum / calib * 4.0) else 0.03
                    }
                    // Nothing is pushed until the gate is set.
                    continue
                }
                val gate = if (aiPlaying) baseGate * 1.8 else baseGate
                // Three loud frames in a row (about 300 ms) are needed; each further loud frame
                // extends the hold to 1.3 s past that frame.
                if (rms > gate) { spoke++; if (spoke >= 3) hold = now + 1300 } else spoke = 0
                val h = now < hold
                // Only edges are sent, not every frame.
                if (h != human) { human = h; push(h) }
            }
        } catch (e: Exception) {
            if (running) dead(e.message ?: e.toString())
        } finally {
            // Release on every exit.
            running = false
            try { rec.stop() } catch (e: Exception) {}
            rec.release()
        }
    }
}
