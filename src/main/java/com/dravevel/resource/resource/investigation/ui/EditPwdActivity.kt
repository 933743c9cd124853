/*
 * Drives the change-password screen: clicks are passed to the view model, and its toast LiveData
 * sends back a JSON string that the activity parses. On code 0, the stored credentials are
 * cleared, the login route is opened and the app is exited. Any other code shows the server's
 * message, and text that cannot be parsed shows a generic error.
 */
package com.dravevel.resource.resource.investigation.ui

import android.view.View
import android.widget.Toast

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.alibaba.android.arouter.launcher.ARouter
import com.dravevel.baselib.base.AppManager
import com.dravevel.baselib.base.BaseActivity
import com.dravevel.baselib.utils.SPUtils
import com.dravevel.resource.resource.investigation.R
import com.dravevel.resource.resource.investigation.databinding.ActivityEditPwdBinding
import com.dravevel.resource.resource.investigation.model.EditPwdViewModel

import org.json.JSONObject

/**
 * 忘记密码页面
 */
class EditPwdActivity : BaseActivity<ActivityEditPwdBinding, EditPwdViewModel>(), View.OnClickListener {

    override fun injectVm(): EditPwdViewModel = ViewModelProvider.NewInstanceFactory().create(EditPwdViewModel::class.java)
    override fun setViewModel() = mBinding.setVm(mModel)

    override fun initView() {
        mBinding.vm = mModel
        // A missing "code" or "message" key throws inside the try, so it ends in the same generic
        // toast as malformed JSON.
        mModel.toast.observe(this, Observer {
            try {
                val jsonResult = JSONObject(it)
                if (jsonResult.getInt("code") == 0) {
                    //密码修改成功，重新登录
                    Toast.makeText(this@EditPwdActivity, "密码修改成功，请重新登录", Toast.LENGTH_SHORT).show()
                    // Blank values overwrite the saved account, password and phone, so the login
                    // screen starts without them.
                    SPUtils.getInstance().put("account", "")
                    SPUtils.getInstance().put("pwd", "")
                    SPUtils.getInstance().put("phone", "")
                    ARouter.getInstance().build("/main/LoginActivity").navigation()
                    AppManager.getInstance().exitApp(this@EditPwdActivity)
                    finish()
                } else {
                    Toast.makeText(this@EditPwdActivity, jsonResult.getString("message"), Toast.LENGTH_SHORT).show()
                }
            } catch (e: Exception) {
                //JSON格式 错误
                Toast.makeText(this@EditPwdActivity, "数据异常", Toast.LENGTH_SHORT).show()
            }

        })
    }


    override fun initData() {

    }

    /**
     * verifyCode asks for a code and tvSavePwd submits through login; any other id, or a null
     * view, does nothing.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.verifyCode -> mModel.getVerifyCode(this)
            R.id.tvSavePwd -> mModel.login(this)
        }
    }

    override fun getLayout(): Int = R.layout.activity_edit_pwd
}
