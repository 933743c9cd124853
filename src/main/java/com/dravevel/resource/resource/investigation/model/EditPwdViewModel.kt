/*
 * Reuses LoginViewModel's fields, post and enc; login is overridden to send account, code and new
 * password to resetPassword, then posts the raw reply, or "" on failure, to toast.
 */
package com.dravevel.resource.resource.investigation.model

import android.content.Context
import androidx.databinding.ObservableField

/**
 * 忘记密码：account 为手机号，pwd 为新密码，code 为短信验证码
 */
class EditPwdViewModel : LoginViewModel() {
    val code = ObservableField("")

    override fun login(context: Context) {
        post("/rest/resetPassword?account=" + enc(account.get()) + "&verCode=" + enc(code.get()) + "&password=" + enc(pwd.get())) { toast.postValue(it ?: "") }
    }
}
