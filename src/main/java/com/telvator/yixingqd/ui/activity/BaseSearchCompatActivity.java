/*
 * Provides the frame for search screens. onCreate makes the status bar transparent by API level,
 * inflates activity_base_search_compat, and inflates the subclass layout into view_container. It
 * then calls initView, initToolBar, initData and setListener, in that order. initView binds the
 * toolbar, pads it below the status bar, and binds the empty-view and network-error panels through
 * initAbnormalView. refreshAbnormalView switches between those panels. This class never assigns
 * the presenter; subclasses must do so.
 */
package com.telvator.yixingqd.ui.activity;

import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvator.yixingqd.R;
import com.telvator.yixingqd.presenter.RequestHandler;
import com.telvator.yixingqd.util.FormatUtil;

/**
 * 基类Activity
 */
public abstract class BaseSearchCompatActivity<P extends RequestHandler> extends AppCompatActivity {

    private ImageView        ivBack;
    TextView                 tvTitle;
    /**
     * Bound to the tv_search view. No code here reads it.
     */
    TextView                 tvSearchTitle;
    protected TextView       tvMenu;
    protected RelativeLayout mRlSearch;
    protected RelativeLayout viewContainer;
    protected View           mRootView;


    /**
     * Bound in initAbnormalView. refreshAbnormalView keeps at most one of the empty and error
     * panels visible.
     */
    protected LinearLayout llNetworkError;
    protected LinearLayout llEmptyView;
    protected LinearLayout llRoot;
    protected Button btnRefresh;
    private RelativeLayout mToolHead;
    protected ImageView mBlackImage;

    /**
     * Never assigned in this class, so it stays null unless a subclass sets it.
     */
    protected P presenter;

    protected static final int REQUEST_CODE_SUGGEST = 1000;

    /**
     * 监听Toolbar的返回键
     */
    protected void onClickToolBarNavigationIcon(){
        finish();
    };

    /**
     * 获取标题上的字符串
     * @return
     */
    protected abstract String getTitleString();

    protected abstract int getToolChildLayout();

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
     * 初始化Toolbar的标题
     */
    protected void initToolBarTitle() {

    }

    /**
     * Called from onCreate before initData, so initToolBarTitle and getTitleString run before any
     * data is loaded.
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

        // Views resolve from the frame and the subclass layout inflated into view_container.
        llRoot = (LinearLayout) findViewById(R.id.ll_root);
        tvMenu = (TextView)findViewById(R.id.tv_menu);
        tvSearchTitle = (TextView)findViewById(R.id.tv_search);
        tvTitle = (TextView)findViewById(R.id.tv_title);
        ivBack = (ImageView) findViewById(R.id.iv_back);
        mRlSearch = (RelativeLayout) findViewById(R.id.rl_search);

        mToolHead = (RelativeLayout)findViewById(R.id.tool_head);
        // Top padding equal to the status bar height keeps the toolbar below the transparent bar.
        // tool_head must exist, or this throws NullPointerException.
        mToolHead.setPadding(0, FormatUtil.getStatusBarHeight(this), 0, 0);
        ivBack = (ImageView) findViewById(R.id.iv_back);
        mBlackImage = (ImageView) findViewById(R.id.iv_act_park_map_black);

        // This is an overridable hook, so subclasses can bind their own empty and error views.
        initAbnormalView();
    }

    protected void initAbnormalView(){
        llNetworkError = (LinearLayout)findViewById(R.id.ll_network_error);
        btnRefresh = (Button) findViewById(R.id.btn_refresh);
        llEmptyView = (LinearLayout)findViewById(R.id.ll_empty_view);
    }

    /**
     * The empty view takes precedence. Example: (true, true) shows the empty view and hides the
     * error view, while (false, false) hides both.
     */
    protected void refreshAbnormalView(boolean isEmptyView,boolean isNetworkError){
        // A finishing activity is skipped, so late callbacks do not touch its views.
        if(isFinishing()) return;
        if(isEmptyView){
            llEmptyView.setVisibility(View.VISIBLE);
            llNetworkError.setVisibility(View.GONE);
        }else if(isNetworkError){
            llEmptyView.setVisibility(View.GONE);
            llNetworkError.setVisibility(View.VISIBLE);
        }else{
            llEmptyView.setVisibility(View.GONE);
            llNetworkError.setVisibility(View.GONE);
        }
    }

    /**
     * Empty hook that onCreate calls last, after data is initialised.
     */
    protected  void setListener(){

    }

    protected  abstract void initData(Bundle savedInstanceState);

    protected  abstract P providePresenter();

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
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS lets setStatusBarColor take effect. The layout
            // flags let content draw behind the transparent bar.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }

        setContentView(R.layout.activity_base_search_compat);


        viewContainer = (RelativeLayout) findViewById(R.id.view_container);
        int layoutId = getLayoutId();
        // A layout id of 0 leaves mRootView null. With attachToRoot true, inflate returns
        // viewContainer rather than the root of the inflated layout.
        if (layoutId != 0) {
            mRootView = LayoutInflater.from(this).inflate(layoutId, viewContainer, true);
        }

        // initView must come first, because subclasses such as the map base create their state in
        // it before initData uses it.
        initView();

        // Unlike BaseCompatActivity, the toolbar is set up before initData, so title logic cannot
        // depend on data loaded there.
        initToolBar();

        initData(savedInstanceState);

        setListener();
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
