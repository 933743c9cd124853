/*
 * Shows a web page, passed in as a URL argument, inside a pull-to-refresh frame under a title bar,
 * and links the page to native features. initData sets up the refresh frame, window flags and
 * title bar actions, then an automatic refresh calls setWebInfo. setWebInfo configures the
 * WebView, registers a JavaScript object named android, and loads the URL on the first pass or
 * reloads it on later pulls. Page calls through that object lead to navigation, app launches, QR
 * scanning and token refreshes: getH5Token, reLogin and reLogin2 fetch tokens over OkHttp, store
 * them with SPUtils and pass them to the page's setToken function through the handler. File
 * chooser requests store a pending callback and start a picker; onActivityResult completes it, or
 * ReOnCancelListener answers it with null.
 */
package com.dravevel.resource.resource.investigation.newjava;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import com.dravevel.baselib.utils.SPUtils;
import com.dravevel.resource.resource.investigation.R;
import com.dravevel.resource.resource.investigation.bean.TokenBean;
import com.dravevel.resource.resource.investigation.newutils.ProgressWebViewForDaq;
import com.dravevel.resource.resource.investigation.newutils.ShareUtils;
import com.dravevel.resource.resource.investigation.newutils.WebChromeClientForDaq;
import com.dravevel.resource.resource.investigation.newutils.WebViewClientForDaq;
import com.dravevel.resource.resource.investigation.scan.CustomCaptureActivity;
import com.dravevel.resource.resource.investigation.utils.BitmapUtil;
import com.dravevel.resource.resource.investigation.utils.FileUtils;
import com.dravevel.resource.resource.investigation.web.MTitleBar;
import com.dravevel.resource.resource.investigation.web.RequestHtmlData;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import com.google.gson.Gson;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

import timber.log.Timber;

/**
 * initVariables and initViews must run before initData, because initData dereferences strUrl,
 * mWebView, mPtrFrame and titleBar without null checks.
 */
public class WebFragment3 extends BaseFragment {
    /**
     * Bundle key that newInstance writes and initVariables reads, so the two must stay in step.
     */
    private static final String ARG_URL = "strurl";

    protected ProgressWebViewForDaq mWebView;

    private PtrClassicFrameLayout mPtrFrame;
    private MTitleBar titleBar;

    /**
     * URL from the arguments; it is loaded on the first refresh and compared against fixed URLs to
     * decide title bar visibility, back button setup and the page-finished actions.
     */
    String strUrl;

    /**
     * Built when the fragment is constructed, so it posts to that thread's looper; the OkHttp
     * callbacks and bridge callbacks use it to touch the WebView from there rather than from their
     * own threads.
     */
    Handler handler = new Handler();


    /**
     * Pending single-Uri file chooser callback; it is set by openFileChooserCallBack and cleared
     * once answered in onActivityResult or ReOnCancelListener.
     */
    private ValueCallback<Uri> mUploadMsg;
    /**
     * Pending multi-Uri file chooser callback; every path that answers it sets it back to null so
     * the same callback is never answered twice.
     */
    private ValueCallback<Uri[]> mValueCallback;

    /**
     * Refresh counter passed to setWebInfo; the value 1 means the first load, so only the first
     * refresh calls loadUrl and every later one reloads.
     */
    private int count = 0;

    /**
     * Value of the tfwl query parameter of strUrl, or empty when it is absent or cannot be parsed;
     * onReceivedTitle switches title bar behaviour when it equals dravevel.
     */
    private String type = "";

    /**
     * Last page title kept for the share dialog text; it is only updated on the tfwl=dravevel
     * title path.
     */
    String myShareData = "";
    private AudioManager audioManager;
    private AudioManager.OnAudioFocusChangeListener listener;
    /**
     * Stops a second page-triggered getH5Token request while one is still in flight; it is cleared
     * on both response and failure.
     */
    boolean isrefresh = false;
    /**
     * Same in-flight guard for reLogin2, so repeated page requests for a login refresh send only
     * one login call at a time.
     */
    boolean isHGRefresh=false;

    /**
     * Stores the URL in the arguments bundle so it can be read back by initVariables after the
     * fragment is created.
     */
    public static WebFragment3 newInstance(String url) {

        WebFragment3 fragment = new WebFragment3();
        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    public void refreshData(InfoEntity infoEntity) {
    }

    @Override
    protected void setDefaultFragmentTitle(String title) {
    }

    @Override
    public void initVariables(@Nullable Bundle bundle) {
        // Reads back the URL that newInstance stored under ARG_URL.
        strUrl = bundle.getString(ARG_URL);
    }

    @Override
    protected View initViews(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_web3, viewGroup, false);
        // The WebView id comes from a different R class than the other two views looked up here.
        mWebView = root.findViewById(io.agora.yshare.R.id.mWebView);
        mPtrFrame = root.findViewById(R.id.rotate_header_web_view_frame);
        titleBar = root.findViewById(R.id.web_ll_title);

        return root;
    }

    @Override
    protected void initData() {
        mWebView.setLoading(true);
        // Starting at 1 means the automatic refresh below loads strUrl; each refresh then
        // increments it, so a later pull passes 2, 3 and so on, and reloads.
        count = 1;
        mPtrFrame.setLastUpdateTimeRelateObject(WebFragment3.this);
        mPtrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull starts a refresh only when the WebView is scrolled to its top; otherwise
                // the gesture scrolls the page.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, mWebView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Trace: first refresh passes count 1 and setWebInfo calls loadUrl, then count
                // becomes 2; the next pull passes 2 and setWebInfo calls reload.
                setWebInfo(count);
                count = count + 1;
            }
        });

        //一些不常用的参数
        mPtrFrame.setResistance(
                1.7f);                                                  //阻力
        mPtrFrame.setRatioOfHeaderHeightToRefresh(
                1.2f);                                     //刷新偏移点
        mPtrFrame.setDurationToClose(200);                                                      //回弹动画时长
        mPtrFrame.setDurationToCloseHeader(1000);                                               //滑动并释放关闭header动画时长
        mPtrFrame.setPullToRefresh(
                false);                                                   //是否刷新
        mPtrFrame.setKeepHeaderWhenRefresh(true);                                               //刷新时保持显示头部view

        // The delayed autoRefresh fires onRefreshBegin, which is what performs the first page
        // load; without it nothing loads until the user pulls down.
        mPtrFrame.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPtrFrame.autoRefresh();
            }
        }, 10);

        //此处判断要不要显示导航
        if (strUrl.equals("https://site.example/#/activity?noSearch=true&classifyId" +
                "=4006")) {
            // The title bar is shown only for one exact URL and hidden for all others here, though
            // onReceivedTitle can show or hide it again later for tfwl=dravevel pages.
            titleBar.setVisibility(View.VISIBLE);
        } else {
            titleBar.setVisibility(View.GONE);

        }
        // Tells the title bar whether the content draws under the status bar, so it can make room
        // for it.
        boolean immersive = false;

        // KitKat alone gets a translucent status bar; Lollipop and later get a transparent status
        // bar drawn by the window, and the second setSystemUiVisibility call replaces the first,
        // leaving layout fullscreen with dark status bar icons.
        if (hasKitKat() && !hasLollipop()) {
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            immersive = true;
        } else if (hasLollipop()) {
            Window window = getActivity().getWindow();
            window.clearFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager
                            .LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);

            getActivity().getWindow().getDecorView().setSystemUiVisibility(View
                    .SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            immersive = true;
        }

        //设置titlebar属性
        titleBar.setImmersive(immersive);
        titleBar.setBackgroundColor(Color.WHITE);
        // The centre-left control closes the whole host activity rather than going back in the
        // page history.
        titleBar.setCenterLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });
        // The back arrow and its handler are installed unless strUrl contains one fixed widget
        // URL; the arrow image is also skipped for portal app URLs, but the text colour and click
        // handler are still set.
        if (!strUrl.contains("http://widget.example" +
                "/manage/mobile/project.html?pid=978164288231440384&sid=1332510729433120768&pageId=1332510871812964352")) {
            if (!strUrl.contains("http://portal.example/app")) {
                titleBar.setLeftImageResource(R.mipmap.nav_button_back);
            }
            titleBar.setLeftTextColor(Color.BLACK);
            titleBar.setLeftClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!mWebView.getUrl().contains("http://portal.example/app")) {//点击返回按钮的时候判断有没有上一页
                        if (mWebView.canGoBack()) {
                            mWebView.goBack(); // goBack()表示返回WebView的上一页面
                        }
                    }
                }
            });
        }
        titleBar.setTitleColor(Color.BLACK);
        titleBar.setSubTitleColor(Color.WHITE);
        titleBar.setDividerColor(Color.GRAY);

        titleBar.setActionTextColor(Color.WHITE);

        // The "more" action opens the share dialog for the page currently shown, not necessarily
        // strUrl, since the WebView may have navigated.
        titleBar.addAction(new MTitleBar.TextAction
                ("", R.mipmap.nav_button_more) {
            @Override
            public void performAction(View view) {
                String strInfo = myShareData;
                // Titles longer than 40 characters are cut to their first 30: a 45-character title
                // becomes 30 characters, while a 40-character one is kept whole.
                if (myShareData.length() > 40) {
                    strInfo = myShareData.substring(0, 30);
                }
                ShareUtils.initShareDialog(getActivity(), mWebView.getUrl(), "智游天府", "12", "",
                        strInfo, new ShareUtils.onWebRefresh() {
                            @Override
                            public void onRefresh() {
                                // The share dialog's refresh option reloads the page with the
                                // loading indicator turned off.
                                mWebView.setLoading(false);
                                mWebView.reload();
                            }
                        }).show();
            }
        });

        // Trace: for a URL ending in ?x=1&tfwl=dravevel, the part after the first question mark
        // splits into x=1 and tfwl=dravevel, so type becomes dravevel; if tfwl appears twice, the
        // last one wins.
        type = "";
        try {
            if (strUrl.contains("?")) {
                String parm = strUrl.split("\\?")[1];
                String[] strings = parm.split("\\&");
                for (int i = 0; i < strings.length; i++) {
                    String[] s = strings[i].split("\\=");
                    if (s[0].equals("tfwl")) {
                        type = s[1];
                    }
                }
            }
        } catch (Exception e) {
            // A parameter such as tfwl with no equals sign leaves the split with one element, so
            // reading s[1] throws and type falls back to empty.
            type = "";
        }

    }

    /**
     * True on API 21 and above; used with hasKitKat to pick the window styling branch.
     */
    public static boolean hasLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean hasKitKat() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }


    /**
     * Runs on every refresh, so the WebView settings, clients and the android JavaScript object
     * are set up again each time before the page is loaded or reloaded.
     */
    protected void setWebInfo(int loadType) {
        initWebView();
        mWebView.requestFocus();
        mWebView.setDrawingCacheEnabled(false);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        // Everything the page can ask of the app goes through this object, registered under the
        // name android; callbacks that move the WebView or start activities are posted to handler.
        mWebView.addJavascriptInterface(new RequestHtmlData()
                        .setOnGetWebTitle(new RequestHtmlData.OnGetWebTitle() {
                            @Override
                            public void setTitle(final String title) {
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {

                                    }
                                }, 100);
                            }
                        }).setOnWebViewRefresh(new RequestHtmlData.OnWebViewRefresh() {
                            @Override
                            public void refreshToken() {
                                    // Source 0 marks a page-triggered request, which is guarded by
                                    // isrefresh and falls back to reLogin when the token call
                                    // fails.
                                    getH5Token(0);
                            }
                        }).setOnWebViewRefreshHG(new RequestHtmlData.OnWebViewRefreshHG() {
                    @Override
                    public void refreshHGToken() {
                        // Logs in again and passes the new access token straight to the page,
                        // without the extra getH5Token round trip.
                        reLogin2();
                    }
                })
                        .setOnWebGoBack(new RequestHtmlData.OnWebGoBack() {
                            @Override
                            public void goBack() {
                                // Runs on handler so canGoBack and goBack run on the handler's
                                // thread instead of the caller's.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mWebView.canGoBack()) {
                                            mWebView.goBack();
                                        }
                                    }
                                });
                            }
                        }).setOnWebGoToWeiXin(new RequestHtmlData.OnWebGoToWeiXin() {
                    @Override
                    public void webGotoWx() {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {

                                    // getLaunchIntentForPackage returns null when the package is
                                    // not installed, and copying a null Intent throws, so that
                                    // case ends in the catch block and its toast.
                                    Intent intent = new Intent(getActivity().getPackageManager()
                                            .getLaunchIntentForPackage("com.tencent.mm"));

                                    startActivity(intent);
                                } catch (Exception e) {
                                    Toast.makeText(getActivity(), "请先安装微信APP", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }
                })
                        .setOnWebGoToDouYin(new RequestHtmlData.OnWebGoToDouYin() {
                            @Override
                            public void webGotoDy(final String url) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            // The URL is opened with ACTION_VIEW; when no
                                            // installed app handles its scheme, startActivity
                                            // throws and the catch block picks a toast by scheme
                                            // prefix.
                                            Uri uri = Uri.parse(url);
                                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                            startActivity(intent);
                                        } catch (Exception e) {
                                            if (url.startsWith("sinaweibo://")) {
                                                Toast.makeText(getActivity(), "请先安装新浪微博APP", Toast.LENGTH_SHORT).show();
                                            } else if (url.startsWith("snssdk1128://")) {
                                                Toast.makeText(getActivity(), "请先安装抖音APP", Toast.LENGTH_SHORT).show();

                                            } else if (url.startsWith("kwai://")) {
                                                Toast.makeText(getActivity(), "请先安装快手APP", Toast.LENGTH_SHORT).show();

                                            } else if (url.startsWith("snssdk143://")) {
                                                Toast.makeText(getActivity(), "请先安装今日头条APP", Toast.LENGTH_SHORT).show();

                                            } else if (url.startsWith("cover://cn.thecover.www/")) {
                                                Toast.makeText(getActivity(), "请先安装封面新闻APP", Toast.LENGTH_SHORT).show();

                                            }
                                        }
                                    }
                                });
                            }
                        })
                        .setOnWebUserCenter(new RequestHtmlData.OnWebUserCenter() {
                            // Casts the host to MainActivity to open its drawer, so this bridge
                            // call needs the fragment to be hosted there.
                            @Override
                            public void onWebUserCenter() {
                                ((MainActivity) getActivity()).openDraw();
                            }
                        })
                        .setOnWebScan(new RequestHtmlData.OnWebScan() {
                            @Override
                            public void onWebScan() {
                                // The scan is started from the host activity, so its result
                                // arrives with IntentIntegrator.REQUEST_CODE; onActivityResult
                                // below handles that code when the activity forwards it to this
                                // fragment.
                                IntentIntegrator integrator = new IntentIntegrator(getActivity());
                                integrator.setCaptureActivity(CustomCaptureActivity.class);
                                integrator.setDesiredBarcodeFormats(IntentIntegrator.QR_CODE);
                                integrator.setPrompt("请对准二维码");
                                integrator.setCameraId(0);
                                integrator.setBeepEnabled(true);
                                integrator.setBarcodeImageEnabled(false);
                                integrator.initiateScan();
                            }
                        }).setOnWebRefresh(
                                new RequestHtmlData.OnWebRefresh() {

                        @Override
                        public void onWebRefresh() {
                            // Called by the page to reload its current URL without going through
                            // the pull-to-refresh frame.
                            mWebView.reload();
                        }
                    }), "android");

            // Lets this WebView store cookies for other domains than the page's own, on API 21 and
            // above.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                CookieManager.getInstance().setAcceptThirdPartyCookies(mWebView, true);
                mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

            }
            // Runs after the branch above, so the final layer type is none on every API level.
            mWebView.setLayerType(View.LAYER_TYPE_NONE, null);
            // Called when a page finishes loading: two exact values of strUrl tell the host
            // activity to load more content, and any exception there, such as a different host
            // type, is swallowed.
            mWebView.setWebViewClient(new WebViewClientForDaq(getActivity(),new WebViewClientForDaq.OnWebviewPageFinished(){
                @Override
                public void onFinished() {
                    try {
                        if (strUrl.equals("http://portal.example/app/#/home-travel")) {
                            ((MainActivity) getActivity()).loadOther();
                        }
                        else if (strUrl.equals("http://portal.example/app/#/alreadyIssued")) {
                            ((MainActivity) getActivity()).loadOther2();

                        }
                    }
                    catch (Exception e){

                    }
                    System.out.println("zb------?"+strUrl);
                    // Runs on every finish callback and closes the refresh header; without it the
                    // header set to stay visible during refresh would remain open.
                    mPtrFrame.refreshComplete();

                }
            }));

            // JavaScript must be on for the android object and for the javascript:setToken calls
            // made after token refreshes.
            mWebView.getSettings().setJavaScriptEnabled(true);
            //支持插件
            mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
            mWebView.requestFocusFromTouch();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                // Pages loaded from file URLs may not read other file URLs; this setting exists
                // from API 16, hence the version check.
                mWebView.getSettings().setAllowFileAccessFromFileURLs(false);
            }
            mWebView.getSettings().setUseWideViewPort(true);
            mWebView.getSettings().setAllowFileAccess(false);
            mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

            CookieManager.getInstance().setAcceptCookie(true);
            // Chrome client whose file chooser hooks store the page's callback and start a picker;
            // each request code used here selects a branch in onActivityResult.
            mWebView.setWebChromeClient(new WebChromeClientForDaq(new WebChromeClientForDaq
                    .OpenFileChooserCallBack() {
                @Override
                public void openFileChooserCallBack(ValueCallback<Uri> uploadMsg, String
                        acceptType) {
                    // Only stores the single-Uri callback; on releases before Lollipop it is
                    // answered under request code 2, or with null when the result is canceled.
                    mUploadMsg = uploadMsg;
                }

                @Override
                public void openFileChooserCallBack5(ValueCallback<Uri[]>
                                                             uploadMsg, String type) {
                    Timber.e("接收类型--" + type);
                    // The picker is chosen by device brand and accept type: vivo gets a document
                    // picker for images under code 4, other brands get a video picker under code 3
                    // when the type contains video, and an image picker under code 2 otherwise.
                    mValueCallback = uploadMsg;
                    if (Build.BRAND.equalsIgnoreCase("vivo")) {
                        Intent i = new Intent();
                        i.addCategory(Intent.CATEGORY_OPENABLE);
                        i.setType("image/*");
                        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                            i.setAction(Intent.ACTION_GET_CONTENT);
                        } else {
                            i.setAction(Intent.ACTION_OPEN_DOCUMENT);
                        }
                        startActivityForResult(i, 4);

                    } else {
                        if (type.contains("video")) {
                            Timber.e("视频选择器");

                            Intent intent = new Intent();
                            intent.setType("video/*");
                            intent.setAction(Intent.ACTION_PICK);
                            startActivityForResult(intent, 3);
                        } else {
                            Intent intent = new Intent();
                            intent.setType("image/*");
                            intent.setAction(Intent.ACTION_PICK);
                            startActivityForResult(intent, 2);
                        }
                    }
                }
            }) {
                @Override
                public void onReceivedTitle(WebView view, String title) {
                    // Titles containing any of three error-page phrases are replaced by the app
                    // name so an error page does not show its raw title.
                    if (title.contains("找不到网页") || title.contains("无法访问") || title
                            .contains("服务器")) {
                        titleBar.setTitle(getString(R.string.app_name));
                    } else {
                        titleBar.setTitle(title);
                    }

                    // An undefined title returns after the title is set, so the refresh state and
                    // tfwl handling below are skipped, and so is the super call.
                    if (title.contains("undefined")) {
                        return;
                    }
                    // While the page reports a loading title, pull-to-refresh is disabled and
                    // nothing else is changed.
                    if (title.startsWith("加载中")) {
                        mPtrFrame.setEnabled(false);
                        return;
                    }
                    // One specific page title disables pull-to-refresh; any other title enables it
                    // again before the tfwl check below.
                    if (title.equals("景区详情")) {
                        mPtrFrame.setEnabled(false);
                    } else {
                        mPtrFrame.setEnabled(true);
                    }
                    // For tfwl=dravevel pages, the home title hides the title bar and enables
                    // pulling, while any other title shows the bar with a close icon, disables
                    // pulling and saves the title as share text.
                    if (WebFragment3.this.type.equals("dravevel") && title.equals("智游天府 Smart Sichuan Tours")) {
                        mPtrFrame.setEnabled(true);
                        titleBar.setVisibility(View.GONE);
                        getActivity().getWindow().getDecorView().setSystemUiVisibility(View
                                .SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                    } else if (WebFragment3.this.type.equals("dravevel")) {
                        mPtrFrame.setEnabled(false);
                        getActivity().getWindow().getDecorView().setSystemUiVisibility(View
                                .SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                        titleBar.setVisibility(View.VISIBLE);
                        myShareData = title.contains("找不到网页") || title.contains("无法访问") || title
                                .contains("服务器") ? getString(R.string.app_name) : title;
                        titleBar.setTitle2(R.mipmap.nav_button_close, title.contains("找不到网页") ||
                                title.contains("无法访问") || title.contains("服务器") ? getString(R
                                .string.app_name) : title);
                    }
                    // Exceptions from the base implementation are swallowed so a title change
                    // never breaks the page.
                    try {
                        super.onReceivedTitle(view, title);
                    } catch (Exception exception) {
                    }
                }

                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    // Passes the load progress to the WebView's own progress display before the
                    // default handling.
                    mWebView.setProgress(newProgress);
                    super.onProgressChanged(view, newProgress);
                }

                @Override
                public Bitmap getDefaultVideoPoster() {
                    try {
                        Log.w("全网搜索", "   加载视频默认图片");
                        return BitmapFactory.decodeResource(getActivity().getResources(),
                                R.mipmap.denglv_logo);
                    } catch (Exception e) {
                        Log.w("全网搜索", "   加载视频默认图片失败,,,,,,,,,,,,,");

                        return super.getDefaultVideoPoster();
                    }
                }
            });

            // DOM storage and the application cache in the app's cache directory let the page keep
            // data between reloads.
            mWebView.getSettings().setDomStorageEnabled(true);
            String cacheDirPath = getActivity().getCacheDir().getAbsolutePath();
            mWebView.getSettings().setAppCachePath(cacheDirPath);
            mWebView.getSettings().setAllowFileAccess(false);
            mWebView.getSettings().setAppCacheEnabled(true);
            mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
            mWebView.getSettings().setUseWideViewPort(true);
            // Returning true consumes every long press, so the WebView's default long-press
            // handling never starts.
            mWebView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    return true;
                }
            });

            // Only the first refresh, count 1, loads strUrl; later ones reload whatever page the
            // WebView is showing now.
            if (loadType == 1) {
                mWebView.loadUrl(strUrl);
            } else {
                mWebView.reload();
            }
    }

    /**
     * Cache settings applied before each setup: high render priority, the default cache mode and
     * an app cache limit of 1024 * 1024 * 8 = 8,388,608 bytes.
     */
    private void initWebView() {
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setAppCacheMaxSize(1024 * 1024 * 8);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Source 0 is a page request that is guarded by isrefresh and retried through reLogin on a bad
     * response; source 1 comes from reLogin after a login and skips both, so a failure cannot loop
     * back into another login.
     */
    public void getH5Token(final int source) {
        if (source == 0) {
            // Trace: a first call with source 0 sets isrefresh and sends the request; a second
            // call before the response returns at once, and the response or failure clears the
            // flag.
            if (isrefresh) {
                return;
            }else {
                isrefresh=true;
            }
        }
        System.out.println("geth5token");
        OkHttpClient okHttpClient = new OkHttpClient();
        // Authenticates with the app's bearer token stored under token to obtain a separate token
        // for the page.
        Request request = new Request.Builder()
                .url("http://portal.example/rest/workbench/apply/token")
                .addHeader("Accept-Language", "zh-cn,zh;q=0.9")
                .addHeader("Authorization", "Bearer " + SPUtils.getInstance().getString("token"))
                .get()
                .build();//创建Request 对象
        Call call = okHttpClient.newCall(request);//得到Call 对象
        call.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Cleared before parsing so a parse error does not leave later page requests
                // blocked.
                isrefresh = false;
                final String res = response.body().string();
                if (!TextUtils.isEmpty(res)) {
                    try {

                        JSONObject jsonObject = new JSONObject(res);
                        int code = jsonObject.getInt("code");
                        // On code 0 the page token is saved under tokenw and, 100 ms later on the
                        // handler, passed to the page's setToken function.
                        if (code == 0) {
                            JSONObject data = jsonObject.getJSONObject("data");
                            final String token = data.getString("token");
                            SPUtils.getInstance().put("tokenw", token);
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mWebView.loadUrl("javascript:setToken('" + token + "')");
                                }
                            }, 100);

                        } else if (source == 0) {
                            reLogin();
                        }
                    } catch (Exception e) {
                        if (source == 0) {
                            reLogin();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                isrefresh = false;
            }
        });
    }

    /**
     * Logs in again with the stored account, saves the returned token data, access token, expiry
     * and refresh token, then fetches the page token with the new bearer token; failures and bad
     * responses are ignored.
     */
    public void reLogin() {
        FormBody formBody = new FormBody.Builder().build();
        OkHttpClient okHttpClient = new OkHttpClient();
        Request request = new Request.Builder()
                .url("http://portal.example/rest/authenticateByCode?account=" + SPUtils
                        .getInstance().getString("account") + "&verCode=YOUR_VER_CODE")
                .addHeader("Accept-Language", "zh-cn,zh;q=0.9")
                .post(formBody)
                .build();//创建Request 对象
        Call call = okHttpClient.newCall(request);//得到Call 对象
        call.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String res = response.body().string();
                if (!TextUtils.isEmpty(res)) {
                    try {
                        JSONObject jsonObject = new JSONObject(res);
                        int code = jsonObject.getInt("code");
                        if (code == 0) {
                            String strData = jsonObject.getString("data");
                            TokenBean tokenEntity = new Gson().fromJson(strData, TokenBean.class);
                            SPUtils.getInstance().put("tokenData", strData);
                            SPUtils.getInstance().put("token", tokenEntity.getAccessToken()
                                    .getToken());
                            SPUtils.getInstance().put("expireTime", tokenEntity.getAccessToken()
                                    .getExp());
                            SPUtils.getInstance().put("refreshToken", tokenEntity
                                    .getRefreshToken().getToken());
                            // Source 1 means that if this token request also fails, no further
                            // login is attempted.
                            getH5Token(1);
                        }

                    } catch (Exception e) {
                    }
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
            }
        });
    }
    /**
     * Same login request as reLogin, but guarded by isHGRefresh so overlapping page requests send
     * one call; on success the new access token itself is passed to the page.
     */
    public void reLogin2() {
        if (!isHGRefresh){
            isHGRefresh=true;
            FormBody formBody = new FormBody.Builder().build();
            OkHttpClient okHttpClient = new OkHttpClient();
            Request request = new Request.Builder()
                    .url("http://portal.example/rest/authenticateByCode?account=" + SPUtils
                            .getInstance().getString("account") + "&verCode=YOUR_VER_CODE")
                    .addHeader("Accept-Language", "zh-cn,zh;q=0.9")
                    .post(formBody)
                    .build();//创建Request 对象
            Call call = okHttpClient.newCall(request);//得到Call 对象
            call.enqueue(new Callback() {
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // Cleared as soon as a response arrives, before parsing, so an exception below
                    // does not block later requests.
                    isHGRefresh = false;
                    final String res = response.body().string();
                    if (!TextUtils.isEmpty(res)) {
                        try {
                            JSONObject jsonObject = new JSONObject(res);
                            int code = jsonObject.getInt("code");
                            if (code == 0) {
                                String strData = jsonObject.getString("data");
                                final TokenBean tokenEntity = new Gson().fromJson(strData, TokenBean.class);
                                SPUtils.getInstance().put("tokenData", strData);
                                SPUtils.getInstance().put("token", tokenEntity.getAccessToken()
                                        .getToken());
                                SPUtils.getInstance().put("expireTime", tokenEntity.getAccessToken()
                                        .getExp());
                                SPUtils.getInstance().put("refreshToken", tokenEntity
                                        .getRefreshToken().getToken());
                                // Delayed 100 ms and run on the handler so the javascript: call
                                // reaches the WebView from the handler's thread.
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {

                                mWebView.loadUrl("javascript:setToken('" + tokenEntity.getAccessToken()
                                        .getToken() + "')");

                                    }
                                }, 100);
                            }

                        } catch (Exception e) {
                        }
                    }
                }

                @Override
                public void onFailure(Call call, IOException e) {
                    isHGRefresh = false;
                }
            });
        }

    }


    /**
     * Returns false when it handled the back press by moving back in the page history, and true
     * when there is no history, so the caller must handle back itself.
     */
    public boolean myFragmentGoBack() {
        if (mWebView.canGoBack()) {
            mWebView.goBack(); // goBack()表示返回WebView的上一页面
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 100 with result 1000 reloads the page, for screens launched elsewhere that
        // report a change.
        if (requestCode == 100 && resultCode == 1000) {
            if (mWebView != null) {
                mWebView.reload();
            }
        }
        // A canceled picker answers any pending callback with null; until it is answered, the
        // page's file input stays waiting for a result.
        if (resultCode == Activity.RESULT_CANCELED
                && null != mUploadMsg
                ) {
            mUploadMsg.onReceiveValue(null);
            mUploadMsg = null;
        }
        if (resultCode == Activity.RESULT_CANCELED
                && null != mValueCallback
                ) {
            mValueCallback.onReceiveValue(null);
            mValueCallback = null;
        }
        // Only a successful scan with content shows the success toast; a canceled or empty scan
        // does nothing here.
        if (requestCode == IntentIntegrator.REQUEST_CODE) {
            IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode
                    , data);
            String code = "";
            if (resultCode == Activity.RESULT_OK && scanResult != null && scanResult.getContents
                    () !=
                    null) {
                code = scanResult.getContents();
            }
            if (code != null && !code.equals("")) {
                Toast.makeText(getActivity(), "扫描成功", Toast.LENGTH_SHORT).show();
            }


        } else if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            // Before Lollipop the picked content Uri is passed as is; from Lollipop on it is
            // resolved to a real file, checked to exist and wrapped as a FileProvider Uri, and any
            // failure answers the callback with null.
            try {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    if (null == mUploadMsg) {
                        return;
                    }
                    String realFilePath = FileUtils.getRealFilePath(getActivity(), data.getData());
                    if (TextUtils.isEmpty(realFilePath) || !new File(realFilePath).exists()) {
                        new ReOnCancelListener().onCancel(null);
                        return;
                    }


                    mUploadMsg.onReceiveValue(data.getData());
                    mUploadMsg = null;
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (null == mValueCallback) {
                        return;
                    }
                    String realFilePath = FileUtils.getRealFilePath(getActivity(), data.getData());
                    if (TextUtils.isEmpty(realFilePath) || !new File(realFilePath).exists()) {
                        new ReOnCancelListener().onCancel(null);
                        return;
                    }
                    Uri uri = FileProvider.getUriForFile(getActivity(),
                            "com.dravevel.main" +
                                    ".thetravelcloudwithculture.soft.fileprovider", //事先指定好的authorities，必须和mainfeast中一直
                            new File(realFilePath));
                    mValueCallback.onReceiveValue(new Uri[]{uri});
                    mValueCallback = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                new ReOnCancelListener().onCancel(null);
            }
        } else if (requestCode == 3 && resultCode == Activity.RESULT_OK) {
            try {
                // Resolves the picked video's file path from the MediaStore data column, then
                // exposes it through the FileProvider.
                Uri uri = data.getData();
                String[] proj = {MediaStore.Images.Media.DATA};
                Cursor actualimagecursor = getActivity().getContentResolver().query(uri, proj, null, null, null);
                actualimagecursor.moveToFirst();
                int actual_image_column_index = actualimagecursor.getColumnIndex(proj[0]);
                String img_path = actualimagecursor.getString(actual_image_column_index);
                actualimagecursor.close();
                Uri uri2 = FileProvider.getUriForFile(getActivity(),
                        "com.dravevel.main.thetravelcloudwithculture.soft.fileprovider", //事先指定好的authorities，必须和mainfeast中一直
                        new File(img_path));
                mValueCallback.onReceiveValue(new Uri[]{uri2});
                mValueCallback = null;
            } catch (Exception e) {
                e.printStackTrace();
                new ReOnCancelListener().onCancel(null);
            }
        } else if (requestCode == 4 && resultCode == Activity.RESULT_OK) {
            // Handles the vivo document picker, whose result may be an image or a video; picked
            // files are resolved to a path before anything else.
            try {
                if (null == mValueCallback) {
                    return;
                }
                String path = FileUtils.getPath(getActivity(),data.getData());
                // Trace: clip.mp4 or clip.mpeg takes the first branch, while photo.jpg is
                // compressed and the compressed file is sent only if it exists.
                if (path.endsWith("mp4")||path.endsWith("mpeg")) {//如果选中的是视频，不压缩
                    Uri uri = data.getData();
                    String[] proj = {MediaStore.Images.Media.DATA};
                    Cursor actualimagecursor = getActivity().getContentResolver().query(uri, proj, null, null, null);
                    actualimagecursor.moveToFirst();
                    int actual_image_column_index = actualimagecursor.getColumnIndex(proj[0]);
                    String img_path = actualimagecursor.getString(actual_image_column_index);
                    actualimagecursor.close();
                    Uri uri2 = FileProvider.getUriForFile(getActivity(),
                            "com.dravevel.main.thetravelcloudwithculture.soft.fileprovider", //事先指定好的authorities，必须和mainfeast中一直
                            new File(img_path));
                    mValueCallback.onReceiveValue(new Uri[]{uri2});
                    mValueCallback = null;

                } else {
                    path =  BitmapUtil.compressImageUpload(path);
                    if (TextUtils.isEmpty(path) || !new File(path).exists()) {
                        new ReOnCancelListener().onCancel(null);
                        return;
                    }
                    Uri uri = FileProvider.getUriForFile(getActivity(),
                            "com.dravevel.main" +
                                    ".thetravelcloudwithculture.soft.fileprovider", //事先指定好的authorities，必须和mainfeast中一直
                            new File(path));
                    mValueCallback.onReceiveValue(new Uri[]{uri});
                    mValueCallback = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                new ReOnCancelListener().onCancel(null);
            }
        }

    }

    /**
     * Opens a dialog that has only a title; canceling it answers any pending file chooser callback
     * with null.
     */
    public void showOptions() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setOnCancelListener(new ReOnCancelListener());
        builder.setTitle("选择照片");
        builder.show();
    }

    /**
     * Answers every pending file chooser callback with null and clears it, and does nothing when
     * none is pending; the picker error paths call it with a null dialog to give up on a
     * selection.
     */
    private class ReOnCancelListener implements DialogInterface.OnCancelListener {
        @Override
        public void onCancel(DialogInterface dialog) {
            if (null != mUploadMsg) {
                mUploadMsg.onReceiveValue(null);
                mUploadMsg = null;
            }
            if (null != mValueCallback) {
                mValueCallback.onReceiveValue(null);
                mValueCallback = null;
            }
        }
    }
}
