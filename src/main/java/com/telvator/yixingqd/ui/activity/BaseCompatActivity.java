/*
 * Supplies the shared screen frame for activities. onCreate makes the status bar transparent
 * according to API level, inflates the activity_base_compat frame, and inflates the subclass
 * layout into view_container. It then calls initView, initData, initToolBar and setListener, in
 * that order. initView binds the toolbar and loading views, pads the toolbar below the status bar,
 * picks title or search, and creates the presenter. The loading, empty and failure helpers all
 * write to the same image, text and overlay views. A permission settings dialog is built once and
 * reused.
 */
package com.telvator.yixingqd.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telvator.yixingqd.R;
import com.telvator.yixingqd.h.dialog.DialogWrapper;
import com.telvator.yixingqd.h.dialog.PermissionFailedDialog;
import com.telvator.yixingqd.task.Executable;
import com.telvator.yixingqd.presenter.RequestHandler;
import com.telvator.yixingqd.util.FormatUtil;

/**
 * 基类Activity
 */
public abstract class BaseCompatActivity<P extends RequestHandler> extends AppCompatActivity {

    /**
     * initView gives this header top padding equal to the status bar height, because onCreate lets
     * content draw under the transparent status bar.
     */
    private RelativeLayout mToolHead;
    private ImageView     ivBack;
    TextView            tvTitle;
    protected TextView    tvMenu;
    protected RelativeLayout mRlSearch;
    protected RelativeLayout  viewContainer;
    protected View            mRootView;
    /**
     * The loading image, text and overlay are shared by every set*Show helper, so each call
     * overwrites the previous state. None of those helpers hides the overlay again.
     */
    protected ImageView       mLoadingImage;
    protected TextView        mLoadingText;
    protected RelativeLayout  mLoadingLayout;

    /**
     * Stays null until the end of initView, so initData can use it but code running before
     * initView cannot.
     */
    protected P               presenter;

    /**
     * Request code used when showSettingDialog opens the system app-details settings screen.
     */
    protected static final int REQUEST_CODE_SETTING = 300;

    /**
     * Built on the first showSettingDialog call and reused afterwards. Its callback keeps the
     * context from that first call, so later calls with another context still open settings for
     * the first one's package.
     */
    protected PermissionFailedDialog mSettingDialog;              //权限缺失的对话框
    /**
     * Holds the wrapper from the most recent show(); dismiss() closes it.
     */
    protected DialogWrapper mAlertDialog;

    /**
     * 监听Toolbar的返回键
     */
    protected abstract void onClickToolBarNavigationIcon();

    /**
     * 获取Toolbar的返回键的Icon id
     *
     * @return 返回键的Icon id
     */
    protected abstract int getToolBarNavigationIcon();

    /**
     * 获取布局的资源id
     *
     * @return layout
     */
    protected abstract int getLayoutId();

    /**
     * 初始化Toolbar Menu
     */
    protected void initMenuView() {
        // By default the menu view is hidden; subclasses override this to show it. It is called
        // from initView after tvMenu is bound.
        tvMenu.setVisibility(View.GONE);
    }

    /**
     * 初始化Toolbar的标题
     */
    protected void initToolBarTitle() {

    }

    /**
     * 获取标题上的字符串
     *
     * @return
     */
    protected abstract String getTitleString();

    /**
     * Runs from onCreate after initData, so initToolBarTitle and getToolBarNavigationIcon can rely
     * on data loaded there.
     */
    private void initToolBar() {
        initToolBarTitle();

        int navigationIconId = getToolBarNavigationIcon();
        // An icon id of 0 keeps the icon defined in the layout.
        if (navigationIconId != 0) {
            ivBack.setImageResource(navigationIconId);
        }
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickToolBarNavigationIcon();
            }
        });
    }

    /**
     * 初始化View
     */
    protected void initView() {
        // IDs resolve from the whole frame, including the subclass layout already inflated into
        // view_container.
        tvTitle = (TextView) findViewById(R.id.tv_title);
        ivBack = (ImageView) findViewById(R.id.iv_back);
        tvMenu = (TextView) findViewById(R.id.tv_menu);
        mRlSearch = (RelativeLayout) findViewById(R.id.rl_search);

        mToolHead = (RelativeLayout)findViewById(R.id.tool_head);
        mLoadingImage = (ImageView)findViewById(R.id.ic_act_park_detail_image);
        mLoadingText = (TextView)findViewById(R.id.tv_act_park_detail_text);
        mLoadingLayout = (RelativeLayout)findViewById(R.id.rl_act_park_detail_loading);
        // The toolbar and loading views must exist in the frame layout, because a missing one
        // would make these calls throw NullPointerException.
        mToolHead.setPadding(0, FormatUtil.getStatusBarHeight(this), 0, 0);
        // Exactly one of the title text and the search bar is visible. The default true shows the
        // title.
        if (isShowTitleTextView()) {
            tvTitle.setVisibility(View.VISIBLE);
            mRlSearch.setVisibility(View.GONE);
        } else {
            tvTitle.setVisibility(View.GONE);
            mRlSearch.setVisibility(View.VISIBLE);
        }
        initMenuView();
        // The presenter is created last, after every view is bound.
        presenter = providePresenter();
    }

    /**
     * 是否显示标题文本
     *
     * @return true 标题文本编辑框显示（默认值），false 搜索编辑框显示
     */
    protected boolean isShowTitleTextView() {
        return true;
    }

    /**
     * The resource-id overloads resolve the string and delegate to the String versions.
     */
    protected void ToastLong(int res) {
        ToastLong(getString(res));
    }

    protected void ToastLong(String txt) {
        Toast.makeText(this, txt, Toast.LENGTH_LONG).show();
    }

    protected void ToastShort(int res) {
        ToastShort(getString(res));
    }

    protected void ToastShort(String txt) {
        Toast.makeText(this, txt, Toast.LENGTH_SHORT).show();
    }

    protected void setListener(){

    }

    protected abstract void initData(Bundle savedInstanceState);

    protected abstract P providePresenter();


    /**
     * Shows the same empty-data icon and caller text as setNoDataShow(String). Only the method
     * name differs.
     */
    protected void setFailShow(String str) {
        mLoadingImage.setImageResource(R.mipmap.ic_date_empty);
        mLoadingText.setText(str);
        mLoadingLayout.setVisibility(View.VISIBLE);
    }

    protected void setNoDataShow(String str) {
        mLoadingImage.setImageResource(R.mipmap.ic_date_empty);
        mLoadingText.setText(str);
        mLoadingLayout.setVisibility(View.VISIBLE);
    }

    /**
     * The loading state uses the car icon and the string_loading text instead of the empty-data
     * icon.
     */
    protected void setLoadingShow() {
        mLoadingImage.setImageResource(R.mipmap.ic_car);
        mLoadingText.setText(R.string.string_loading);
        mLoadingLayout.setVisibility(View.VISIBLE);
    }

    protected void setNoDataShow() {
        mLoadingImage.setImageResource(R.mipmap.ic_date_empty);
        mLoadingText.setText(R.string.no_park_error);
        mLoadingLayout.setVisibility(View.VISIBLE);
    }


    protected void setFailShow() {
        mLoadingImage.setImageResource(R.mipmap.ic_date_empty);
        mLoadingText.setText(R.string.find_park_detail_fail);
        mLoadingLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int version = Build.VERSION.SDK_INT;
        // 透明状态栏，4.4 与 5.0及以上分别处理
        if (version >= 19 && version < 21) {
            // API 19–20 only support the translucent-status flag. Below 19 the window is left
            // unchanged.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else if (version >= 21) {
            Window window = getWindow();
            // On API 21+, clearing the translucent flags and setting
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS lets setStatusBarColor take effect.
            // LAYOUT_FULLSCREEN with LAYOUT_STABLE draws content behind the now-transparent bar.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }

        setContentView(R.layout.activity_base_compat);


        viewContainer = (RelativeLayout) findViewById(R.id.view_container);
        // A layout id of 0 means nothing is inflated and mRootView stays null. Because
        // attachToRoot is true, inflate returns viewContainer itself, not the root of the inflated
        // layout.
        int layoutId = getLayoutId();
        if (layoutId != 0) {
            mRootView = LayoutInflater.from(this).inflate(layoutId, viewContainer, true);
        }

        // initView has to run before initData so views and the presenter exist. initToolBar runs
        // after initData.
        initView();

        initData(savedInstanceState);

        initToolBar();

        setListener();
    }

    protected void showSettingDialog(final Context context) {
        if (mSettingDialog == null) {
            mSettingDialog = new PermissionFailedDialog(this, new Executable() {
                @Override
                public void execute() {
                    // Opens the system details screen for context's package, built as the URI
                    // "package:<name>", and expects a result under REQUEST_CODE_SETTING.
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri packageURI = Uri.fromParts("package", context.getPackageName(), null);
                    intent.setData(packageURI);
                    startActivityForResult(intent, REQUEST_CODE_SETTING);
                }

                @Override
                public void cancel() {
                    // Cancelling the dialog always closes this activity.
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
        // Does nothing if showSettingDialog was never called.
        if(mAlertDialog != null){
            mAlertDialog.dismiss();
        }
    }

    private Drawable createDrawable() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        Bitmap bitmap = Bitmap.createBitmap(metrics.widthPixels, FormatUtil.getStatusBarHeight(this), Bitmap.Config.RGB_565);
        new Canvas(bitmap).drawColor(getPrimaryDarkColor());
        BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
        return drawable;
    }

    private int getPrimaryDarkColor() {
        TypedArray actionbarSizeTypedArray = obtainStyledAttributes(new int[]{
                R.attr.colorPrimaryDark});
        int color = actionbarSizeTypedArray.getColor(0, 0xFF000000);
        actionbarSizeTypedArray.recycle();
        return color;
    }

}
