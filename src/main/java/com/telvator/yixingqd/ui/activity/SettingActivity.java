/*
 * Runs the settings screen, where each row is wired to one click handler that switches on the view
 * id. initView looks up the views, and setListener and initData then use those fields, so initView
 * has to run before either of them. Logout is confirmed in a dialog, then a loginoff request is
 * sent without waiting for its result. After that, local session data is cleared, a USER_REFRESH
 * event is posted, and the screen closes. The isUpdate and showCount fields link a version-check
 * click to later permission results, so a download retry happens only once.
 */
package com.telvator.yixingqd.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.telvator.yixingqd.R;
import com.telvator.yixingqd.TransportationApp;
import com.telvator.yixingqd.config.ApiUrls;
import com.telvator.yixingqd.session.TransportConfig;
import com.telvator.yixingqd.event.EventMessage;
import com.telvator.yixingqd.util.ApkDownloader;
import com.telvator.yixingqd.util.Logger;
import com.telvator.yixingqd.util.VersionChecker;
import com.telvator.yixingqd.helper.AppInfoHelper;
import com.telvator.yixingqd.model.bean.HomeParkStateBean;
import com.telvator.yixingqd.presenter.RequestHandler;
import com.telvator.yixingqd.net.ApiRequest;
import com.telvator.yixingqd.net.ResponseCallback;
import com.telvator.yixingqd.net.UrlSigner;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SettingActivity extends BaseTitleCompatActivity implements View.OnClickListener{

    private TextView mExitBtn;
    private RelativeLayout mVersionLayout;
    private TextView mVersionName;
    private TextView mEvaluation;//评价
    private TextView mProtocol;//协议
    /**
     * Market app package names. Several constants hold the same default store package, so picking
     * among them does not always change the target app.
     */
    private static final String BAIDU_PACKAGE_NAME = "com.baidu.appsearch";//百度手机助手
    private static final String WANDOUJIA_PACKAGE_NAME = "com.android.vending";//默认应用商店
    private static final String HUAWEI_PACKAGE_NAME = "com.android.vending";//默认应用商店
    private static final String XIAOMI_PACKAGE_NAME = "com.android.vending";//默认应用商店
    private static final String TECENT_PACKAGE_NAME = "com.tencent.android.qqdownloader";//应用宝
    private static final String HIAPK_PACKAGE_NAME = "com.android.vending";//默认应用商店
    private static final String GOAPK_PACKAGE_NAME = "com.android.vending";//默认应用商店
    private static final String TAOBAO_PACKAGE_NAME = "com.android.vending";//默认应用商店
    private static final String QIHOO_PACKAGE_NAME = "com.qihoo.appstore";//360手机助手
    private static final String GOOGLEPLAY_PACKAGE_NAME = "com.android.vending";//默认应用商店

    private TextView mAboutUs;
    /**
     * Counts permission results received after a version check. Only the first one retries the
     * download; every later one shows a toast instead.
     */
    private int showCount = 0;


    /**
     * Collects the package name of every installed app and then tests membership, so each call
     * walks the full installed list. A null list gives an empty name list and a false result.
     */
    private boolean isAvilible(String packageName) {
        final PackageManager packageManager = getPackageManager();//获取packagemanager
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);//获取所有已安装程序的包信息
        List<String> pName = new ArrayList<String>();//用于存储所有已安装程序的包名
        //从pinfo中将包名字逐一取出，压入pName list中
        if(pinfo != null){
            for(int i = 0; i < pinfo.size(); i++){
                String pn = pinfo.get(i).packageName;
                pName.add(pn);
            }
        }
        return pName.contains(packageName);//判断pName中是否有目标程序的包名，有TRUE，没有FALSE
    }

    /**
     * A null context does nothing instead of throwing, so callers need not check it.
     */
    public static void launchActivity(Context context){
        if (context!=null){
            Intent intent = new Intent(context,SettingActivity.class);
            context.startActivity(intent);
        }
    }

    /**评分*/
    private void launchAppDetail(String appPkg, String marketPkg) {
        // An empty appPkg returns before any intent is built. An empty marketPkg leaves the intent
        // unrestricted, so the system picks which app handles the market link. Any failure to
        // start it, such as no app handling the link, is caught and reported with a toast.
        try {
            if (TextUtils.isEmpty(appPkg)) return;

            Uri uri = Uri.parse("market://details?id=" + appPkg);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            if (!TextUtils.isEmpty(marketPkg)) {
                intent.setPackage(marketPkg);
            }
            // Adds FLAG_ACTIVITY_NEW_TASK so the market page opens in its own task rather than on
            // this activity's back stack.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            ToastShort("您没有安装应用市场");
        }
    }
    /**
     * Set only by a click on the version row and never reset, so any later permission result in
     * this activity counts toward showCount.
     */
    private boolean isUpdate = false;

    @Override
    protected void initData(Bundle savedInstanceState) {
        // A stored mobile number is taken as the logged-in signal, so the logout button is shown
        // only when one exists.
        if (!TextUtils.isEmpty(TransportConfig.getInstance(this).getMobile())){
            mExitBtn.setVisibility(View.VISIBLE);
        }else{
            mExitBtn.setVisibility(View.GONE);
        }
        try {
            // If the package lookup fails, the version label keeps whatever text the layout gave
            // it.
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            mVersionName.setText("v" + versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initView() {
        super.initView();
        mExitBtn = (TextView) findViewById(R.id.btn_exit);
        mVersionLayout = (RelativeLayout)findViewById(R.id.ll_check_version);
        mVersionName = (TextView)findViewById(R.id.tv_check_version_name);
        mEvaluation = (TextView)findViewById(R.id.tv_act_setting_evaluation);
        mProtocol = (TextView)findViewById(R.id.tv_act_setting_protocol);
        mAboutUs = (TextView)findViewById(R.id.tv_act_setting_about_us);
    }

    /**
     * Both callbacks are empty, so a failed server logout is never reported. The local logout in
     * the dialog goes ahead either way.
     */
    private void requestLoginOut() {
        HashMap<String, String> params = new HashMap<>();
        params.put("action", "loginoff");
        params.put("mobile", TransportConfig.getInstance(this).getMobile());
        // The signed URL carries the action and the stored mobile number as its parameters.
        String url = UrlSigner.buildSignedUrl(ApiUrls.carLoginUrl, params);
        Logger.logDebug("url:" + url);
        new ApiRequest<>(this, url, Object.class, new ResponseCallback<Object>() {
            @Override
            public void onResponse(Object data) {}
            @Override
            public void onErrorResponse(String errorMsg) {}
        }).send();
    }

    private void showExitDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("确定要退出登录？");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The logout request is built before the stored config is cleared, because it
                // reads the mobile number from that config. Reversing these two steps would send
                // the request without a number.
                requestLoginOut();
                // Clears the saved session but keeps invoice data.
                TransportConfig.getInstance(SettingActivity.this).clearExceptInvoice();

                EventMessage eventMessage = new EventMessage();
                eventMessage.type = EventMessage.EventType.USER_REFRESH;
                // Tells other subscribers the user changed so they can refresh their
                // login-dependent views.
                EventBus.getDefault().post(eventMessage);
                // Drops the cached home park state so the next session does not see the old user's
                // data.
                TransportationApp.setHomeParkState((HomeParkStateBean) null);

                //解除极光推送绑定
                JPushInterface.deleteAlias(SettingActivity.this, 1);
                // Hides the button before finishing, in case the screen stays visible briefly.
                mExitBtn.setVisibility(View.GONE);
                SettingActivity.this.finish();
                ToastShort("退出登录成功");
            }
        });
        builder.setNegativeButton("取消",new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    @Override
    protected RequestHandler providePresenter() {
        // The screen makes no presenter-driven requests, so it returns none.
        return null;
    }

    @Override
    protected int getToolBarNavigationIcon() {
        return 0;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    protected String getTitleString() {
        return "设置";
    }

    @Override
    protected void onClickToolBarNavigationIcon() {finish();}

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Example: the first result after a version-check click sets showCount to 1, which is
        // below 2, so the saved download URL is retried. A second result sets it to 2 and shows
        // the permission toast instead.
        if (isUpdate){
            showCount += 1;
            if (showCount<2){
                ApkDownloader.downloadSavedUrl(this, TransportationApp.iconCopied);
            }else {
                Toast.makeText(this, "需获取权限后才能下载更新，请授予文件读写权限", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_exit:
                showExitDialog();
                break;
            case R.id.ll_check_version:
                // Marks that an update flow has started, so later permission results are treated
                // as coming from the download.
                isUpdate = true;
                // Starts the version check with its flag set to true.
                VersionChecker.checkVersion(SettingActivity.this, true);
                break;
            case R.id.tv_act_setting_evaluation://评价
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("请给予我们反馈和评价");
                builder.setMessage("您即将前往应用市场页面，对\"" + AppInfoHelper.getAppName(this) + "\"进行反馈和评价。");
                builder.setPositiveButton("前往评价", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Passes an empty market package so any installed market app can open this
                        // app's page.
                        launchAppDetail(getPackageName(), "");
                    }
                });
                builder.setNegativeButton("取消",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.show();
                break;
            case R.id.tv_act_setting_protocol://协议
                HtmlActivity.launchActivity(this,103,"");
                break;
            case R.id.tv_act_setting_about_us:
                AboutUsActivity.launchActivity(this);
                break;
        }
    }

    @Override
    protected void setListener() {
        super.setListener();
        // These listeners point at views found in initView and would throw if that method had not
        // run first.
        mExitBtn.setOnClickListener(this);
        mVersionLayout.setOnClickListener(this);
        mEvaluation.setOnClickListener(this);
        mProtocol.setOnClickListener(this);
        mAboutUs.setOnClickListener(this);
    }
}
