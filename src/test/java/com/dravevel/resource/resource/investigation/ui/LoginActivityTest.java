/*
 * Exercises LoginActivity against the backend: sign-in refusals, the SMS code path gated by the
 * picture-code check in VerfiryActivity with its countdown, the password visibility toggle, the
 * picture code and the route to EditPwdActivity. setUp creates a fresh activity for each test, and
 * signIn types an account and password and taps the login button.
 */
package com.dravevel.resource.resource.investigation.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravevel.resource.resource.investigation.AppSupport;
import com.dravevel.resource.resource.investigation.R;
import com.dravevel.resource.resource.investigation.newweb.VerfiryActivity;
import com.dravevel.resource.resource.investigation.web.Code;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import backend.StubBackend;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private LoginActivity login;

    @Before
    public void setUp() throws Exception {
        AppSupport.backend();
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private void signIn(String account, String password) {
        ((TextView) login.findViewById(R.id.et_account)).setText(account);
        ((TextView) login.findViewById(R.id.et_pwd)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
    }

    @Test
    public void wrongPasswordOrNoAnswerShowsError() throws Exception {
        signIn(AppSupport.USER, "wrong");
        // A wrong password must show the refusal toast, and the same login button is tapped again
        // below with the proxy port pointing nowhere.
        AppSupport.waitUntil("refusal", () -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        String port = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyPort", "1");
        try {
            login.findViewById(R.id.btn_login).performClick();
            // The no-answer toast here differs from the one EditPwdActivity shows for the same
            // failure.
            AppSupport.waitUntil("no answer", () -> "网络异常，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            System.setProperty("http.proxyPort", port);
        }
        assertFalse(login.isFinishing());
    }

    @Test
    public void smsCodeNeedsPhoneAndPersonCheckThenCountsDown() throws Exception {
        TextView verifyCode = login.findViewById(R.id.verifyCode);
        assertEquals("获取验证码", verifyCode.getText().toString());
        ((TextView) login.findViewById(R.id.et_account)).setText("2380000000");
        // Ten digits starting with 2 fail the local phone check, so the toast is read at once
        // without waiting.
        verifyCode.performClick();
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());

        String phone = "13800000009";
        ((TextView) login.findViewById(R.id.et_account)).setText(phone);
        // A valid number does not send a code yet. It first starts the picture-code check for a
        // result, with request code 1001.
        verifyCode.performClick();
        ShadowActivity.IntentForResult check = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(1001, check.requestCode);

        VerfiryActivity verify = Robolectric.buildActivity(VerfiryActivity.class, check.intent).setup().get();
        ((EditText) verify.findViewById(R.id.et_code)).setText("#");
        verify.findViewById(R.id.btn_verify).performClick();
        assertFalse(verify.isFinishing());
        ((EditText) verify.findViewById(R.id.et_code)).setText(Code.getInstance().getCode());
        verify.findViewById(R.id.btn_verify).performClick();
        assertTrue(verify.isFinishing());
        assertEquals(2001, shadowOf(verify).getResultCode());

        // Passing result 2001 back for request 1001 triggers the send, after which the button
        // shows the 60s countdown.
        shadowOf(login).receiveResult(check.intent, 2001, null);
        AppSupport.waitUntil("code sent", () -> "60s".equals(verifyCode.getText().toString()));
        assertNotNull(StubBackend.lastCode(phone));
        AppSupport.run(30000);
        // After 30 s of the 60 s countdown the label must be between 20s and 39s, a loose match
        // that tolerates timing drift. After 31 s more, 61 s in all, the initial label must be
        // back.
        assertTrue(verifyCode.getText().toString().matches("[23]\\ds"));
        AppSupport.run(31000);
        assertEquals("获取验证码", verifyCode.getText().toString());
    }

    @Test
    public void passwordToggleAndPictureCode() {
        EditText pwd = login.findViewById(R.id.et_pwd);
        login.findViewById(R.id.iv_pwd_hide).performClick();
        // 0x90 equals InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD with no class bits set, so
        // the first tap makes the password visible and selects the toggle; a second tap clears the
        // selection.
        assertEquals(0x90, pwd.getInputType());
        assertTrue(login.findViewById(R.id.iv_pwd_hide).isSelected());
        login.findViewById(R.id.iv_pwd_hide).performClick();
        assertFalse(login.findViewById(R.id.iv_pwd_hide).isSelected());

        ImageView picture = login.findViewById(R.id.nativecode);
        picture.performClick();
        assertNotNull(picture.getDrawable());
        // Tapping the picture sets a new code image, and the code that Code now holds has four
        // characters.
        assertEquals(4, Code.getInstance().getCode().length());
    }

    @Test
    public void forgotPasswordOpensEditPwdThroughRouter() throws Exception {
        // tv_search is the forgotten-password link. The EditPwdActivity intent is started on the
        // application, not on the login activity, so the test waits on the application's shadow.
        login.findViewById(R.id.tv_search).performClick();
        AppSupport.waitUntil("router", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(EditPwdActivity.class.getName(), next.getComponent().getClassName());
    }
}
