/*
 * Shows the app's "about us" screen: it fills one text view with the installed version name and
 * another with the customer-service phone number from resources. Tapping the phone line opens a
 * confirm dialog, and confirming opens the dialer with that number. The two text views are
 * assigned in initView and must exist before initData writes text to them or setListener attaches
 * the click handler; otherwise a NullPointerException follows.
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
import android.view.View;
import android.widget.TextView;

import com.telvator.yixingqd.R;
import com.telvator.yixingqd.presenter.RequestHandler;

/**
 * <p>
 * 文件描述：关于我们
 */

public class AboutUsActivity extends BaseTitleCompatActivity implements View.OnClickListener {
    private TextView mVersionTv;
    private TextView mContactTv;

    /**
     * This screen makes no requests, so it supplies no presenter.
     */
    @Override
    protected RequestHandler providePresenter() {
        return null;
    }

    /**
     * A null context is ignored, so the screen simply does not open.
     */
    public static void launchActivity(Context context) {
        if (context != null) {
            Intent intent = new Intent(context, AboutUsActivity.class);
            context.startActivity(intent);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_about_us;
    }

    @Override
    protected String getTitleString() {
        return "关于我们";
    }

    @Override
    protected int getToolBarNavigationIcon() {
        return 0;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        try {
            PackageManager packageManage = getPackageManager();
            // Looks up this app's own package; if the lookup throws, both setText calls below are
            // skipped and neither the version nor the phone line is filled.
            PackageInfo packageInfo = packageManage.getPackageInfo(getPackageName(), 0);
            String version = packageInfo.versionName;

            mVersionTv.setText("版本号 v" + version);
            mContactTv.setText("运营服务电话：" + getString(R.string.string_customer_service_phone));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initView() {
        super.initView();
        mVersionTv = (TextView) findViewById(R.id.tv_act_about_us_version);
        mContactTv = (TextView) findViewById(R.id.tv_act_contact);
    }

    /**
     * ACTION_CALL places the call directly, which on Android needs the CALL_PHONE permission,
     * unlike wantCallPhone.
     */
    public void makeCallPhone(String phone) {
        Intent intent = new Intent(Intent.ACTION_CALL);
        Uri data = Uri.parse("tel:" + phone);
        intent.setData(data);
        startActivity(intent);
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_act_contact) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // The dialog title repeats the visible text, prefix included, while the number
            // actually dialed comes straight from the string resource.
            builder.setTitle(mContactTv.getText().toString());
            builder.setPositiveButton("拨打", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    wantCallPhone(getString(R.string.string_customer_service_phone));
                }
            });
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();
        }
    }

    @Override
    protected void onClickToolBarNavigationIcon() {
        finish();
    }

    @Override
    protected void setListener() {
        super.setListener();
        // Only the phone line is wired to onClick, which is why onClick checks that one id.
        mContactTv.setOnClickListener(this);
    }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in, so the user still has to
     * confirm, and no call permission is required.
     */
    public void wantCallPhone(String phone) {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        Uri data = Uri.parse("tel:" + phone);
        intent.setData(data);
        startActivity(intent);
    }
}
