/*
 * Runs a main screen that pages between five fragments in a ViewPager and drives a five-slot
 * bottom bar. The bar's icons, labels and links come from a menu response, first from the copy
 * cached in SPUtils and then from a background fetch. onCreate builds the pages and the bar, then
 * starts the splash screen, the version check and a permission request. Network work (menu fetch,
 * QR-code login, token renewal) runs on plain threads with blocking OkHttp calls and hands UI
 * updates back through mHandler. When a call returns a non-zero code, relogin renews the stored
 * token and retries that call, guarded by isRelogin.
 */
package com.dravevel.resource.resource.investigation.newjava;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.dravevel.baselib.utils.SPUtils;
import com.dravevel.baselib.version.VersionCheck;
import com.dravevel.baselib.version.service.UpdateService;
import com.dravevel.resource.resource.investigation.R;
import com.dravevel.resource.resource.investigation.bean.BottomBean;
import com.dravevel.resource.resource.investigation.bean.SubMenu;
import com.dravevel.resource.resource.investigation.bean.TokenBean;
import com.dravevel.resource.resource.investigation.ui.SplashBannerActivity;
import com.dravevel.resource.resource.investigation.utils.MUtils;
import com.dravevel.resource.resource.investigation.web.MTitleBar;
import com.google.gson.Gson;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.nineoldandroids.view.ViewHelper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Implements OnClickListener so the five bottom-bar layouts share one handler, onClick, which maps
 * each layout to the page at the same position.
 */
public class MainActivity2 extends AppCompatActivity implements View.OnClickListener {
    private DrawerLayout mDrawerLayout;
    private ViewPager mViewPager;
    private SectionsPagerAdapter mSectionsPagerAdapter;
    static final int VIEWPAGER_OFF_SCREEN_PAGE_LIMIT = 6;
    /**
     * Created when the activity is constructed on the main thread, so Runnables posted here run on
     * the UI thread; background threads use it to touch views.
     */
    Handler mHandler = new Handler();
    private MTitleBar titleBar;

    /**
     * 改变Viewpager切换时长
     */
    private void setViewPagerScrollSpeed() {
        // Replaces ViewPager's private mScroller field through reflection with a
        // FixedSpeedScroller, so mViewPager must already be assigned. If the field is missing or
        // inaccessible, the exception is swallowed and the pager keeps its own scroller.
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

    /**
     * Parallel lists indexed by tab position 0 to 4: the views in bottomImg and bottomText, and
     * for each tab the unselected icon URL, the selected icon URL, the label and the link.
     * onCreate seeds each string list with five placeholders so dealBottom can write by index.
     */
    List<ImageView> bottomImg = new ArrayList<>();
    List<TextView> bottomText = new ArrayList<>();
    List<String> bottomImg_no = new ArrayList<>();
    List<String> bottomImg_yes = new ArrayList<>();
    List<String> bottomText_name = new ArrayList<>();
    List<String> bottom_link = new ArrayList<>();

    /**
     * Order matters here: the page list and adapter are ready before setAdapter, and the bar lists
     * are seeded before dealBottom writes into them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main11);
        titleBar = findViewById(R.id.web_ll_title);
        // On KitKat only, the status bar is made translucent. On Lollipop and later, the content
        // is laid out behind the status bar and the bar is painted transparent; setStatusBarColor
        // takes effect only with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set and the translucent flags
        // cleared.
        if (hasKitKat() && !hasLollipop()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else if (hasLollipop()) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
        titleBar.setVisibility(View.GONE);
        mDrawerLayout = findViewById(R.id.drawerlayout_m);
        mDrawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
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
        // Reuses the list if it exists. The order of fragments added below fixes the page indexes
        // that onClick, loadOther and onBackPressed rely on: 0 to 2 are web pages, 3 is the live
        // video page, 4 is another web page.
        if (list != null) {
            list.clear();
        } else {
            list = new ArrayList<>();
        }
        if (android.os.Build.MODEL.equals("m2 note")) {
            list.add(WebFragment3.newInstance("http://project.example/tfwl-app/#/toBbeIssued"));
            list.add(WebFragment3.newInstance("http://project.example/tfwl-app/#/alreadyIssued"));
            list.add(WebFragment3.newInstance("http://project.example/tfwl-app/#/home-travel"));
        } else {
            list.add(WebFragment3.newInstance("http://project.example/tfwl-app/#/toBbeIssued"));
            list.add(WebFragment3.newInstance("http://project.example/tfwl-app/#/alreadyIssued"));
            list.add(WebFragment3.newInstance("http://project.example/tfwl-app/#/home-travel"));
        }
        list.add(LiveVideoFragment.newInstance());
        list.add(WebFragment3.newInstance(""));
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        // The adapter receives its pages before it is attached to the pager.
        mSectionsPagerAdapter.init(list);
        // Set up the ViewPager with the sections adapter.
        mViewPager = findViewById(R.id.flContainer);
        // Must run after mViewPager is found, because it reads the pager's context.
        setViewPagerScrollSpeed();
        mViewPager.setAdapter(mSectionsPagerAdapter);
        // With five pages, a limit of 4 on each side of any page keeps every page retained once
        // created, so switching tabs does not rebuild them.
        mViewPager.setOffscreenPageLimit(4);
        // Starts on page 2, matching the tab that dealBottom first highlights through
        // changeBottom(2).
        mViewPager.setCurrentItem(2);
        layout01 = findViewById(com.dravevel.resource.resource.investigation.soft.R.id.layou_01);
        layout02 = findViewById(com.dravevel.resource.resource.investigation.soft.R.id.layou_02);
        layout03 = findViewById(com.dravevel.resource.resource.investigation.soft.R.id.layou_03);
        layout04 = findViewById(com.dravevel.resource.resource.investigation.soft.R.id.layou_04);
        layout05 = findViewById(com.dravevel.resource.resource.investigation.soft.R.id.layou_05);
        img01 = findViewById(com.dravevel.resource.resource.investigation.soft.R.id.iv_bt_01);
        img02 = findViewById(com.dravevel.resource.resource.investigation.soft.R.id.iv_bt_02);
        img03 = findViewById(com.dravevel.resource.resource.investigation.soft.R.id.iv_bt_03);
        img04 = findViewById(com.dravevel.resource.resource.investigation.soft.R.id.iv_bt_04);
        img05 = findViewById(com.dravevel.resource.resource.investigation.soft.R.id.iv_bt_05);
        tv01 = findViewById(com.dravevel.resource.resource.investigation.soft.R.id.tv_bt_01);
        tv02 = findViewById(com.dravevel.resource.resource.investigation.soft.R.id.tv_bt_02);
        tv03 = findViewById(com.dravevel.resource.resource.investigation.soft.R.id.tv_bt_03);
        tv04 = findViewById(com.dravevel.resource.resource.investigation.soft.R.id.tv_bt_04);
        tv05 = findViewById(com.dravevel.resource.resource.investigation.soft.R.id.tv_bt_05);
        bottomImg.add(img01);
        bottomImg.add(img02);
        bottomImg.add(img03);
        bottomImg.add(img04);
        bottomImg.add(img05);
        bottomText.add(tv01);
        bottomText.add(tv02);
        bottomText.add(tv03);
        bottomText.add(tv04);
        bottomText.add(tv05);
        // Five placeholder entries per string list. ArrayList.set throws unless the index is
        // already below the size, so these entries make indexes 0 to 4 writable for dealBottom.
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
        layout01.setOnClickListener(this);
        layout02.setOnClickListener(this);
        layout03.setOnClickListener(this);
        layout04.setOnClickListener(this);
        layout05.setOnClickListener(this);
        // Shows the cached menu at once, before the network fetch below returns.
        if (!MUtils.isEmpty(SPUtils.getInstance().getString("bottomData"))) {
            dealBottom(new Gson().fromJson(SPUtils.getInstance().getString("bottomData"), BottomBean.class));
        }
        // getBottomImgList blocks on its HTTP call, so it runs off the main thread; Android
        // rejects network access on the main thread.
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
        // The splash starts unless the launching intent carries a non-zero isloginin extra. No
        // extras, or a missing key read as 0, both lead to the splash.
        if (getIntent().getExtras() != null) {
            if (getIntent().getExtras().getInt("isloginin", 0) == 0) {
                gotoSplash();
            }
        } else {
            gotoSplash();
        }
        // The callback stores the download URL that onRequestPermissionsResult later passes to
        // UpdateService.
        VersionCheck.INSTANCE.checkUpdate(this, "http://app.example/appserives/Services.aspx", "YOUR_APP_ID", new VersionCheck.onDownUrlGet() {
            @Override
            public void onGet(String url) {
                downurl = url;
            }
        });
        // The request is made only when both permissions are still denied; if either one is
        // already granted, nothing is asked.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION},
                    2003);
        }
    }

    /**
     * Calls onVisible on the first two pages, relying on onCreate having put WebFragment3
     * instances at positions 0 and 1. Returns early for the one device model checked here.
     */
    public void loadOther() {
        if (android.os.Build.MODEL.equals("m2 note")) {
            return;
        }
        ((WebFragment3) list.get(0)).onVisible();
        ((WebFragment3) list.get(1)).onVisible();
    }

    /**
     * Sets up a second drawer, separate from mDrawerLayout, with a toggle and a listener that
     * slides the main content.
     */
    public void initView() {
        final DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);//抽屉
        ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, null, 0, 0);
        drawerLayout.addDrawerListener(actionBarDrawerToggle);
        actionBarDrawerToggle.syncState();//初始化状态
        drawerLayout.setScrimColor(getResources().getColor(R.color.divider_e2));
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            // Moves the drawer layout's first child by the drawer width times the slide fraction;
            // for example, a 300 px drawer at offset 0.5 shifts the content 150 px.
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                // Shift the main content along with the opening drawer
                ViewHelper.setTranslationX(drawerLayout.getChildAt(0), drawerView.getMeasuredWidth() * slideOffset);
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

    /**
     * Starts SplashBannerActivity without finishing this activity.
     */
    public void gotoSplash() {
        Intent intent = new Intent(MainActivity2.this, SplashBannerActivity.class);
        startActivity(intent);
    }

    /**
     * Request code 5210 is ignored. For the zxing scan request, text is taken only from a
     * RESULT_OK result with non-null contents. Only non-empty text starts scanLogin, on a new
     * thread because that call blocks.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 5210:
                break;
            default: {
                if (requestCode == IntentIntegrator.REQUEST_CODE) {
                    String scanContent = "";
                    if (resultCode == RESULT_OK) {
                        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
                        if (result != null) {
                            if (result.getContents() != null) {
                                scanContent = result.getContents();
                            }
                        }
                    }

                    if (scanContent != null && !scanContent.equals("")) {
                        final String finalScanContent = scanContent;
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
            break;
        }
    }

    private LinearLayout layout01;
    private LinearLayout layout02;
    private LinearLayout layout03;
    private LinearLayout layout04;
    private LinearLayout layout05;
    private ImageView img01;
    private ImageView img02;
    private ImageView img03;
    private ImageView img04;
    private ImageView img05;

    private TextView tv01;
    private TextView tv02;
    private TextView tv03;
    private TextView tv04;
    private TextView tv05;
    /**
     * Pages handed to the adapter; their order is the page order used by onClick, loadOther and
     * onBackPressed.
     */
    List<Fragment> list = new ArrayList<>();

    /**
     * Each bottom layout highlights its tab and switches to the page at the same position; for
     * example, layou_04 selects index 3, the live video page. Other ids are ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.dravevel.resource.resource.investigation.soft.R.id.layou_01:
                changeBottom(0);
                mViewPager.setCurrentItem(0);
                break;
            case com.dravevel.resource.resource.investigation.soft.R.id.layou_02:
                changeBottom(1);
                mViewPager.setCurrentItem(1);
                break;
            case com.dravevel.resource.resource.investigation.soft.R.id.layou_03:
                changeBottom(2);
                mViewPager.setCurrentItem(2);
                break;
            case com.dravevel.resource.resource.investigation.soft.R.id.layou_04:
                changeBottom(3);
                mViewPager.setCurrentItem(3);
                break;
            case com.dravevel.resource.resource.investigation.soft.R.id.layou_05:
                changeBottom(4);
                mViewPager.setCurrentItem(4);
                break;
        }
    }

    /**
     * Fetches the bottom menu using the stored bearer token. On code 0, the raw data string is
     * cached under bottomData, which onCreate reads on the next launch, and the parsed menu is
     * applied on the UI thread through mHandler. Any other code goes to relogin with type 0, which
     * renews the token and calls this method again.
     */
    public void getBottomImgList() throws Exception {
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url("http://api.example/rest/workbench/footmenus?siteId=1").addHeader("Accept-Language","zh-cn,zh;q=0.9")
                .addHeader("Authorization", "Bearer " + SPUtils.getInstance().getString("token"))
                .get()
                .build();
        Response response = client.newCall(request).execute();
        // string() reads the whole body into memory; an empty body skips parsing altogether.
        String re = response.body().string();
        System.out.println(re);
        if (!TextUtils.isEmpty(re)) {
            Gson gson = new Gson();
            final BottomBean result;
            try {
                JSONObject object = new JSONObject(re);
                // getInt throws if code is absent; the catch then leaves the bar as it was.
                if (object.getInt("code") == 0) {
                    final String data = object.getString("data");
                    SPUtils.getInstance().put("bottomData", data);
                    result = gson.fromJson(data, BottomBean.class);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            dealBottom(result);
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
     * Posts an empty JSON body, passing the scanned text as the token query parameter along with
     * the stored bearer token. Code 0 shows a short toast on the UI thread. Any other code sends
     * the same uuid to relogin with type 1, which renews the token and calls this method again.
     */
    public void scanLogin(String uuid) throws Exception {
        OkHttpClient client = new OkHttpClient();
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), "");
        Request request = new Request.Builder()
                .url("http://api.example/rest/authQR?token=" + uuid).addHeader("Accept-Language","zh-cn,zh;q=0.9")
                .addHeader("Authorization", "Bearer " + SPUtils.getInstance().getString("token"))
                .post(body)
                .build();
        Response response = client.newCall(request).execute();
        String re = response.body().string();
        System.out.println(re);
        if (!TextUtils.isEmpty(re)) {
            try {
                JSONObject object = new JSONObject(re);
                if (object.getInt("code") == 0) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(MainActivity2.this, "登录成功", Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    relogin(1, uuid);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Set while relogin runs its retry. A failed retry calls relogin again, which renews the token
     * but does not retry a second time.
     */
    boolean isRelogin = false;

    /**
     * Fetches a new token, then retries the bottom menu request (type 0) or the QR login (otherwise) once.
     */
    public void relogin(final int type, final String uuid) throws Exception {
        // Authenticates with the stored account. On code 0 it saves the token data, the access
        // token, its expiry and the refresh token to SPUtils, so the retry sends the new
        // Authorization header. A non-zero code or an empty body ends here with no retry.
        OkHttpClient client = new OkHttpClient();
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), "");
        Request request = new Request.Builder()
                .url("http://api.example/rest/authenticateByCode?account=" + SPUtils.getInstance().getString("account") + "&verCode=YOUR_VERIFICATION_CODE").addHeader("Accept-Language","zh-cn,zh;q=0.9")
                .post(body)
                .build();
        Response response = client.newCall(request).execute();
        String re = response.body().string();
        if (!TextUtils.isEmpty(re)) {
            Gson gson = new Gson();
            try {
                JSONObject object = new JSONObject(re);
                if (object.getInt("code") == 0) {
                    String data = object.getString("data");
                    TokenBean loginBean = gson.fromJson(data, TokenBean.class);
                    SPUtils.getInstance().put("tokenData", data);
                    SPUtils.getInstance().put("token", loginBean.getAccessToken().getToken());
                    SPUtils.getInstance().put("expireTime", loginBean.getAccessToken().getExp());
                    SPUtils.getInstance().put("refreshToken", loginBean.getRefreshToken().getToken());
                    // Trace: getBottomImgList fails, so relogin(0) sets the flag and calls
                    // getBottomImgList. If that fails again, its nested relogin renews the token,
                    // sees the flag and returns. The finally clears the flag even if the retry
                    // throws, so a later, separate failure can retry again.
                    if (!isRelogin) {
                        isRelogin = true;
                        try {
                            if (type == 0) {
                                getBottomImgList();
                            } else {
                                scanLogin(uuid);
                            }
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
     * Writes each sub-menu into slot sort - 1, so sort must be 1 to 5; for example, sort 3 fills
     * index 2, the middle tab, and any other value makes set throw. A later entry with the same
     * sort overwrites an earlier one. Null or empty sub-menus leave the lists unchanged.
     */
    public void dealBottom(BottomBean result) {
        if (result.getSubMenus() != null && result.getSubMenus().size() > 0) {
            for (SubMenu menu : result.getSubMenus()) {
                bottomImg_yes.set(menu.getSort() - 1, menu.getIcon());
                bottomImg_no.set(menu.getSort() - 1, menu.getIcon2());
                bottomText_name.set(menu.getSort() - 1, menu.getName());
                bottom_link.set(menu.getSort() - 1, menu.getLink());
            }
        }
        // Only the first call redraws the bar, highlighting tab 2 to match the pager's start page.
        // Later calls, such as the network result after the cached one, only update the lists, and
        // the next changeBottom call shows them.
        if (!isInitData) {
            isInitData = true;
            changeBottom(2);
        }
    }

    /**
     * Highlights tab select and resets the others. Each slot gets its selected or unselected icon
     * URL, its label, and either the selected or the gray text color. A select outside 0 to 4
     * leaves every tab unselected.
     */
    public void changeBottom(int select) {
        for (int i = 0; i < bottomImg.size(); i++) {
            if (i == select) {
                final int temp = i;
                // submit() loads the image without a target view. onResourceReady posts the
                // drawable to the slot's ImageView through mHandler, and returning false lets
                // Glide finish its normal handling. A failed load leaves the previous icon in
                // place.
                Glide.with(this).load(bottomImg_yes.get(i))
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target,
                                                        boolean isFirstResource) {
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                                                           DataSource dataSource, boolean isFirstResource) {
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        bottomImg.get(temp).setImageDrawable(resource);
                                    }
                                });
                                return false;
                            }
                        }).submit();
                // The label and color are set at once, while the icon arrives later.
                bottomText.get(i).setText(bottomText_name.get(i));
                bottomText.get(i).setTextColor(getResources().getColor(R.color.main_selected));
            } else {
                final int temp = i;
                Glide.with(this).load(bottomImg_no.get(i))
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target,
                                                        boolean isFirstResource) {
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                                                           DataSource dataSource, boolean isFirstResource) {
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        bottomImg.get(temp).setImageDrawable(resource);
                                    }
                                });
                                return false;
                            }
                        }).submit();
                bottomText.get(i).setText(bottomText_name.get(i));
                bottomText.get(i).setTextColor(getResources().getColor(R.color.text_gray));
            }
        }
    }

    /**
     * Guards dealBottom so the initial highlight happens once per activity instance.
     */
    boolean isInitData = false;

    /**
     * Used by onCreate to choose the status bar treatment: KitKat means API 19 and up, Lollipop
     * means API 21 and up.
     */
    public static boolean hasKitKat() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public static boolean hasLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * Time in milliseconds of the last back press that showed the exit prompt; 0 means there has
     * been none yet.
     */
    long time = 0;

    /**
     * Back closes the left drawer first. Otherwise web pages 0 to 2 get a chance to go back inside
     * the page, and only then does the double-press rule apply. Pages 3 and 4 go straight to that
     * rule.
     */
    @Override
    public void onBackPressed() {
        if (mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
            mDrawerLayout.closeDrawer(Gravity.LEFT);
        } else {
            if (mViewPager != null) {
                switch (mViewPager.getCurrentItem()) {
                    case 0:
                    case 1:
                    case 2:
                        try {
                            if (list != null && list.size() >= mViewPager.getCurrentItem()) {
                                if (list.get(mViewPager.getCurrentItem()) instanceof WebFragment3) {
                                    // A false return from myFragmentGoBack ends this back press
                                    // here; a true return lets it fall through to the exit check.
                                    if (!((WebFragment3) list.get(mViewPager.getCurrentItem())).myFragmentGoBack()) {
                                        return;
                                    }
                                } else if (list.get(mViewPager.getCurrentItem()) instanceof WebFragment3) {
                                    if (!((WebFragment3) list.get(mViewPager.getCurrentItem())).myFragmentGoBack()) {
                                        return;
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                }
                // Exits only when the previous prompt was less than 2000 ms ago. A press at 10000
                // ms records the time and shows a toast, a press at 11500 ms exits, and a press at
                // 12500 ms would prompt again.
                if (System.currentTimeMillis() - time < 2000) {
                    super.onBackPressed();
                } else {
                    time = System.currentTimeMillis();
                    Toast.makeText(MainActivity2.this, "再按一次退出", Toast.LENGTH_SHORT).show();
                }
            } else {
                // Without a pager, the press goes straight to the default handling.
                super.onBackPressed();
            }
        }
    }

    public void openDraw() {
    }

    /**
     * Registers with ActivityUtils on each start; onDestroy removes the registration.
     */
    @Override
    protected void onStart() {
        super.onStart();
        ActivityUtils.addActivity(MainActivity2.this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityUtils.removeActivity(MainActivity2.this);
    }
    /**
     * Download URL delivered by the version check callback; it is read when the update permission
     * result arrives.
     */
    String downurl = "";
    Handler handler = new Handler();

    /**
     * Only the VersionCheck.REQUEST_UPDATE result is handled. If the first permission was granted,
     * UpdateService starts with the app name and the stored download URL; otherwise a short toast
     * is shown.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case VersionCheck.REQUEST_UPDATE: {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(this, UpdateService.class);
                    intent.putExtra("app_name", getResources().getString(R.string.app_name));
                    intent.putExtra("updatepath", downurl);
                    startService(intent);
                } else {
                    Toast.makeText(this, "请到应用设置里面打开授权", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
