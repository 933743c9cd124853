/*
 * Holds login form state and talks to the back end. login and getVerifyCode build a query string
 * from the encoded fields, and post sends it asynchronously. Replies come back as LiveData or,
 * after a successful code request, as a 60-second countdown in time.
 */
package com.dravevel.resource.resource.investigation.model

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.databinding.ObservableField
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import org.json.JSONObject
import java.io.IOException
import java.net.URLEncoder

/**
 * 登录：账号密码登录、获取短信验证码及倒计时
 */
open class LoginViewModel : ViewModel() {
    val account = ObservableField("")
    val pwd = ObservableField("")
    val time = ObservableField(GET_CODE)
    val counts = ObservableField(0)
    var rCode = ""
    val toast = MutableLiveData<String>()
    val internet = MutableLiveData<String>()
    private val handler = Handler(Looper.getMainLooper())

    open fun login(context: Context) {
        post("/rest/authenticate?account=" + enc(account.get()) + "&password=" + enc(pwd.get())) { toast.postValue(it ?: "") }
    }

    fun getVerifyCode(context: Context) {
        post("/rest/sendCode?phone=" + enc(account.get())) {
            // ok only when the reply parses as JSON with code 0; no reply or bad JSON counts as
            // failure.
            val ok = it != null && try { JSONObject(it).getInt("code") == 0 } catch (e: Exception) { false }
            internet.postValue(if (ok) "ok" else "fail")
            // The callback runs on an OkHttp thread, so the countdown is started on the main
            // looper.
            if (ok) handler.post { countDown(60) }
        }
    }

    private fun countDown(left: Int) {
        time.set(if (left > 0) "${left}s" else GET_CODE)
        // E.g. 60 shows "60s", then steps down once per second to "1s", and 0 restores GET_CODE
        // and stops.
        if (left > 0) handler.postDelayed({ countDown(left - 1) }, 1000)
    }

    /** POST 到后台，onAnswer 收到返回的文本，无应答时为 null */
    protected fun post(path: String, onAnswer: (String?) -> Unit) {
        // The body is empty; all parameters travel in the URL query.
        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), "")
        val request = Request.Builder().url(HOST + path).addHeader("Accept-Language", "zh-cn,zh;q=0.9").post(body).build()
        OkHttpClient().newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) = onAnswer(null)
            override fun onResponse(call: Call, response: Response) = onAnswer(response.body()?.string())
        })
    }

    /**
     * null becomes ""; e.g. "a b" encodes to "a+b".
     */
    protected fun enc(value: String?): String = URLEncoder.encode(value ?: "", "UTF-8")

    companion object {
        const val HOST = "http://mgmt.example"
        const val GET_CODE = "获取验证码"
    }
}
