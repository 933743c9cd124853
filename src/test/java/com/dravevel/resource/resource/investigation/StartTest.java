/*
 * Drives the app from its manifest launcher entry against the stub backend. It resolves the launch
 * intent's activity class by name and sets it up. It then saves a PNG of the sign-in screen,
 * prints every visible text, fills in the shared test account and taps sign-in. Finally it checks
 * that the screen finishes, opens MainActivity with isloginin 1, shows the success toast, and
 * stores the account, region and a non-empty token.
 */
package com.dravevel.resource.resource.investigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravevel.baselib.utils.SPUtils;
import com.dravevel.resource.resource.investigation.newjava.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** The start: the launcher entry of the manifest opens the sign-in screen (PNG and texts in target/), and signing in opens the main screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Test
    public void launcherShowsSignInScreenAndSignsIn() throws Exception {
        AppSupport.backend();
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class comes from the launch intent rather than being fixed, so the test follows
        // whatever the manifest marks as the launcher.
        Activity login = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        // About 100 ms of looper time lets layout and posted work finish before the screen is
        // drawn.
        AppSupport.run(100);

        View root = login.getWindow().getDecorView();
        // The decor view must already be laid out; a width or height of 0 would make createBitmap
        // throw.
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        try (FileOutputStream out = new FileOutputStream(new File("target", "screen-login.png"))) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        StringBuilder texts = new StringBuilder();
        collectTexts(root, texts);
        System.out.println("Sign-in screen (target/screen-login.png):" + texts);
        assertTrue(texts.toString().contains("登录"));

        ((TextView) login.findViewById(R.id.et_account)).setText(AppSupport.USER);
        ((TextView) login.findViewById(R.id.et_pwd)).setText(AppSupport.PASSWORD);
        login.findViewById(R.id.btn_login).performClick();
        // Sign-in needs a round trip to the backend, so the test polls for up to 10 s until the
        // activity finishes instead of running a fixed time.
        AppSupport.waitUntil("sign-in", login::isFinishing);

        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("isloginin", 0));
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertEquals(AppSupport.USER, SPUtils.getInstance().getString("account"));
        assertEquals("510000", SPUtils.getInstance().getString("region"));
        assertTrue(SPUtils.getInstance().getString("token").length() > 0);
    }

    private static void collectTexts(View view, StringBuilder texts) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            TextView text = (TextView) view;
            // An empty field is listed by its hint in brackets; an empty view with no hint prints
            // [null].
            texts.append("\n  ").append(text.getText().length() > 0 ? text.getText() : "[" + text.getHint() + "]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
