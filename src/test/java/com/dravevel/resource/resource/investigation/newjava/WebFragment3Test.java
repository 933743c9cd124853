/*
 * Drives a web tab of the main screen under Robolectric and inspects its WebView through the
 * WebView's shadow. setUp opens MainActivity with the test account through MainActivityTest.open
 * and takes the fragment at index 2 of the activity's list. Each test then acts in one of two
 * ways: through the WebView and chrome client callbacks, or through the object registered as the
 * JavaScript interface "android", which is how the loaded page calls into the app. Tokens go back
 * to the page as javascript:setToken(...) URLs loaded into the same WebView, so most checks read
 * the last loaded URL or the shadow's reload and goBack counts.
 */
package com.dravevel.resource.resource.investigation.newjava;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.dravevel.baselib.utils.SPUtils;
import com.dravevel.resource.resource.investigation.AppSupport;
import com.dravevel.resource.resource.investigation.R;
import com.dravevel.resource.resource.investigation.web.RequestHtmlData;

import in.srain.cube.views.ptr.PtrFrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class WebFragment3Test {
    private MainActivity main;
    private WebFragment3 tab;
    /**
     * The shadow records loadUrl arguments, reload and goBack counts and registered JavaScript
     * interfaces, and the assertions read these instead of anything rendered.
     */
    private ShadowWebView web;

    @Before
    public void setUp() throws Exception {
        AppSupport.backend();
        main = MainActivityTest.open(MainActivity.class, AppSupport.USER, AppSupport.PASSWORD);
        tab = (WebFragment3) main.list.get(2);
        web = shadowOf(tab.mWebView);
    }

    /**
     * Calling methods on this object stands for the page calling window.android from JavaScript;
     * the cast fails if something else was registered under that name.
     */
    private RequestHtmlData page() {
        return (RequestHtmlData) web.getJavascriptInterface("android");
    }

    @Test
    public void loadsUrlPullReloadsTitleAndShareRefresh() throws Exception {
        // getLastLoadedUrl gives the latest loadUrl argument, so the index-2 tab must have loaded
        // its fixed management page and nothing after it.
        assertEquals("http://mgmt.example/app/#/home-travel-change", web.getLastLoadedUrl());
        // With both file-access settings off, a page loaded over http cannot read local files
        // through file: URLs.
        assertFalse(tab.mWebView.getSettings().getAllowFileAccess());
        assertFalse(tab.mWebView.getSettings().getAllowFileAccessFromFileURLs());
        PtrFrameLayout frame = tab.getView().findViewById(R.id.rotate_header_web_view_frame);
        // The frame is still refreshing at this point and must stop only after onPageFinished is
        // delivered below.
        assertTrue(frame.isRefreshing());
        web.getWebViewClient().onPageFinished(tab.mWebView, web.getLastLoadedUrl());
        AppSupport.run(1500);
        assertFalse(frame.isRefreshing());
        // autoRefresh goes through the frame's refresh handler, so exactly one WebView reload is
        // counted; the first load came from loadUrl and is not a reload.
        frame.autoRefresh();
        AppSupport.run(1500);
        assertEquals(1, web.getReloadInvocations());

        ((ViewPager) main.findViewById(R.id.flContainer)).setCurrentItem(0);
        AppSupport.run(300);
        // Item 0 of the pager holds another WebFragment3, and that tab shows its own title bar.
        WebFragment3 activityTab = (WebFragment3) main.list.get(0);
        ViewGroup titleBar = activityTab.getView().findViewById(R.id.web_ll_title);
        assertEquals(android.view.View.VISIBLE, titleBar.getVisibility());
        shadowOf(activityTab.mWebView).getWebChromeClient().onReceivedTitle(activityTab.mWebView, "活动");
        ViewGroup bar = (ViewGroup) titleBar.getChildAt(0);
        // The title text view is reached by child positions 1, 1, 0 under the bar, so any change
        // to the web_ll_title layout breaks this lookup.
        assertEquals("活动", ((TextView) ((ViewGroup) ((ViewGroup) bar.getChildAt(1)).getChildAt(1)).getChildAt(0)).getText().toString());
        ((ViewGroup) bar.getChildAt(2)).getChildAt(0).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(1, shadowOf(activityTab.mWebView).getReloadInvocations());
    }

    @Test
    public void pageRefreshesTokenSigningInAgainWhenRefused() throws Exception {
        // Puts a token the backend refuses in place of the signed-in one, so refreshToken must
        // sign in again before it can fetch a web token; the next assertion checks that the stored
        // token changed.
        SPUtils.getInstance().put("token", "refused");
        page().refreshToken();
        AppSupport.waitUntil("setToken", () -> web.getLastLoadedUrl().startsWith("javascript:setToken('"));
        assertNotEquals("refused", SPUtils.getInstance().getString("token"));
        // Splitting on the quote character turns javascript:setToken('abc') into three pieces, and
        // the one at index 1 ("abc") must equal the stored tokenw value.
        assertEquals(SPUtils.getInstance().getString("tokenw"), web.getLastLoadedUrl().split("'")[1]);
        String first = SPUtils.getInstance().getString("tokenw");
        // A second call, now made with a valid token, must still fetch a fresh tokenw instead of
        // reusing the first one.
        page().refreshToken();
        AppSupport.waitUntil("second token", () -> !first.equals(SPUtils.getInstance().getString("tokenw"))
                && web.getLastLoadedUrl().equals("javascript:setToken('" + SPUtils.getInstance().getString("tokenw") + "')"));

        // refreshHGToken pushes the value stored under "token" rather than "tokenw" into the same
        // setToken call, and a second call must change that value too.
        page().refreshHGToken();
        AppSupport.waitUntil("HG token", () -> web.getLastLoadedUrl().equals("javascript:setToken('" + SPUtils.getInstance().getString("token") + "')"));
        String hg = SPUtils.getInstance().getString("token");
        page().refreshHGToken();
        AppSupport.waitUntil("second HG token", () -> !hg.equals(SPUtils.getInstance().getString("token"))
                && web.getLastLoadedUrl().equals("javascript:setToken('" + SPUtils.getInstance().getString("token") + "')"));
    }

    @Test
    public void tokenStillRefusedAfterSigningInAgainIsNotAskedForever() throws Exception {
        AtomicInteger calls = AppSupport.refusingBackend();
        page().refreshToken();
        // The counter must reach three and then stay there for another 500 ms. A token that is
        // still refused after signing in again must end the attempts instead of looping.
        AppSupport.waitUntil("calls", () -> calls.get() >= 3);
        Thread.sleep(500);
        assertEquals(3, calls.get());
    }

    @Test
    public void pageGoesBackAndOpensAppLinks() throws Exception {
        // Two history entries give the WebView somewhere to go back to, so the bridge's goBack
        // must reach WebView.goBack once.
        web.pushEntryToHistory("http://mgmt.example/app/#/a");
        web.pushEntryToHistory("http://mgmt.example/app/#/b");
        page().goBack();
        AppSupport.run(0);
        assertEquals(1, web.getGoBackInvocations());

        // With checkActivities(true), startActivity throws when no activity resolves the intent,
        // which makes both target apps count as not installed; each bridge call must then show its
        // install prompt toast instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        page().webGotoDy("snssdk1128://feed");
        AppSupport.run(0);
        assertEquals("请先安装抖音APP", ShadowToast.getTextOfLatestToast());
        page().webGotoWx();
        AppSupport.run(0);
        assertEquals("请先安装微信APP", ShadowToast.getTextOfLatestToast());
        page().onWebRefresh();
        // The reload is counted without running pending tasks first, so onWebRefresh reloads
        // during the call itself.
        assertEquals(1, web.getReloadInvocations());
    }

    @Test
    public void pickedImageReachesPageAsFileProviderUriAndCancelAsNull() throws Exception {
        File picture = new File(main.getFilesDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Uri[][] got = new Uri[1][];
        // The callback records null as an empty array, so a length of 0 later means the page was
        // answered with null.
        ValueCallback<Uri[]> page = value -> got[0] = value == null ? new Uri[0] : value;
        WebChromeClient chrome = web.getWebChromeClient();

        chrome.onShowFileChooser(tab.mWebView, page, null);
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("image/*", pick.getType());
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // The file: URI from the picker reaches the page as a FileProvider content URI under the
        // files path, so the expected authority and path must match the provider setup.
        assertEquals("content://com.dravevel.main.thetravelcloudwithculture.soft.fileprovider/files/picked.jpg", got[0][0].toString());

        chrome.onShowFileChooser(tab.mWebView, page, null);
        // A result pointing at a file that does not exist must answer the page with null.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File(main.getFilesDir(), "gone.jpg"))));
        assertEquals(0, got[0].length);

        got[0] = null;
        chrome.onShowFileChooser(tab.mWebView, page, new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[]{"video/*"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return null; }
        });
        Intent video = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals("video/*", video.getType());
        shadowOf(main).receiveResult(video, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/video/media/1")));
        assertEquals(0, got[0].length);

        chrome.onShowFileChooser(tab.mWebView, page, null);
        // A cancelled pick with no data intent must also answer the page with null. A WebView does
        // not open another chooser until the previous callback has been answered.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(0, got[0].length);
        assertTrue(picture.delete());
    }
}
