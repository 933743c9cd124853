/*
 * Asks an update server for the latest version and, when it is newer than the installed one, hands
 * its download URL to the caller and offers an update dialog. checkUpdate sends the request on an
 * OkHttp background thread and compares versionCode values in onResponse. It then switches to the
 * UI thread for the listener and the dialog. The dialog's confirm button only requests storage
 * permission with REQUEST_UPDATE, leaving the download to whatever handles that result.
 */
package com.dravevel.baselib.version

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import androidx.core.app.ActivityCompat
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.json.JSONObject
import java.io.IOException

/**
 * 版本检查：更新服务器上的版本比本应用新时，交出下载地址并提示更新
 */
object VersionCheck {

    interface onDownUrlGet {
        fun onGet(url: String)
    }

    /**
     * Request code that the activity's onRequestPermissionsResult receives after the update
     * dialog's permission prompt.
     */
    const val REQUEST_UPDATE = 1003

    fun checkUpdate(activity: Activity, url: String, appId: String, listener: onDownUrlGet) {
        val request = Request.Builder().url("$url?appId=$appId").get().build()
        OkHttpClient().newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
            }

            override fun onResponse(call: Call, response: Response) {
                try {
                    val json = JSONObject(response.body()!!.string())
                    val data = json.getJSONObject("data")
                    @Suppress("DEPRECATION")
                    val current = activity.packageManager.getPackageInfo(activity.packageName, 0).versionCode
                    // Only code 0 with a higher server versionCode passes, e.g. installed 5 and
                    // server 6; a missing data or code key throws, and the exception is printed.
                    if (json.getInt("code") != 0 || data.getInt("versionCode") <= current) {
                        return
                    }
                    val downUrl = data.getString("url")
                    activity.runOnUiThread {
                        listener.onGet(downUrl)
                        if (!activity.isFinishing) {
                            AlertDialog.Builder(activity)
                                .setTitle("发现新版本 " + data.optString("versionName"))
                                .setMessage("是否立即更新？")
                                .setPositiveButton("立即更新") { _, _ ->
                                    ActivityCompat.requestPermissions(activity,
                                        arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), REQUEST_UPDATE)
                                }
                                .setNegativeButton("以后再说", null)
                                .show()
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })
    }
}
