/*
 * Resets a password through EditPwdActivity and then signs in with the new password through
 * LoginActivity, and also checks the toast shown when no answer comes back. Codes are read with
 * StubBackend.lastCode, which returns the latest code generated for a phone number by
 * /rest/sendCode.
 */
package com.dravevel.resource.resource.investigation.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.dravevel.baselib.utils.SPUtils;
import com.dravevel.resource.resource.investigation.AppSupport;
import com.dravevel.resource.resource.investigation.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.StubBackend;

@RunWith(RobolectricTestRunner.class)
public class EditPwdActivityTest {
    private static final String PHONE = "13800000003";

    private void text(EditPwdActivity activity, int id, String value) {
        ((TextView) activity.findViewById(id)).setText(value);
    }

    @Test
    public void resetPasswordThenSignInWithIt() throws Exception {
        AppSupport.backend();
        // The stored account is set first so the test can see it cleared after the reset.
        SPUtils.getInstance().put("account", PHONE);
        EditPwdActivity edit = Robolectric.buildActivity(EditPwdActivity.class).setup().get();
        text(edit, R.id.et_phone, PHONE);
        edit.findViewById(R.id.verifyCode).performClick();
        AppSupport.waitUntil("sms code", () -> StubBackend.lastCode(PHONE) != null);
        text(edit, R.id.et_pwd, "newpass1");

        // Chooses a code that cannot be the real one: 111111 when the sent code is 000000,
        // otherwise 000000.
        text(edit, R.id.et_code, "000000".equals(StubBackend.lastCode(PHONE)) ? "111111" : "000000");
        edit.findViewById(R.id.tvSavePwd).performClick();
        AppSupport.waitUntil("refusal", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));

        text(edit, R.id.et_code, StubBackend.lastCode(PHONE));
        edit.findViewById(R.id.tvSavePwd).performClick();
        // With the right code the reset succeeds and the edit screen finishes.
        AppSupport.waitUntil("reset", edit::isFinishing);
        assertEquals("密码修改成功，请重新登录", ShadowToast.getTextOfLatestToast());
        assertEquals("", SPUtils.getInstance().getString("account"));
        // The login screen is started on the application rather than on the edit activity, so the
        // application's shadow is queried for the intent.
        AppSupport.waitUntil("router", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

        // Starting LoginActivity with that intent and the new password shows the backend kept it.
        // The account, cleared to "" above, is stored again only after this sign-in succeeds.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        ((TextView) login.findViewById(R.id.et_account)).setText(PHONE);
        ((TextView) login.findViewById(R.id.et_pwd)).setText("newpass1");
        login.findViewById(R.id.btn_login).performClick();
        AppSupport.waitUntil("sign-in", login::isFinishing);
        assertEquals(PHONE, SPUtils.getInstance().getString("account"));
    }

    @Test
    public void noAnswerIsDataError() throws Exception {
        AppSupport.backend();
        EditPwdActivity edit = Robolectric.buildActivity(EditPwdActivity.class).setup().get();
        String port = System.getProperty("http.proxyPort");
        // Setting http.proxyPort to 1 sends requests to a port where nothing answers. The finally
        // block restores the old value so that later requests reach the backend again.
        System.setProperty("http.proxyPort", "1");
        try {
            edit.findViewById(R.id.tvSavePwd).performClick();
            AppSupport.waitUntil("no answer", () -> "数据异常".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            System.setProperty("http.proxyPort", port);
        }
        // An unanswered request must leave the edit screen open.
        assertTrue(!edit.isFinishing());
    }
}
