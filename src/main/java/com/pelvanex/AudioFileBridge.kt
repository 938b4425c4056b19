/*
 * Routes a WebView file-chooser request through an activity-result picker and hands the picked
 * audio URIs back to the page. onShowFileChooser stores the page's callback in pending, builds an
 * intent from the chooser params (or a generic content picker) pushed toward audio types, and
 * launches it. The picker result clears pending, then delivers URIs or null. The bridge must be
 * built before the activity starts, because the constructor calls registerForActivityResult.
 */
package com.pelvanex

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContracts

class AudioFileBridge(activity: ComponentActivity) {
    /**
     * Page callback waiting for a picker result; null while no chooser is open.
     */
    private var pending: ValueCallback<Array<Uri>>? = null
    private val picker = activity.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        val callback = pending
        pending = null
        callback?.onReceiveValue(readUris(result.resultCode, result.data))
    }

    fun onShowFileChooser(
        view: WebView?,
        filePathCallback: ValueCallback<Array<Uri>>?,
        fileChooserParams: WebChromeClient.FileChooserParams?
    ): Boolean {
        val previous = pending
        pending = filePathCallback
        // Answering an older open request with null stops it from waiting forever once its slot is
        // reused.
        previous?.onReceiveValue(null)
        val intent = chooserIntent(fileChooserParams)
        return try {
            picker.launch(intent)
            true
        } catch (_: ActivityNotFoundException) {
            // No picker will return a result, so the callback is released and answered here, and
            // false is reported to WebView.
            pending = null
            filePathCallback?.onReceiveValue(null)
            false
        }
    }

    private fun chooserIntent(params: WebChromeClient.FileChooserParams?): Intent {
        var intent = params?.let {
            // createIntent failures fall back to a generic openable content picker below.
            try {
                it.createIntent()
            } catch (_: Exception) {
                null
            }
        }
        if (intent == null) {
            intent = Intent(Intent.ACTION_GET_CONTENT)
            intent.addCategory(Intent.CATEGORY_OPENABLE)
        }
        val type = intent.type
        if (type.isNullOrBlank() || type.contains(",") || type.startsWith(".")) {
            intent.type = "audio/*"
        }
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        intent.putExtra(
            Intent.EXTRA_MIME_TYPES,
            arrayOf("audio/*", "audio/mpeg", "audio/wav", "audio/x-wav", "audio/mp4", "audio/m4a", "audio/aac")
        )
        return intent
    }

    private fun readUris(resultCode: Int, data: Intent?): Array<Uri>? {
        // Null tells WebView that nothing was picked, for example after a cancel.
        if (resultCode != Activity.RESULT_OK || data == null) return null
        // An empty parse result falls through to the single data URI, then to clip items for
        // multiple selection.
        WebChromeClient.FileChooserParams.parseResult(resultCode, data)?.takeIf { it.isNotEmpty() }?.let { return it }
        data.data?.let { return arrayOf(it) }
        val clip = data.clipData ?: return null
        return if (clip.itemCount > 0) Array(clip.itemCount) { clip.getItemAt(it).uri } else null
    }
}
