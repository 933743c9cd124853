/*
 * Runs the login screen. The view model's toast LiveData delivers either "ok" or a JSON reply, and
 * the observer either stores tokens and credentials in SPUtils before opening MainActivity, or
 * counts the failure and shows a message. Getting an SMS code takes two steps: the phone format is
 * checked on click and VerfiryActivity is started for a result. Only a verified result triggers
 * getVerifyCode and disables the button until the internet LiveData reports ok or fail.
 */
package com.dravevel.resource.resource.investigation.ui

import android.content.Intent
import android.text.InputType
import android.text.TextUtils
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.alibaba.android.arouter.launcher.ARouter
import com.dravevel.baselib.base.BaseActivity
import com.dravevel.baselib.utils.SPUtils
import com.dravevel.resource.resource.investigation.R
import com.dravevel.resource.resource.investigation.bean.TokenBean
import com.dravevel.resource.resource.investigation.databinding.ActivityLoginBinding
import com.dravevel.resource.resource.investigation.model.LoginViewModel
import com.dravevel.resource.resource.investigation.newjava.MainActivity
import com.dravevel.resource.resource.investigation.newweb.VerfiryActivity
import com.dravevel.resource.resource.investigation.utils.MUtils
import com.dravevel.resource.resource.investigation.web.Code
import com.google.gson.Gson

import org.json.JSONObject

import timber.log.Timber

/**
 * 登录界面
 */
class LoginActivity : BaseActivity<ActivityLoginBinding, LoginViewModel>(), View.OnClickListener {

    /**
     * When set to a non-null, non-empty value before initView runs, this pre-fills the account
     * field; the default empty string leaves the field untouched.
     */
    public var phoneNum: String? = "";
    override fun injectVm(): LoginViewModel = ViewModelProvider.NewInstanceFactory().create(LoginViewModel::class.java)
    override fun setViewModel() {
        mBinding.vm = mModel
        getResources()
    }

    override fun initView() {
        if (phoneNum != null && phoneNum?.length != 0) {
            mModel.account!!.set(phoneNum!!);
        }
        // The failed-login counter and the code button are reset each time the view is set up, so
        // a new screen starts with zero failures and an enabled gray button.
        mModel.counts!!.set(0);
        findViewById<TextView>(R.id.verifyCode).setEnabled(true);
        findViewById<TextView>(R.id.verifyCode).setTextColor(getResources().getColor(R.color.txt_gray));
        mModel.toast.observe(this, Observer {
            Timber.e("登录信息---")
            // A plain "ok" goes straight to MainActivity without storing anything and without the
            // isloginin extra; an empty or null value falls through to the network error toast at
            // the end.
            if ("ok".equals(it)) {
                var intent = Intent(this, MainActivity::class.java)
                startActivity(intent)
                Toast.makeText(this, "登录成功", Toast.LENGTH_SHORT).show()
                finish()
            } else if (!TextUtils.isEmpty(it)) {
                var gson = Gson()
                try {
                    var jsonobj = JSONObject(it)
                    if (jsonobj.getInt("code") == 0) {
                        //登录成功
                        //     存储数据
                        var tokenData = jsonobj.getString("data");

                        // The data part is kept as raw text under tokenData and is also parsed as
                        // TokenBean to read the access token, its exp and the refresh token.
                        var bean = gson.fromJson(tokenData, TokenBean::class.java);
                        SPUtils.getInstance().put("tokenData", tokenData);
                        SPUtils.getInstance().put("token", bean.accessToken.token);
                        SPUtils.getInstance().put("expireTime", bean.accessToken.exp);
                        SPUtils.getInstance().put("refreshToken", bean.refreshToken.token);
                        // The account value is written under both account and phone, next to the
                        // password; EditPwdActivity clears these same three keys after a password
                        // change.
                        SPUtils.getInstance().put("account", mModel.account!!.get());
                        SPUtils.getInstance().put("pwd", mModel.pwd!!.get());
                        SPUtils.getInstance().put("phone", mModel.account!!.get());
                        // The substring test runs on the whole reply text; once it matches,
                        // _extend must be a top-level object holding a region string, or
                        // getJSONObject or getString throws and the catch shows the network error
                        // toast.
                        if (jsonobj.toString().contains("_extend")) {
                            var extend = jsonobj.getString("_extend");
                            SPUtils.getInstance().put("extend", extend);

                            var region = jsonobj.getJSONObject("_extend").getString("region");
                            SPUtils.getInstance().put("region", region);
                        }
                        var intent = Intent(this, MainActivity::class.java)
                        intent.putExtra("isloginin", 1)
                        startActivity(intent)
                        Toast.makeText(this, "登录成功", Toast.LENGTH_SHORT).show()
                        finish()
                    } else {
                        // Each non-zero code adds one to counts. Only after it passes 10000, that
                        // is from the 10001st failure on, does each further failure draw a new
                        // local code image and store its lowercase text in rCode.
                        mModel.counts!!.set(mModel.counts!!.get()!! + 1);
                        if (mModel.counts!!.get()!! > 10000) {
                            findViewById<ImageView>(R.id.nativecode).setImageBitmap(Code.getInstance().createBitmap());
                            mModel.rCode = Code.getInstance().code.toLowerCase();

                        }
                        // Both the Chinese and the English bad-credential messages map to one
                        // wrong username or password toast; an empty message becomes the
                        // unknown-error toast.
                        if ("坏的凭证" == jsonobj.getString("message") || "Bad credentials" == jsonobj.getString("message")) {
                            Toast.makeText(this, "用户名或密码错误", Toast.LENGTH_SHORT).show()
                        } else {
                            Toast.makeText(this, if (MUtils.isEmpty(jsonobj.getString("message"))) "未知错误" else jsonobj.getString("message"), Toast.LENGTH_SHORT).show()
                        }

                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    Timber.e(e.toString())
                    Toast.makeText(this, "网络异常，请稍后再试", Toast.LENGTH_SHORT).show()
                }


            } else {
                Toast.makeText(this, "网络异常，请稍后再试", Toast.LENGTH_SHORT).show()
            }

        })

        // Both ok and fail re-enable the code button and restore its gray colour, undoing the
        // disabled state set in onActivityResult; any other value leaves the button as it is.
        mModel.internet.observe(this, Observer {
            if (!TextUtils.isEmpty(it)) {
                if (it.equals("ok")) {
                    findViewById<TextView>(R.id.verifyCode).setEnabled(true);
                    findViewById<TextView>(R.id.verifyCode).setTextColor(getResources().getColor(R.color.txt_gray));
                } else if (it.equals("fail")) {
                    findViewById<TextView>(R.id.verifyCode).setEnabled(true);
                    findViewById<TextView>(R.id.verifyCode).setTextColor(getResources().getColor(R.color.txt_gray));
                }
            }
        })
    }

    override fun initData() {
    }

    override fun onClick(v: View?) {
        when (v?.id) {

            R.id.iv_pwd_hide -> {
                //记录光标位置
                val index = findViewById<EditText>(R.id.et_pwd).getSelectionStart()
                // The visible-password input type marks the shown state; each toggle swaps both
                // the input type and the transformation and flips the eye icon's selected state.
                if (findViewById<EditText>(R.id.et_pwd).getInputType() == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {
                    findViewById<EditText>(R.id.et_pwd).setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD)
                    findViewById<ImageView>(R.id.iv_pwd_hide).setSelected(false);
                    findViewById<EditText>(R.id.et_pwd).setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    findViewById<EditText>(R.id.et_pwd).setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)
                    findViewById<EditText>(R.id.et_pwd).setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    findViewById<ImageView>(R.id.iv_pwd_hide).setSelected(true);
                }
                //重设光标位置
                findViewById<EditText>(R.id.et_pwd).setSelection(index)
            }
            R.id.btn_login -> {
                mModel.login(this)
            }
            R.id.verifyCode -> {
                // A click only acts while the label reads 获取验证码. The account must be 11 characters
                // long and start with 1; a 10-character entry gets the phone-number toast instead
                // of the verification screen.
                if (mModel.time!!.get() == "获取验证码") {
                    if (!TextUtils.isEmpty(mModel.account!!.get()) && mModel.account!!.get()!!.startsWith("1") && mModel.account!!.get()!!.length == 11) {
                        startActivityForResult(Intent(this, VerfiryActivity::class.java), 1001);
                    } else {
                        Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT).show()
                    }
                };
            }

            R.id.tv_search -> {
                ARouter.getInstance().build("/main/EditPwdActivity").navigation()
            }

            // Tapping the image draws a fresh code and stores its lowercase text in rCode, the
            // same refresh done after many failed logins.
            R.id.nativecode -> {
                // 更新图片
                findViewById<ImageView>(R.id.nativecode).setImageBitmap(Code.getInstance().createBitmap());
                mModel.rCode = Code.getInstance().code.toLowerCase();
            }
        }

    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data);
        System.out.println("res+++++=" + resultCode);
        // Request code 1001 matches the launch in onClick; any other result leaves the button
        // enabled and sends no code request.
        if (requestCode == 1001 && resultCode == VerfiryActivity.RESULT_VERIFIED) {
            mModel.getVerifyCode(this);
            findViewById<TextView>(R.id.verifyCode).setEnabled(false);
            findViewById<TextView>(R.id.verifyCode).setTextColor(getResources().getColor(R.color.main_normal));
        }
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun getLayout(): Int = R.layout.activity_login
}
