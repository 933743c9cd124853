/*
 * Tests MainActivity against the stub backend. It covers the five tabs and the bottom bar that
 * turns the pager, and an account whose bar is hidden and whose refused token leads to a fresh
 * sign-in. It also covers back navigation inside the web tab before a two-press exit, and QR
 * scanning that signs in again but stops retrying on a refusing backend. Finally it checks that
 * the update flow offers, downloads and installs a newer APK, and stays silent when the version is
 * the same.
 */
package com.dravevel.resource.resource.investigation.newjava;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.dravevel.baselib.utils.SPUtils;
import com.dravevel.baselib.version.VersionCheck;
import com.dravevel.baselib.version.service.UpdateService;
import com.dravevel.resource.resource.investigation.AppSupport;
import com.dravevel.resource.resource.investigation.R;
import com.dravevel.resource.resource.investigation.web.RequestHtmlData;
import com.google.zxing.integration.android.IntentIntegrator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

import backend.StubBackend;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        AppSupport.backend();
    }

    /**
     * Signs in, builds the activity as it is opened after login (isloginin 1), and runs 1.5 s of
     * looper time so the tabs and first requests settle.
     */
    static <T extends Activity> T open(Class<T> type, String account, String password) throws Exception {
        AppSupport.signIn(account, password);
        T activity = Robolectric.buildActivity(type, new Intent().putExtra("isloginin", 1)).setup().get();
        AppSupport.run(1500);
        return activity;
    }

    @Test
    public void fiveTabsAndBottomBarTurnPages() throws Exception {
        MainActivity main = open(MainActivity.class, AppSupport.USER, AppSupport.PASSWORD);
        ViewPager pager = main.findViewById(R.id.flContainer);
        ViewGroup bar = main.findViewById(R.id.sl_linerlayout);
        assertEquals(5, pager.getAdapter().getCount());
        // The pager opens on index 2, the tab the other tests cast to WebFragment3.
        assertEquals(2, pager.getCurrentItem());
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(5, bar.getChildCount());
        bar.getChildAt(4).performClick();
        assertEquals(4, pager.getCurrentItem());
        // Bottom menus arrive after a backend call and are saved under bottomData; the test polls
        // until the saved JSON has the subMenus field that BottomBean reads.
        AppSupport.waitUntil("bottom data", () -> SPUtils.getInstance().getString("bottomData").contains("subMenus"));
    }

    @Test
    public void otherRegionHidesBarAndRefusedTokenSignsInAgain() throws Exception {
        // Uses the second stub account so that the bar is hidden. Overwriting its token with one
        // the backend refuses makes the activity sign in again on its own.
        AppSupport.signIn("13800000002", "pass5678");
        SPUtils.getInstance().put("token", "refused");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("isloginin", 1)).setup().get();
        // This is checked before any looper time runs, so the bar is hidden during creation.
        assertEquals(View.GONE, main.findViewById(R.id.sl_linerlayout).getVisibility());
        AppSupport.waitUntil("relogin", () -> !"refused".equals(SPUtils.getInstance().getString("token")));
    }

    @Test
    public void backGoesBackInPageThenAsksBeforeExit() throws Exception {
        MainActivity main = open(MainActivity.class, AppSupport.USER, AppSupport.PASSWORD);
        WebFragment3 tab = (WebFragment3) main.list.get(2);
        // Two history entries let goBack work once, so the first back press goes back in the page
        // and shows no toast.
        shadowOf(tab.mWebView).pushEntryToHistory("http://mgmt.example/app/#/home-travel-change");
        shadowOf(tab.mWebView).pushEntryToHistory("http://mgmt.example/app/#/other");
        main.onBackPressed();
        assertEquals(1, shadowOf(tab.mWebView).getGoBackInvocations());
        assertNull(ShadowToast.getTextOfLatestToast());
        // With no page history left, back only shows the exit prompt toast; a further press
        // finishes the activity.
        main.onBackPressed();
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void scanFromPageSignsInWebSessionAfterRelogin() throws Exception {
        MainActivity main = open(MainActivity.class, AppSupport.USER, AppSupport.PASSWORD);
        SPUtils.getInstance().put("token", "refused");
        WebFragment3 tab = (WebFragment3) main.list.get(2);
        ((RequestHtmlData) shadowOf(tab.mWebView).getJavascriptInterface("android")).onWebScan();
        Intent scan = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(com.dravevel.resource.resource.investigation.scan.CustomCaptureActivity.class.getName(), scan.getComponent().getClassName());
        // SCAN_RESULT carries the scanned text, which the stub backend then reports as approved.
        shadowOf(main).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "qr-main"));
        AppSupport.waitUntil("QR approval", () -> StubBackend.approved("qr-main") && "登录成功".equals(ShadowToast.getTextOfLatestToast()));
        assertNotEquals("refused", SPUtils.getInstance().getString("token"));

        // Switches to a backend that accepts only code sign-in, then delivers a second scan result
        // straight through onActivityResult with IntentIntegrator's request code.
        AtomicInteger calls = AppSupport.refusingBackend();
        main.onActivityResult(IntentIntegrator.REQUEST_CODE, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "qr-refused"));
        // The scan must give up after exactly four calls; the half-second sleep catches any extra
        // retry.
        AppSupport.waitUntil("calls", () -> calls.get() >= 4);
        Thread.sleep(500);
        assertEquals(4, calls.get());
    }

    @Test
    public void newerVersionIsOfferedAndDownloaded() throws Exception {
        // Storage permission is granted up front, yet the activity is still expected to request it
        // with code 1003 before downloading.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        MainActivity main = open(MainActivity.class, AppSupport.USER, AppSupport.PASSWORD);
        AppSupport.waitUntil("update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppSupport.run(0);
        assertEquals(1003, shadowOf(main).getLastRequestedPermission().requestCode);
        // Answering request 1003 as granted starts UpdateService with the APK address as
        // updatepath.
        main.onRequestPermissionsResult(1003, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(UpdateService.class.getName(), start.getComponent().getClassName());
        assertEquals("http://updates.example/download/app-release.apk", start.getStringExtra("updatepath"));

        // The service is run by hand; it downloads the file and then starts an ACTION_VIEW install
        // intent, which the loop below picks out from other started activities.
        UpdateService service = Robolectric.buildService(UpdateService.class, start).create().startCommand(0, 1).get();
        Intent[] install = {null};
        AppSupport.waitUntil("installer", () -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            install[0] = next != null && Intent.ACTION_VIEW.equals(next.getAction()) ? next : install[0];
            return install[0] != null;
        });
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // The APK is saved in the service's files folder, and the service stops itself once done.
        assertTrue(new File(service.getFilesDir(), "智游天府.apk").length() > 0);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void sameVersionIsNotOffered() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // An installed versionCode of 2 is expected to match the version the stub reports, so
        // neither a download URL nor a dialog should appear.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).versionCode = 2;
        String[] got = {null};
        VersionCheck.INSTANCE.checkUpdate(activity, "http://updates.example/appserives/Services.aspx", "YOUR_APP_ID", new VersionCheck.onDownUrlGet() {
            @Override
            public void onGet(String url) {
                got[0] = url;
            }
        });
        // The sleep and looper run give checkUpdate's asynchronous answer time to call back, if it
        // were going to.
        Thread.sleep(500);
        AppSupport.run(100);
        assertNull(got[0]);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
