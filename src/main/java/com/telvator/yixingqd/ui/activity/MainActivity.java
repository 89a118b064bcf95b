/*
 * Main screen that hosts four fragment tabs in a FragmentTabHost and runs app-wide background
 * work: a one-shot location fix through NaviManager, JPush alias syncing, a version check and an
 * APK self-update. onCreate builds the tabs, starts the silent version request, registers three
 * broadcast receivers and starts locating; onDestroy unregisters those receivers, cancels any
 * running download and releases navigation sensors. JPush alias results feed mHandler, which sets,
 * reads or deletes the alias so it matches the logged-in mobile number. The update flow carries
 * downloadUrl, apkMD5 and isForce from promptUpdate through showDownLoadDialog, downloadFile and
 * the download callbacks to installApk, with mCall marking a download in flight.
 */
package com.telvator.yixingqd.ui.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.JPushMessage;

import com.baidu.location.BDLocation;
import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.baidu.navisdk.adapter.BaiduNaviManagerFactory;
import com.baidu.vi.VDeviceAPI;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.telvator.yixingqd.R;
import com.telvator.yixingqd.TransportationApp;
import com.telvator.yixingqd.event.EventMessage;
import com.telvator.yixingqd.util.FormatUtil;
import com.telvator.yixingqd.util.DownloadNotification;
import com.telvator.yixingqd.util.FileUtil;
import com.telvator.yixingqd.util.Logger;
import com.telvator.yixingqd.config.ApiUrls;
import com.telvator.yixingqd.session.TransportConfig;
import com.telvator.yixingqd.presenter.DataCallback;
import com.telvator.yixingqd.presenter.NaviManager;
import com.telvator.yixingqd.net.ApiRequest;
import com.telvator.yixingqd.net.BaseRequest;
import com.telvator.yixingqd.net.ProgressListener;
import com.telvator.yixingqd.net.ProgressResponseBody;
import com.telvator.yixingqd.net.ResponseCallback;
import com.telvator.yixingqd.net.UrlSigner;
import com.telvator.yixingqd.ui.receiver.JPushReceiver;
import com.telvator.yixingqd.ui.receiver.NetworkStateReceiver;
import com.telvator.yixingqd.ui.weight.drawable.BackgroundBuilder;
import com.telvator.yixingqd.ui.weight.drawable.BackgroundDrawable;
import com.telvator.yixingqd.model.bean.AroundShareParksBean;
import com.telvator.yixingqd.model.bean.ChargePointInfoBean;
import com.telvator.yixingqd.model.bean.MessageNoticeBean;
import com.telvator.yixingqd.model.bean.VersionBean;
import com.telvator.yixingqd.ui.fragment.HomeParkFragment;
import com.telvator.yixingqd.ui.fragment.MallFragment;
import com.telvator.yixingqd.ui.fragment.MyFragment;
import com.telvator.yixingqd.ui.fragment.OrderFragment;
import com.telvator.yixingqd.ui.weight.FragmentTabHost;
import com.telvator.yixingqd.ui.weight.SpaceDividerView;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import java.util.concurrent.TimeUnit;

public class MainActivity extends AppCompatActivity {
    private static final String TAG = "MainActivity";
    /**
     * Handler message codes: MSG_SET_ALIAS_OR_GET decides at handling time, setting the alias when
     * logged in and otherwise reading it back; the other three set, read or delete the alias
     * unconditionally.
     */
    private static final int MSG_SET_ALIAS = 10002;
    private static final int MSG_GET_ALIAS = 10003;
    private static final int MSG_SET_ALIAS_OR_GET= 10001;
    private static final int MSG_DELE_ALIAS = 10004;
    private FragmentTabHost mTabHost;

    private LinearLayout rootView;
    private SpaceDividerView mSpace;

    private String[] mTitles;
    /**
     * mClass, mImages and mTitles are parallel arrays indexed by tab position; mTitles also
     * supplies the tab tags, so the literal titles compared in onTabChanged and onKeyDown must
     * match the bottom_navigation_title resource.
     */
    private Class[] mClass = {HomeParkFragment.class, OrderFragment.class, MyFragment.class, MallFragment.class};
    private int[] mImages = {R.drawable.ic_tab_home, R.drawable.ic_tab_order, R.drawable.ic_tab_my, R.drawable.ic_tab_mall};

    /**
     * Index of the last tab the user was allowed onto; onTabChanged uses it to switch back when
     * the order tab is refused, and the home-key receiver reads it.
     */
    private int mTabId = 0;
    /**
     * Time of the last back press on the home tab, used for the two-press exit within 2000 ms.
     */
    private long mExitTime = 0;

    private NaviManager mMapPresenter;


    private JPushReceiver mReceiver;
    //网络状态改变监听
    private NetworkStateReceiver mNetWorkReceiver;

    private DownloadNotification mNotificationUtil;
    private ProgressDialog mProgressDialog;
    private AlertDialog.Builder dialog;
    private OkHttpClient okHttpClient;
    /**
     * The download in flight: showDownLoadDialog refuses a new download while it is set and
     * executed, both download callbacks clear it, and onDestroy cancels it.
     */
    private Call mCall;
    private File mFile;


    /**
     * Expected checksum of the update APK, set by promptUpdate; when empty, both the reuse check
     * for an existing file and the check after downloading are skipped.
     */
    private String apkMD5;
    private String downloadUrl = "";
    /**
     * True when the server marks the update as forced; the prompt then has no cancel button and
     * neither the prompt nor the progress dialog can be dismissed with back.
     */
    private boolean isForce;
    /**
     * Listens for ACTION_CLOSE_SYSTEM_DIALOGS; when the reason extra is "homekey" and the order
     * tab (mTabId 1) is current, it marks TransportationApp as located.
     */
    private BroadcastReceiver mHomeKeyEventReceiver = new BroadcastReceiver() {
        String SYSTEM_REASON = "reason";
        String SYSTEM_HOME_KEY = "homekey";
        String SYSTEM_HOME_KEY_LONG = "recentapps";
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String reason;
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                reason = intent.getStringExtra(SYSTEM_REASON);
                if (TextUtils.equals(reason, SYSTEM_HOME_KEY)) {
                    if (mTabId==1)
                    TransportationApp.setLocated(true);
                }
            }
        }
    };


    /**
     * Runs the JPush alias calls on the main thread, each with sequence number 1. A delayed
     * MSG_SET_ALIAS_OR_GET re-reads the login state when it fires, so a retry scheduled before
     * logout reads the alias instead of setting it.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SET_ALIAS_OR_GET:
                    Logger.logInfo("Set alias in handler.");
                    //调用 Handler 来异步设置别名
                    if (TransportConfig.getInstance(MainActivity.this).isLoggedIn())
                        JPushInterface.setAlias(MainActivity.this.getApplicationContext(), 1, TransportConfig.getInstance(MainActivity.this).getMobile());
                    else
                        JPushInterface.getAlias(MainActivity.this, 1);
                    break;
                case MSG_SET_ALIAS:
                    Logger.logInfo("Set alias in handler.");
                    //调用 Handler 来异步设置别名
                    JPushInterface.setAlias(MainActivity.this.getApplicationContext(), 1, TransportConfig.getInstance(MainActivity.this).getMobile());
                    break;
                case MSG_DELE_ALIAS:
                    Logger.logInfo("Set alias in handler.");
                    JPushInterface.deleteAlias(MainActivity.this, 1);
                    break;
                case MSG_GET_ALIAS:
                    Logger.logInfo("Set alias in handler.");
                    JPushInterface.getAlias(MainActivity.this, 1);
                    break;

                default:
                    break;
            }
        }
    };
    /**
     * Builds the tab indicator for position i from the icon and title arrays; mTitles must already
     * be loaded, which onCreate does before initView.
     */
    private View getTabItemView(int i) {
        View view = LayoutInflater.from(this).inflate(R.layout.tab_item_view, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.image);
        TextView textView = (TextView) view.findViewById(R.id.title);
        imageView.setImageResource(mImages[i]);
        textView.setText(mTitles[i]);
        return view;
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        if (Build.VERSION.SDK_INT >= 19 && Build.VERSION.SDK_INT < 21) { //只有4.4以上版本才可设置此项
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);//透明状态栏
        }else if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);//设置可以显示状态栏 并允许绘制应用的状态栏
            window.setStatusBarColor(Color.TRANSPARENT);//设置状态栏背景色
        }
        setContentView(R.layout.activity_main);

        // Registers with EventBus priority 100 so that onEventMainThread receives EventMessage
        // posts; onDestroy undoes this.
        EventBus.getDefault().register(this, 100);

        mTitles = getResources().getStringArray(R.array.bottom_navigation_title);
        // The memory cache is cleared here on the main thread, while Glide's disk cache must be
        // cleared off the main thread, hence the separate thread.
        Glide.get(TransportationApp.getContext()).clearMemory();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Glide.get(TransportationApp.getContext()).clearDiskCache();
            }
        }).start();
        // The order matters: initView creates mTabHost used by initEvent, and initData creates
        // mMapPresenter, which startLocating needs at the end of onCreate.
        initView();
        initEvent();
        initData();
        inspectVersion(false);
        registerJPushReceiver();
        registerNetworkReceiver();
        registerReceiver(mHomeKeyEventReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        mMapPresenter.startLocating();
    }

    /**
     * Only the "订单" tab is guarded: a uid that is empty or "0" counts as logged out, so
     * LoginActivity opens and the tab host switches back. Example: on the home tab (mTabId 0) a
     * logged-out user taps orders, the login screen starts and tab 0 is selected again, which
     * re-enters this listener with "首页" and keeps mTabId at 0.
     */
    private void initEvent() {
        mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                if ("订单".equals(tabId)) {
                    String uid = TransportConfig.getInstance(MainActivity.this).getUid();
                    if (TextUtils.isEmpty(uid) || uid.equals("0")) {
                        Intent intent = new Intent();
                        intent.setClass(MainActivity.this, LoginActivity.class);
                        startActivity(intent);
                        mTabHost.setCurrentTab(mTabId);
                    } else {
                        mTabId = 1;
                        TransportationApp.setLocated(true);
                    }
                } else if ("首页".equals(tabId)) {
                    mTabId = 0;
                }
                else if ("我的".equals(tabId)) {
                    mTabId = 2;
                }
                else if ("优惠商城".equals(tabId)) {
                    mTabId = 3;
                }
            }
        });
    }

    /**
     * setup with the realtabcontent container must run before addTab; each tab gets a white
     * indicator background, and the divider view gets a rounded, stroked drawable drawn on a
     * software layer.
     */
    private void initView() {
        mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        rootView= (LinearLayout)findViewById(R.id.root_view);
        mSpace= (SpaceDividerView)findViewById(R.id.space);
        mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
        mTabHost.getTabWidget().setDividerDrawable(null);

        for (int i = 0; i < mClass.length; i++) {
            TabHost.TabSpec tabSpec = mTabHost.newTabSpec(mTitles[i]).setIndicator(getTabItemView(i));
            mTabHost.addTab(tabSpec, mClass[i], null);
            mTabHost.getTabWidget().getChildAt(i).setBackgroundColor(Color.WHITE);
        }
        BackgroundBuilder builder = new BackgroundBuilder();
        //设置背景色
        builder.setColor(getResources().getColor(R.color.white_fafafa));
        //设置描边宽度
        builder.setStrokeWidth(FormatUtil.dpToPx(this,0.5f));
        //设置圆角值
        builder.setRadius(FormatUtil.dpToPx(this,3f));
        //设置内边距
        builder.setPadding(16);
        //生成Background对象背景
        BackgroundDrawable backgroundDrawable=new  BackgroundDrawable(builder,Color.WHITE,0,0);
        mSpace.setBackgroundDrawable(backgroundDrawable);
        ViewCompat.setLayerType(mSpace,View.LAYER_TYPE_SOFTWARE,null);

    }

    /**
     * Only responseData does work: the first location fix stops locating and removes the listener,
     * so location runs once per activity start. The alias read at the end reports back through the
     * JPush receiver listener.
     */
    private void initData() {
        mMapPresenter = new NaviManager(this, new DataCallback<BDLocation>() {
            @Override
            public void responseData(BDLocation bdLocation) {
                mMapPresenter.stopLocating();
                mMapPresenter.removeLocationListener();
            }

            @Override
            public void responseError(String message) {

            }

            public void showLoading() {

            }

            public void hideLoading() {

            }

            @Override
            public void responseChargePoint(ChargePointInfoBean pointInfoBeans) {

            }

            @Override
            public void responseParks(AroundShareParksBean shareParksBeans) {

            }

            public void responseRoutePlanNode(BNRoutePlanNode routePlanNode) {

            }
        });
        mNotificationUtil=new DownloadNotification(this);
        JPushInterface.getAlias(this, 1);

    }
    /**
     * Shows the version name and trimmed description; confirming stores the download URL and
     * starts showDownLoadDialog. With isForce the dialog has no cancel button and ignores back, so
     * confirming is the only way out. apkMD5 is stored before show so it is ready when the user
     * confirms.
     */
    private void promptUpdate(final VersionBean.ReturnMsgBean returnMsgBean) {
        AlertDialog.Builder promptUpdateDialog = new AlertDialog.Builder(this);
        promptUpdateDialog.setTitle("新版本(" + returnMsgBean.getVersionName() + ")已经发布，进行更新？");
        promptUpdateDialog.setMessage("更新说明:\n        " + returnMsgBean.getDescription().trim());
        promptUpdateDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                downloadUrl = returnMsgBean.getUrl();
                showDownLoadDialog();
            }
        });

        if (!isForce) {
            promptUpdateDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }else {
            promptUpdateDialog.setCancelable(false);
        }
        apkMD5 = returnMsgBean.getMd5();

        promptUpdateDialog.show();

    }

    /**
     * 检查更新
     *@param userRequested
     */
    private void inspectVersion(final boolean userRequested) {
        // Sends a signed request with action=versionupgrade. On SUCCESS with a remote version
        // above the installed versionCode the update prompt opens; example: installed 12 and
        // server 13 prompts, server 12 falls through. Any other outcome, including errors, goes to
        // notHaveUpdata. isForce is stored even when no update is offered.
        HashMap<String, String> params = new HashMap<>();
        params.put("action", "versionupgrade");
        String url = UrlSigner.buildSignedUrl(ApiUrls.parkInspectUrl, params);
        Logger.logDebug("url:" + url);
        BaseRequest request = new ApiRequest<VersionBean>(MainActivity.this, url, VersionBean.class, new ResponseCallback<VersionBean>() {
            @Override
            public void onResponse(VersionBean versionBean) {
                // The response may arrive after the activity started finishing; showing a dialog
                // then is skipped.
                if (isFinishing())
                    return;
                if (versionBean != null && versionBean.getReturn_code().equals("SUCCESS")) {
                    isForce=versionBean.isForce();
                    try {
                        int versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
                        if (versionBean.getReturn_msg() != null
                                && versionBean.getReturn_msg().getVersion() > versionCode) {
                            promptUpdate(versionBean.getReturn_msg());
                            return;
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }

                }
                  notHaveUpdata(userRequested);
            }

            @Override
            public void onErrorResponse(String message) {
                if (isFinishing())
                    return;
                notHaveUpdata(userRequested);

            }
        });
        // A user-triggered check shows the loading indicator and, when there is nothing new, a
        // toast; the check from onCreate passes false and stays silent.
        request.setShowLoading(userRequested);
        request.send();
    }
    /**
     * Tells the user there is no update only when they asked for the check.
     */
    private void notHaveUpdata(boolean userRequested) {
        if (userRequested)
            Toast.makeText(this, "当前已是最新版本", Toast.LENGTH_SHORT).show();
    }

    /**
     * 初始化推送
     */
    private void registerJPushReceiver() {
        // Alias results are reconciled with the login state: error codes 6002 or 6014 schedule a
        // retry after 3000 ms; a non-empty alias that differs from the logged-in mobile is reset,
        // and any alias while logged out is deleted; an empty alias is set only when logged in.
        mReceiver = new JPushReceiver(new JPushReceiver.AliasResultListener() {
            @Override
            public void onAliasOperatorResult(JPushMessage result) {
                if (result == null) {
                    return;
                }
                if (result.getErrorCode() == 6002||result.getErrorCode() == 6014) {
                    mHandler.sendMessageDelayed(
                            mHandler.obtainMessage(MSG_SET_ALIAS_OR_GET),
                            1000 * 3);
                }else if (!TextUtils.isEmpty(result.getAlias()) ) {
                    if (TransportConfig.getInstance(MainActivity.this).isLoggedIn()){
                        if (!result.getAlias().equals(TransportConfig.getInstance(MainActivity.this).getMobile())) {
                            mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS));
                        }else {
                            Logger.logInfo("登录，别名为"+TransportConfig.getInstance(MainActivity.this).getMobile());
                        }
                    }else {
                        mHandler.sendMessage(mHandler.obtainMessage(MSG_DELE_ALIAS));

                    }

                }else {
                    if (TransportConfig.getInstance(MainActivity.this).isLoggedIn()) {
                        mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS));
                    }
                    else
                        Logger.logInfo("未登录，别名为空");
                }

            }
        });
        IntentFilter mIntentFilter = new IntentFilter();
        mIntentFilter.addAction("cn.jpush.android.intent.RECEIVE_MESSAGE");
        // The category matches this app's package, so only JPush custom-message broadcasts for
        // this package reach the receiver.
        mIntentFilter.addCategory("com.telvator.yixingqd");
        registerReceiver(mReceiver, mIntentFilter);
    }

    /**
     * 初始化网络监听
     */
    private void registerNetworkReceiver() {
        mNetWorkReceiver = new NetworkStateReceiver();
        IntentFilter filter = new IntentFilter();
        //网络连接改变
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        //wifi断开或可以连接
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        //连接上wifi
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        registerReceiver(mNetWorkReceiver, filter);
    }
    @Override
    protected void onDestroy() {
        // Each receiver registered in onCreate is unregistered here; cancelling mCall makes the
        // download's onFailure see a cancelled call and skip its error toast.
        super.onDestroy();
        mMapPresenter.stopNavi();
        VDeviceAPI.unsetNetworkChangedCallback();
        EventBus.getDefault().unregister(this);
        unregisterReceiver(mReceiver);
        unregisterReceiver(mNetWorkReceiver);
        unregisterReceiver(mHomeKeyEventReceiver);
        if (mNotificationUtil!=null)
            mNotificationUtil.cancelNotification();
        if (mCall!=null){
            mCall.cancel();
        }

        // Sensors are released only when the navigation manager was initialised.
        if (BaiduNaviManagerFactory.getBaiduNaviManager().isInited()) {
            BaiduNaviManagerFactory.getBaiduNaviManager().uninitSensor();
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // On the home tab the first back press shows a toast and records the time, and a second
        // press within 2000 ms finishes. Example: presses at 10000 and 11500 ms differ by 1500, so
        // the activity closes; at 12500 the gap is 2500 and the toast shows again. On other tabs
        // back switches to the home tab. The key is consumed either way.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mTabHost.getCurrentTabTag().equals("首页")) {
                if ((System.currentTimeMillis() - mExitTime) > 2000) {
                    Toast.makeText(this, "再按一次退出宜行青岛", Toast.LENGTH_SHORT).show();
                    mExitTime = System.currentTimeMillis();
                } else {
                    finish();
                }
            } else {
                mTabHost.setCurrentTabByTag("首页");
            }

            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    //当登记事件为main_thread时，只能在主线程中被事件处理类调用
    public void onEventMainThread(EventMessage eventType) {
        // Events arriving while the activity is finishing are dropped; SET_ALIAS re-sets the JPush
        // alias and CLICK_VERSION runs a user-requested version check with loading indicator and
        // toast.
        if (eventType == null || isFinishing()) {
            return;
        }
        if (eventType.type == EventMessage.EventType.SET_ALIAS) {
            mHandler.sendEmptyMessage(MSG_SET_ALIAS);
        }else if (eventType.type == EventMessage.EventType.CLICK_VERSION) {
            inspectVersion(true);
        }
    }
    //**************************************************处理通知逻辑
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A notification intent needs both a non-empty messageId and an "extra" JSON payload; type
        // "1" opens the message detail by id, any other type opens HtmlActivity with request code
        // 1000 on the payload's URL.
        if (intent != null) {
            String content = intent.getStringExtra("extra");
            String messageId = intent.getStringExtra("messageId");
            if (!TextUtils.isEmpty(messageId)&&!TextUtils.isEmpty(content)) {
                MessageNoticeBean messageNoticeBean = new Gson().fromJson(content, MessageNoticeBean.class);
                if (messageNoticeBean != null) {
                    if ("1".equals(messageNoticeBean.getType())) {
                        MessageDetailActivity.launchActivity(this,messageId);
                    } else {
                        HtmlActivity.launchActivity(this, 1000,messageNoticeBean.getUrl());
                    }
                }
            }
        }
    }
    //***************************************************处理下载逻辑
    /**
     * 当请求权限不再提示时，建议友好提示用户在设置--权限--应用中打开权限
     */
    private int showCount = 0;
    /**
     * Each permission result bumps showCount: the first result re-runs showDownLoadDialog, which
     * re-checks the permission and asks again if it is still denied; from the second result on
     * only a toast is shown, whatever the grant result.
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        showCount++;
        if (showCount<2)
            showDownLoadDialog();
        else
            Toast.makeText(this,"需获取权限后才能下载更新，请授予文件读写权限", Toast.LENGTH_SHORT).show();
    }

    /**
     * On API 23 and above, missing write-storage permission triggers a request with code 100 and
     * the flow continues in onRequestPermissionsResult.
     */
    private void showDownLoadDialog() {
        if (Build.VERSION.SDK_INT >= 23) {
            int check = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (check != PackageManager.PERMISSION_GRANTED) {//请求权限
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
                return ;
            }
        }

        if (mCall != null && mCall.isExecuted()) {
            Toast.makeText(this, "正在下载，请稍后", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!TextUtils.isEmpty(downloadUrl)) {
            // The file name is the last path segment of the URL, e.g. ".../apk/yx_2.apk" is saved
            // as yx_2.apk under the yixingqingdao folder of external storage.
            final String fileName =  downloadUrl.split("/")[downloadUrl.split("/").length-1];
            String path=Environment.getExternalStorageDirectory().getAbsolutePath() + "/yixingqingdao/";
            mFile = new File(path  + fileName);
            mFile.getParentFile().mkdirs();

            // If a file already there matches the expected checksum it is installed straight away,
            // with no download.
            if (!TextUtils.isEmpty(apkMD5)) {
                String fileMD5 = FileUtil.computeMd5(mFile);
                if (mFile.exists() && apkMD5.equals(fileMD5)) {
                    installApk(mFile);
                    return;
                }
            }
            mProgressDialog = new ProgressDialog(this);
            // The progress dialog can be dismissed only for optional updates; isDone is reset so
            // the completion step runs once for this download.
            mProgressDialog.setCancelable(!isForce);
            mProgressDialog.setTitle("正在下载文件，请保持网络畅通");
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mProgressDialog.show();
            isDone=true;
            downloadApk(downloadUrl);
            mNotificationUtil.showProgress();
        }
    }

    /**
     * The builder is created once and reused, with only the message replaced on each call.
     */
    private void showNotification(String message) {
        if (dialog == null) {
            dialog = new AlertDialog.Builder(this);
            dialog.setTitle("停车通知");
            dialog.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }
        dialog.setMessage(message.trim());
        dialog.show();
    }

    /**
     * Guards the completion step in onProgress so it runs at most once per download, even if done
     * is reported more than once.
     */
    private boolean isDone=true;
    private void downloadApk(String downloadUrl) {
        downloadFile(downloadUrl, new ProgressListener() {
            @Override
            public void onProgress(long currentBytesCount, long totalBytesCount, boolean done) {
                if (done&&isDone) {
                    Logger.logInfo("下载成功");
                    mProgressDialog.dismiss();
                    mNotificationUtil.setContentTitle("下载成功");
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mNotificationUtil.cancelNotification();
                        }
                    },5000);
                    isDone=false;
                }
                // Percent is derived from byte counts, e.g. 512000 of 2048000 bytes gives 25 and
                // the label "500k/2000k"; a total of zero or less gives 0.
                int progress = totalBytesCount > 0 ? (int) (currentBytesCount * 100 / totalBytesCount) : 0;
                mProgressDialog.setProgress(progress);
                String progressNumberFormat = (int) (currentBytesCount / 1024) + "k/" + (int) (totalBytesCount) / 1024 + "k";
                mNotificationUtil.updateProgress(progress, progressNumberFormat);
                mProgressDialog.setProgressNumberFormat(progressNumberFormat);

            }

            @Override
            public void onPreExecute(long contentLength) {
            }
        }, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // mCall is cleared so a new download can start; a cancelled call, as from
                // onDestroy, gets no error toast.
                Logger.logError(e.toString());
                mCall = null;
                if (call.isCanceled()) return;
                downloadFailed("网络错误，请稍后再试");
            }

            @Override
            public void onResponse(Call call,Response response) {
                if (response != null) {
                    FileOutputStream outputStream = null;
                    try {
                        // A non-2xx status is turned into an IOException so it shares the
                        // network-error path.
                        if (!response.isSuccessful()) throw new IOException("HTTP " + response.code());
                        InputStream inputStream = response.body().byteStream();
                        outputStream = new FileOutputStream(mFile);
                        byte[] b=new byte[2048];
                        int j = 0;
                        // Reading the body in 2048-byte chunks is what drives
                        // ProgressResponseBody, so progress callbacks fire during this loop.
                        while ((j = inputStream.read(b)) != -1) {
                            outputStream.write(b,0, j);
                        }
                        outputStream.flush();
                        outputStream.close();
                        inputStream.close();

                        // The APK is installed only if no checksum was given or the written file
                        // matches; a mismatching file is deleted so the reuse check cannot pick it
                        // up later.
                        if (TextUtils.isEmpty(apkMD5) || apkMD5.equals(FileUtil.computeMd5(mFile))) {
                            installApk(mFile);
                        } else {
                            Logger.logError("download failure: md5 mismatch");
                            mFile.delete();
                            downloadFailed("下载文件校验失败，请稍后再试");
                        }

                    } catch (IOException e) {
                        Logger.logError("download failure:"+e.toString());
                        downloadFailed("网络错误，请稍后再试");
                    } finally {
                        // Runs on every outcome: mCall is cleared, the body closed, and the output
                        // stream closed again in case an exception came before the first close.
                        mCall = null;
                        response.body().close();
                        if (outputStream != null) {
                            try {
                                outputStream.close();
                            } catch (IOException ignored) {
                            }
                        }
                    }
                }
            }
        });
    }
    /**
     * Ends a failed download: the notification goes, and on the UI thread the message is toasted
     * and the progress dialog closed.
     */
    private void downloadFailed(final String message) {
        mNotificationUtil.cancelNotification();
        // OkHttp runs enqueue callbacks on a background thread, so the toast and the dialog
        // dismissal are posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MainActivity.this,message,Toast.LENGTH_SHORT).show();
                mProgressDialog.dismiss();
            }
        });
    }

    public void downloadFile(String url, final ProgressListener listener, Callback callback) {
        // The base client with 10-second timeouts is built once; each download derives a client
        // from it whose interceptor wraps the response body in ProgressResponseBody with this
        // download's listener, leaving the shared client unchanged.
        if (okHttpClient == null) {
            okHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(10000, TimeUnit.MILLISECONDS)
                    .readTimeout(10000, TimeUnit.MILLISECONDS)
                    .writeTimeout(10000, TimeUnit.MILLISECONDS).build();
        }
        OkHttpClient client = okHttpClient.newBuilder().addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Interceptor.Chain chain) throws IOException {
                Response originalResponse = chain.proceed(chain.request());
                return originalResponse.newBuilder().body(new ProgressResponseBody(originalResponse.body(), listener)).build();
            }
        }).build();

        Request request = new Request.Builder()
                .url(url)
                .build();
        // mCall is assigned before enqueue so showDownLoadDialog and onDestroy can see the running
        // download.
        mCall = client.newCall(request);
        mCall.enqueue(callback);
        Logger.logError("mCall"+mCall.isExecuted());
    }
    /**
     * 获取签名
     *
     * @param context
     */
    public void getSignature(Context context) {

        // Looks up the package's signing certificates and converts the first to its hex string
        // form; an empty signature array would throw and land in the catch below.
        try {
            String packageName = context.getPackageName();
            PackageInfo packageInfo = getPackageManager().getPackageInfo(packageName,
                    PackageManager.GET_SIGNATURES);
            Signature[] signs = packageInfo.signatures;
            Signature sign = signs[0];
            String sha1 = sign.toCharsString();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 安装应用
     */
    protected void installApk(File file) {

        // Hands the APK to the system installer through an ACTION_VIEW intent with a file URI and
        // the package-archive MIME type.
        Intent intent = new Intent();

        intent.setAction(Intent.ACTION_VIEW);

        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");

        startActivity(intent);

    }

    @Override
    protected void onStop() {
        super.onStop();

    }


    @Override
    protected void onResume() {
        super.onResume();
    }
}
