/*
 * Tests MainActivity2 after a real sign-in against the stub backend. It covers the splash banner
 * the activity opens, bottom menus and icons loaded from the backend, and switching to the fourth
 * tab with its live picture. It also covers QR scanning from the web tab after the token is
 * refused, and a limit on how often refused calls are repeated.
 */
package com.dravevel.resource.resource.investigation.newjava;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.dravevel.baselib.utils.SPUtils;
import com.dravevel.resource.resource.investigation.AppSupport;
import com.dravevel.resource.resource.investigation.R;
import com.dravevel.resource.resource.investigation.soft.R.id;
import com.dravevel.resource.resource.investigation.ui.SplashBannerActivity;
import com.dravevel.resource.resource.investigation.web.RequestHtmlData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicInteger;

import backend.StubBackend;

@RunWith(RobolectricTestRunner.class)
public class MainActivity2Test {

    @Before
    public void setUp() throws Exception {
        // Each test starts signed in as the shared user, so SPUtils holds a valid token before any
        // activity is built.
        AppSupport.backend();
        AppSupport.signIn(AppSupport.USER, AppSupport.PASSWORD);
    }

    @Test
    public void splashThenBackendMenusTurnPagesToLiveTab() throws Exception {
        MainActivity2 main = Robolectric.buildActivity(MainActivity2.class).setup().get();
        Intent splash = shadowOf(main).getNextStartedActivity();
        // Skips started intents without a component, so the first one that names a class is taken
        // as the splash.
        while (splash.getComponent() == null) {
            splash = shadowOf(main).getNextStartedActivity();
        }
        assertEquals(SplashBannerActivity.class.getName(), splash.getComponent().getClassName());
        SplashBannerActivity banner = Robolectric.buildActivity(SplashBannerActivity.class, splash).setup().get();
        // Advances the banner's timers 2100 ms in 16 ms steps.
        AppSupport.run(2100);
        assertTrue(banner.isFinishing());

        ViewPager pager = main.findViewById(R.id.flContainer);
        assertEquals(5, pager.getAdapter().getCount());
        AppSupport.waitUntil("menus", () -> "直播".equals(((TextView) main.findViewById(id.tv_bt_01)).getText().toString()));
        AppSupport.waitUntil("icons", () -> ((ImageView) main.findViewById(id.iv_bt_05)).getDrawable() != null);
        ImageView icon = main.findViewById(id.iv_bt_04);
        Drawable normal = icon.getDrawable();
        // Index 3 is the fourth tab. Pointing its selected-icon URL at an image Glide has not
        // cached makes the selected image arrive later, so the old drawable can be seen staying in
        // place until then.
        main.bottomImg_yes.set(3, main.bottomImg_yes.get(3).replace("4_on", "40_on")); // not cached: it comes in on Glide's threads
        main.findViewById(id.layou_04).performClick();
        assertEquals(3, pager.getCurrentItem());
        assertEquals(ContextCompat.getColor(main, R.color.main_selected), ((TextView) main.findViewById(id.tv_bt_04)).getCurrentTextColor());
        // A full second passes without running the looper; an icon set from a Glide thread would
        // already have changed by now.
        Thread.sleep(1000);
        assertSame("icons are set on the main thread", normal, icon.getDrawable());
        // Running the looper lets the posted icon update land.
        AppSupport.waitUntil("selected icon", () -> icon.getDrawable() != normal);

        // list holds the pager's fragments in tab order, so index 3 is the live tab.
        LiveVideoFragment live = (LiveVideoFragment) main.list.get(3);
        AppSupport.waitUntil("live picture", () -> ((ImageView) live.getView().findViewById(R.id.iv)).getDrawable() != null);
    }

    @Test
    public void scanSignsInWebSessionAfterRelogin() throws Exception {
        MainActivity2 main = Robolectric.buildActivity(MainActivity2.class, new Intent().putExtra("isloginin", 1)).setup().get();
        AppSupport.run(1500);
        // A token the backend refuses makes the scan flow sign in again before it approves the QR
        // code.
        SPUtils.getInstance().put("token", "refused");
        ((RequestHtmlData) shadowOf(((WebFragment3) main.list.get(2)).mWebView).getJavascriptInterface("android")).onWebScan();
        Intent scan = shadowOf(main).getNextStartedActivityForResult().intent;
        // Feeds a result back as if the capture screen had returned SCAN_RESULT.
        shadowOf(main).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "qr-main2"));
        AppSupport.waitUntil("QR approval", () -> StubBackend.approved("qr-main2") && "登录成功".equals(ShadowToast.getTextOfLatestToast()));
        assertNotEquals("refused", SPUtils.getInstance().getString("token"));
    }

    @Test
    public void menusStillRefusedAfterSigningInAgainAreNotAskedForever() throws Exception {
        AtomicInteger calls = AppSupport.refusingBackend();
        Robolectric.buildActivity(MainActivity2.class, new Intent().putExtra("isloginin", 1)).setup();
        // With every call except code sign-in refused, the activity must stop after exactly five
        // requests; the 500 ms sleep gives any further retry time to show up.
        AppSupport.waitUntil("calls", () -> calls.get() >= 5);
        Thread.sleep(500);
        assertEquals(5, calls.get());
    }
}
