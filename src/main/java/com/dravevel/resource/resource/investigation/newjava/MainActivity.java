/*
 * Hosts the app's main screen: a ViewPager of WebFragment3 pages chosen by SDK level, driven by a
 * bottom tab bar built in dealBottom. Network calls are made with blocking OkHttp requests on new
 * threads. getBottomImgList, scanLogin and relogin share stored values in SPUtils (token,
 * bottomData, account) and post their UI work back through mHandler. When a scan login fails,
 * relogin refreshes the token and retries the scan, with isRelogin limiting that to one retry.
 * Back presses close the drawer first, then step back through web history, then need a second
 * press within two seconds to exit.
 */
package com.dravevel.resource.resource.investigation.newjava;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.dravevel.baselib.utils.SPUtils;
import com.dravevel.baselib.version.VersionCheck;
import com.dravevel.baselib.version.service.UpdateService;
import com.dravevel.resource.resource.investigation.R;
import com.dravevel.resource.resource.investigation.base.BaseActivityApp;
import com.dravevel.resource.resource.investigation.bean.BottomBean;
import com.dravevel.resource.resource.investigation.bean.SubMenu2;
import com.dravevel.resource.resource.investigation.bean.TokenBean;
import com.dravevel.resource.resource.investigation.newutils.SelectLinearLayout;
import com.dravevel.resource.resource.investigation.utils.MUtils;
import com.dravevel.resource.resource.investigation.web.MTitleBar;
import com.google.gson.Gson;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.nineoldandroids.view.ViewHelper;

import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class MainActivity extends BaseActivityApp {

    static final int VIEWPAGER_OFF_SCREEN_PAGE_LIMIT = 6;

    private SectionsPagerAdapter mSectionsPagerAdapter;
    private ViewPager mViewPager;

    private DrawerLayout mDrawerLayout;
    /**
     * Created while the activity is constructed on the main thread, so runnables the network
     * threads post here run on the UI thread.
     */
    Handler mHandler = new Handler();

    private MTitleBar titleBar;
    SelectLinearLayout selectLinearLayout;
    /**
     * onCreate fills each of these four lists with five empty strings, one per bottom tab.
     */
    List<String> bottomImg_no = new ArrayList<>();
    List<String> bottomImg_yes = new ArrayList<>();
    List<String> bottomText_name = new ArrayList<>();
    List<String> bottom_link = new ArrayList<>();
    /**
     * Pages in tab order. onBackPressed, loadOther and loadOther2 index into this list, so its
     * order must match both the adapter and the tabs in dealBottom.
     */
    List<Fragment> list = new ArrayList<>();

    /**
     * Download URL reported by the version check. It is read when the update permission result
     * arrives and is still empty if the check has not called back yet.
     */
    String downurl = "";
    Handler handler = new Handler();
    /**
     * Uses reflection to replace ViewPager's private mScroller field with a FixedSpeedScroller, so
     * page-change animations run through that scroller. If the field is missing or cannot be set,
     * the exception is swallowed and the default scroller stays. It must run after mViewPager is
     * assigned.
     */
    private void setViewPagerScrollSpeed() {
        try {
            Field mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            FixedSpeedScroller scroller = new FixedSpeedScroller(mViewPager.getContext());
            mScroller.set(mViewPager, scroller);
        } catch (NoSuchFieldException e) {
        } catch (IllegalArgumentException e) {
        } catch (IllegalAccessException e) {
        }
    }
    boolean isInitData=false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main21);

        titleBar = findViewById(R.id.web_ll_title);

        // API 19–20 only gets a translucent status bar. API 21 and up clears translucency, lays
        // content out under the status bar and paints that bar transparent. Below API 19 nothing
        // changes.
        if (hasKitKat() && !hasLollipop()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else if (hasLollipop()) {
            Window w = getWindow(); // in Activity's onCreate() for instance
            w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            w.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            w.setStatusBarColor(android.graphics.Color.TRANSPARENT);
        }
        titleBar.setVisibility(View.GONE);
        mDrawerLayout = findViewById(R.id.drawerlayout_m);
        mDrawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(@NonNull View drawerView) {

            }

            @Override
            public void onDrawerClosed(@NonNull View drawerView) {

            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });

        if (list != null)
            list.clear();
        else
            list = new ArrayList<>();

        selectLinearLayout = findViewById(R.id.sl_linerlayout);
        // Above API 22 five pages are added, one per tab; on API 22 and below only three are
        // added. The fourth URL captures the token stored at this moment, so a later token refresh
        // does not update that page.
        if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            list.add(WebFragment3.newInstance("https://site.example/#/activity?noSearch=true&classifyId=4006"));
            list.add(WebFragment3.newInstance("http://widget.example/manage/mobile/project.html?pid=978164288231440384&sid=1332510729433120768&pageId=1332510871812964352"));
            list.add(WebFragment3.newInstance("http://mgmt.example/app/#/home-travel-change"));
            list.add(WebFragment3.newInstance("https://site.example/#/index?tfwl=vendor&region=510000&appToken=" + SPUtils.getInstance().getString("token")));
            list.add(WebFragment3.newInstance("http://mgmt.example/app/#/clutrueTrendDetail-change?rangeType=access&resourceType=scenery&index=0"));

        } else {
            list.add(WebFragment3.newInstance("http://mgmt.example/app/#/toBbeIssued"));
            list.add(WebFragment3.newInstance("http://widget.example/manage/mobile/project.html?pid=978164288231440384&sid=1332510729433120768&pageId=1332510871812964352"));
            list.add(WebFragment3.newInstance("http://mgmt.example/app/#/home-travel"));
        }



        // The adapter is given the page list before it is attached to the pager.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        mSectionsPagerAdapter.init(list);
        mViewPager = findViewById(R.id.flContainer);
        setViewPagerScrollSpeed();
        mViewPager.setAdapter(mSectionsPagerAdapter);
        // A limit of 4 on each side covers every page when there are at most five, so no page is
        // destroyed when the user swipes away from it.
        mViewPager.setOffscreenPageLimit(4);
        // Opens on index 2, the third tab in dealBottom's order. On the three-page branch this is
        // the last page.
        mViewPager.setCurrentItem(2);

        bottomImg_no.add("");
        bottomImg_no.add("");
        bottomImg_no.add("");
        bottomImg_no.add("");
        bottomImg_no.add("");

        bottomImg_yes.add("");
        bottomImg_yes.add("");
        bottomImg_yes.add("");
        bottomImg_yes.add("");
        bottomImg_yes.add("");

        bottomText_name.add("");
        bottomText_name.add("");
        bottomText_name.add("");
        bottomText_name.add("");
        bottomText_name.add("");

        bottom_link.add("");
        bottom_link.add("");
        bottom_link.add("");
        bottom_link.add("");
        bottom_link.add("");

        Gson gson = new Gson();
        // Builds the tab bar from the cached JSON right away, before the network fetch below can
        // finish.
        BottomBean bottomBean = gson.fromJson(SPUtils.getInstance().getString("bottomData"), BottomBean.class);
        dealBottom(bottomBean);
        // execute() blocks, so the fetch runs on its own thread. Its exceptions are only printed.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    getBottomImgList();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();


        // gotoSplash runs unless the launching intent carries a nonzero int extra named isloginin.
        // An intent with no extras counts as zero.
        if (getIntent().getExtras() != null) {
            if (getIntent().getExtras().getInt("isloginin", 0) == 0) {
                gotoSplash();
            }
        } else {
            gotoSplash();
        }

        // The callback stores the download URL that onRequestPermissionsResult later hands to
        // UpdateService.
        VersionCheck.INSTANCE.checkUpdate(this, "http://updates.example/appserives/Services.aspx", "YOUR_APP_ID", new VersionCheck.onDownUrlGet() {
            @Override
            public void onGet(String s) {
                downurl = s;
            }
        });
         // The request is made only when both permissions are missing. If either one is already
         // granted, nothing is requested.
         if (ContextCompat.checkSelfPermission(this, WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                 &&ContextCompat.checkSelfPermission(this, ACCESS_FINE_LOCATION)!= PackageManager.PERMISSION_GRANTED) {
             ActivityCompat.requestPermissions(this, new String[]{WRITE_EXTERNAL_STORAGE,ACCESS_FINE_LOCATION,}, 2003);
         }
    }

    public void openDraw(){
    }
    /**
     * Above API 22 this calls onVisible on the page at index 1; on older devices it does nothing.
     * The cast holds because onCreate adds only WebFragment3 pages.
     */
    public void loadOther(){
        if (android.os.Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1){
        }else {
            WebFragment3 fragment=(WebFragment3) list.get(1);
            fragment.onVisible();
        }
    }
    /**
     * Same as loadOther, but for the page at index 0.
     */
    public void loadOther2(){
        if (android.os.Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1){

        }else {
            WebFragment3 fragment=(WebFragment3) list.get(0);
            fragment.onVisible();
        }
    }
    /**
     * Wires the drawer_layout drawer, which is separate from the drawerlayout_m drawer used in
     * onCreate and onBackPressed. The first child slides right by drawer width × slideOffset; for
     * example, a 300px drawer half open moves the content 150px.
     */
    public void initView() {

        final DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);

        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, null, 0, 0);
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();
        drawerLayout.setScrimColor(getResources().getColor(R.color.divider_e2));
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                // Shift the content along with the opening drawer
                View content = drawerLayout.getChildAt(0);
                ViewHelper.setTranslationX(content, drawerView.getMeasuredWidth() * slideOffset);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
            }

            @Override
            public void onDrawerClosed(View drawerView) {

            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        // Every result is passed to each attached fragment first, so pages can handle their own
        // requests before the activity looks for a scan result.
        if (getSupportFragmentManager().getFragments()!=null&&getSupportFragmentManager().getFragments().size()>0){
            for(Fragment f :getSupportFragmentManager().getFragments()){
                f.onActivityResult(requestCode, resultCode, data);
            }
        }


        // Request 5210 with result 5211 is passed over here. Every other result is checked for a
        // ZXing scan.
        if (requestCode == 5210 && resultCode == 5211) {

        } else {
            if (requestCode == IntentIntegrator.REQUEST_CODE) {
                String scanContent = "";
                // A cancelled or empty scan leaves scanContent as "", which makes the check below
                // return early.
                if (resultCode == RESULT_OK) {
                    IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
                    if (scanResult != null && scanResult.getContents() != null) {
                        scanContent = scanResult.getContents();
                    }
                }
                if (scanContent == null || scanContent.equals("")) {
                    return;
                } else {

                    // Copied into an effectively final local so the Runnable can capture it.
                    // scanLogin does blocking I/O, so it runs on a new thread.
                    String finalScanContent = scanContent;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                scanLogin(finalScanContent);
                            } catch (Exception e) {

                            }
                        }
                    }).start();
                }
            }

        }
    }

    /**
     * Blocking GET of the footer menu, authorized with the stored token, so it must be called off
     * the main thread. On code 0 the new data is applied on the main thread. The tab bar is
     * redrawn only when no bottomData was cached; otherwise the cache is just replaced for the
     * next launch. Any other code calls relogin(0, ""), which refreshes the token without retrying
     * a scan.
     */
    public void getBottomImgList() throws Exception {
        OkHttpClient client = new OkHttpClient();

        okhttp3.Request request = new Request.Builder()
                .url("http://mgmt.example/rest/workbench/footmenus?siteId=1").addHeader("Accept-Language", "zh-cn,zh;q=0.9").addHeader("Authorization", "Bearer " + SPUtils.getInstance().getString("token")).get()
                .build();


        Response response = client.newCall(request).execute();
        //str为返回的数据
        String str = response.body().string();
        System.out.println(str);
        if (!TextUtils.isEmpty(str)) {
            Gson gson = new Gson();
            try {
                JSONObject jsonObject = new JSONObject(str);
                int code = jsonObject.getInt("code");

                if (code == 0) {

                    String data = jsonObject.getString("data");
                    BottomBean bottomBean = gson.fromJson(data, BottomBean.class);

                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (MUtils.isEmpty(SPUtils.getInstance().getString("bottomData"))) {
                                SPUtils.getInstance().put("bottomData", data);
                                dealBottom(bottomBean);
                            } else {
                                SPUtils.getInstance().put("bottomData", data);
                            }

                        }
                    });
                } else {
                    relogin(0, "");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends the scanned QR content as an encoded query parameter with an empty JSON body,
     * authorized by the stored token. Code 0 shows a toast on the main thread. Any other code
     * calls relogin(1, token), which gets a fresh token and retries this scan at most once.
     */
    public void scanLogin(String token) throws Exception {
        OkHttpClient client = new OkHttpClient();
        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
        RequestBody body = RequestBody.create(mediaType, "");
        okhttp3.Request request = new Request.Builder()
                .url("http://mgmt.example/rest/authQR?token=" + URLEncoder.encode(token, "UTF-8")).addHeader("Accept-Language", "zh-cn,zh;q=0.9").addHeader("Authorization", "Bearer " + SPUtils.getInstance().getString("token")).post(body)
                .build();

        Response response = client.newCall(request).execute();
        //str为返回的数据
        String str = response.body().string();
        System.out.println(str);
        if (!TextUtils.isEmpty(str)) {
            try {
                JSONObject jsonObject = new JSONObject(str);
                int code = jsonObject.getInt("code");

                if (code == 0) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(MainActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    relogin(1, token);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Limits retries. relogin(1) sets this flag and calls scanLogin; if that scan fails again, its
     * nested relogin sees the flag and skips the scan. The finally block clears the flag even when
     * the retry throws.
     */
    boolean isRelogin = false;

    /**
     * Authenticates with the stored account and saves the returned token data, access token,
     * expiry and refresh token. Then, if needScan is nonzero, it retries scanLogin. A nonzero
     * code, an empty body or a parse error leaves the stored values as they were, and the error is
     * printed.
     */
    public void relogin(int needScan, String token) throws Exception {
        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
        RequestBody body = RequestBody.create(mediaType, "");

        OkHttpClient client = new OkHttpClient();

        okhttp3.Request request = new Request.Builder()
                .url("http://mgmt.example/rest/authenticateByCode" + "?" + "account=" + SPUtils.getInstance().getString("account") + "&verCode=YOUR_VER_CODE").addHeader("Accept-Language", "zh-cn,zh;q=0.9").post(body)
                .build();

        Response response = client.newCall(request).execute();
        //str为返回的数据
        String str = response.body().string();
        if (!TextUtils.isEmpty(str)) {

            Gson gson = new Gson();
            try {
                JSONObject jsonObject = new JSONObject(str);
                int code = jsonObject.getInt("code");
                if (code == 0) {

                    String data = jsonObject.getString("data");


                    TokenBean tokenBean = gson.fromJson(data, TokenBean.class);
                    // The token must be stored before the retried scanLogin runs, because
                    // scanLogin reads it for its Authorization header.
                    SPUtils.getInstance().put("tokenData", data);
                    SPUtils.getInstance().put("token", tokenBean.getAccessToken().getToken());
                    SPUtils.getInstance().put("expireTime", tokenBean.getAccessToken().getExp());
                    SPUtils.getInstance().put("refreshToken", tokenBean.getRefreshToken().getToken());
                    if (needScan != 0 && !isRelogin) {
                        isRelogin = true;
                        try {
                            scanLogin(token);
                        } finally {
                            isRelogin = false;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds five fixed tabs, each with selected and normal icons and a label, in the same order
     * as the pager, so tapping tab i calls setCurrentItem(i). The bar is shown only when the
     * stored region ends in 0000.
     */
    public void dealBottom(BottomBean bottomBean) {
        List<SubMenu2> subMenu2s = new ArrayList<>();
        subMenu2s.add(new SubMenu2(R.mipmap.tab_bw_selected, R.mipmap.tab_bw_normal, "直播"));
        subMenu2s.add(new SubMenu2(R.mipmap.tab_cy_selected, R.mipmap.tab_cy_normal, "要闻"));
        subMenu2s.add(new SubMenu2(R.mipmap.tab_logo_selected, R.mipmap.tab_logo_normal, "主页"));
        subMenu2s.add(new SubMenu2(R.mipmap.tab_gzt_selected, R.mipmap.tab_gzt_normal, "公众端"));
        subMenu2s.add(new SubMenu2(R.mipmap.tab_tz_selected, R.mipmap.tab_tz_normal, "监控"));
        selectLinearLayout.addMenus2(subMenu2s);

        selectLinearLayout.setOnPageSelect(new SelectLinearLayout.OnPageSelect() {
            @Override
            public void onPageSelect(int which) {
                mViewPager.setCurrentItem(which);
            }
        });
        // For example, a region of 120000 keeps the bar visible, while 120100 hides it and pads
        // the pager instead.
        if (!SPUtils.getInstance().getString("region").endsWith("0000")) {
            // setPadding takes pixels, so the 40 is not scaled for screen density.
            mViewPager.setPadding(0, 0, 0, 40);
            selectLinearLayout.setVisibility(View.GONE);
        } else {
            selectLinearLayout.setVisibility(View.VISIBLE);
        }
    }

    public void gotoSplash(){

    }

    public static boolean hasKitKat() {
        return android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public static boolean hasLollipop() {
        return android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }


    /**
     * Time of the last back press that showed the exit toast. It starts at 0, so the first press
     * always shows the toast.
     */
    long time = 0;

    /**
     * Order of steps: close the left drawer if it is open. Otherwise, on pages 0–3, ask the
     * WebFragment3 to go back and stop here if myFragmentGoBack returns false. Page 4 skips that
     * step. Any exception from the lookup is printed and falls through to the exit check.
     */
    @Override
    public void onBackPressed() {
        if (mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
            mDrawerLayout.closeDrawer(Gravity.LEFT);
        } else {
            if (mViewPager != null) {

            int pos =    mViewPager.getCurrentItem();

                try {
                    if (pos==0||pos==1||pos==2||pos==3) {
                    if (list != null && list.size() >= mViewPager.getCurrentItem() && list.get(mViewPager.getCurrentItem()) instanceof WebFragment3) {
                        WebFragment3 fragment = (WebFragment3) list.get(mViewPager.getCurrentItem());
                        if (!fragment.myFragmentGoBack()) {
                            return;
                        }
                    } else if (list != null && list.size() >= mViewPager.getCurrentItem() && list.get(mViewPager.getCurrentItem()) instanceof WebFragment3) {
                        WebFragment3 fragment = (WebFragment3) list.get(mViewPager.getCurrentItem());
                        if (!fragment.myFragmentGoBack()) {
                            return;
                        }

                    }
                   }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Exiting needs two presses less than 2000 ms apart. Presses at 5000 and 6500 ms
                // exit; presses at 5000 and 7200 ms only show the toast again.
                if (System.currentTimeMillis() - time >= 2000) {
                    time = System.currentTimeMillis();
                    Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
                } else {
                    super.onBackPressed();
                }
            } else {
                super.onBackPressed();
            }



        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Added to ActivityUtils on every start and removed only in onDestroy.
        ActivityUtils.addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityUtils.removeActivity(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // If the update permission was granted, UpdateService starts with the app name and the
            // downurl saved from the version check. The 2003 request made in onCreate falls to
            // default and is not handled.
            case VersionCheck.REQUEST_UPDATE:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(this, UpdateService.class);
                    intent.putExtra("app_name", getResources().getString(R.string.app_name));
                    intent.putExtra("updatepath", downurl);
                    startService(intent);
                } else {
                    // Permission Denied
                    Toast.makeText(this, "请到应用设置里面打开授权", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

}
