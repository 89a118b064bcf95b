/*
 * Adds a runtime-permission check and a permission settings dialog to the search screen base. The
 * base onCreate calls initView first; the override here then creates the presenter and the
 * denied-permission list. initData calls checkPermissions, which requests any missing location,
 * storage or phone-state permissions and stores in requestPermission whether it did.
 * initToolBarTitle shows the title text only when getTitleString returns non-empty text.
 */
package com.telvator.yixingqd.ui.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;

import com.telvator.yixingqd.h.dialog.DialogWrapper;
import com.telvator.yixingqd.h.dialog.PermissionFailedDialog;
import com.telvator.yixingqd.task.Executable;
import com.telvator.yixingqd.presenter.RequestHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * 基类Activity
 */
public abstract class BaseMapSearchCompatActivity<P extends RequestHandler> extends BaseSearchCompatActivity {

    public static final float MAP_ZOOM_DEFAULT = 17f;   //缺省的地图缩放级别

    /**
     * Flag for subclasses. No code here reads or writes it.
     */
    protected boolean clickMark;

    /**
     * Created in initView. checkPermissions clears it, then on API 23+ replaces it with a fresh
     * list of denied permissions.
     */
    private List<String> mDeniedPermissions; // 需要请求的权限列表
    private PermissionFailedDialog mSettingDialog;              //权限缺失的对话框
    private DialogWrapper mAlertDialog;
    protected P presenter;

    /**
     * True when checkPermissions sent a permission request during initData.
     */
    protected  boolean requestPermission;

    protected boolean showDialog;
    /**
     * Request code for the app-details settings screen opened from the dialog.
     */
    protected static final int REQUEST_CODE_SETTING = 300; //权限被拒后跳转到设置界面的requst code

    //权限请求处理方法
    @TargetApi(Build.VERSION_CODES.M)
    private boolean addPermission(List<String> list, String permission) {
        if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            if (shouldShowRequestPermissionRationale(permission)) {
                return true;
            }
            list.add(permission);
            return false;
        }
        return true;
    }

    /**
     * Returns true only on API 23+ when at least one of the four permissions is not granted. In
     * that case it requests just the denied ones with request code 127. Example: if both location
     * permissions are granted, it requests storage and phone state and returns true.
     */
    protected boolean checkPermissions() {
        // The list must be non-null here, which holds because the base onCreate calls initView
        // before initData.
        mDeniedPermissions.clear();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {  //需请求的权限
            mDeniedPermissions = getDeniedPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_PHONE_STATE);
            if (mDeniedPermissions.size() > 0) {
                requestPermissions(mDeniedPermissions.toArray(new String[mDeniedPermissions.size()]),
                        127);
                return true;
            }
        }
        return false;
    }

    //未经允许的权限
    private List<String> getDeniedPermissions(String... permissions) {
        List<String> deniedPermissionList = new ArrayList<>();
        // Below API 23 the list is always empty, since the system grants permissions at install
        // time there.
        if (Build.VERSION.SDK_INT >= 23) {
            for (String permission : permissions) {
                if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    deniedPermissionList.add(permission);
                }
            }
        }
        return deniedPermissionList;
    }

    /**
     * Returns true as soon as any listed permission should show a rationale. Below API 23 it
     * returns false.
     */
    protected boolean shouldShowRationalePermissions(String... permissions) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return false;
        for (String permission : permissions) {
            if (shouldShowRequestPermissionRationale(permission)) return true;
        }
        return false;
    }

    /**
     * 设置对话框
     * @param context
     */
    protected void showSettingDialog(Context context) {
        showSettingDialog(context,false);
    }

    /**
     * The dialog and its callback are built only on the first call, so the context and finish flag
     * from that call apply to every later show.
     */
    protected void showSettingDialog(final Context context, final boolean finish) {
        if (mSettingDialog == null) {
            mSettingDialog = new PermissionFailedDialog(this, new Executable() {
                @Override
                public void execute() {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri packageURI = Uri.fromParts("package", context.getPackageName(), null);
                    intent.setData(packageURI);
                    startActivityForResult(intent, REQUEST_CODE_SETTING);
                }

                @Override
                public void cancel() {
                    // Cancelling closes the activity only when finish was true.
                    if(finish)
                    finish();
                }
            });
        }
        mAlertDialog = mSettingDialog.show();
    }

    /**
     * 关闭权限不够的对话框
     */
    public void dismiss(){
        if(mAlertDialog != null){
            mAlertDialog.dismiss();
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Records whether a runtime permission request is now pending.
        requestPermission = checkPermissions();
    }

    @Override
    protected void initToolBarTitle() {
        super.initToolBarTitle();
        String titleString = getTitleString();
        // A null or empty title leaves the title/search visibility set by the layout unchanged.
        if(TextUtils.isEmpty(titleString)){
            return;
        }
        if(tvTitle != null){
            tvTitle.setText(titleString);
            tvTitle.setVisibility(View.VISIBLE);
            mRlSearch.setVisibility(View.GONE);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void initView() {
        super.initView();
        // The superclass is extended without a type argument, so providePresenter returns
        // RequestHandler and is cast unchecked to P into this class's own presenter field.
        presenter = (P) providePresenter();
        mDeniedPermissions = new ArrayList<>();
    }

}
