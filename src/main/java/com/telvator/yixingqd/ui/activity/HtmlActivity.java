/*
 * Shows a web page inside the app, with the page and the toolbar title chosen from the "type"
 * extra or from a "url" extra. initView reads the extras, and getTitleString maps the type to a
 * title and, for types 103 and 104, also fills mUrl. onCreate loads mUrl after super.onCreate
 * returns, or shows an empty state if mUrl is still empty. The chrome client drives the top
 * progress bar. When a page title looks like an error, it runs a simulated progress that ends in a
 * tap-to-retry message.
 */
package com.telvator.yixingqd.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvator.yixingqd.R;
import com.telvator.yixingqd.util.FormatUtil;
import com.telvator.yixingqd.util.Logger;
import com.telvator.yixingqd.config.ApiUrls;
import com.telvator.yixingqd.presenter.RequestHandler;
import com.telvator.yixingqd.ui.weight.HProgressBarLoading;

/**
 * 功能描述：html页面统一跳转
 *
 */
public class HtmlActivity extends BaseTitleCompatActivity {

    private WebView mWebView;
    private HProgressBarLoading mTopProgress;
    private TextView mTvCenterBadnet;
    private RelativeLayout mActivityBasicWeb;
    /**
     * Page kind taken from the "type" extra. It selects the title and, for 103 and 104, the URL
     * that getTitleString builds.
     */
    private int mType;
    public static final String LoadURLPro = "HisI/html/protocol.html";
    public static final String LoadURLCard = "http://prep.tingjiandan.com/tcmonthly_web/thirdDispatch?channel=150&";
    private String mUrl;

    private boolean isContinue = false;
    private boolean isFirst = true;
    /**
     * First non-empty title the web view reported. onKeyDown compares the toolbar title with it to
     * decide between going back and closing.
     */
    private String mTitle;

    /**
     * Query values for type 104. They are replaced from the intent only when no url extra is
     * present.
     */
    private String authId = "YOUR_AUTH_ID";
    private String pmParkId = "YOUR_PM_PARK_ID";
    private ImageView mEmptyImage;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_protocol;
    }

    @Override
    protected RequestHandler providePresenter() {
        return null;
    }

    @Override
    protected String getTitleString() {
        // Besides returning the title, cases 103 and 104 overwrite mUrl. For type 104 with authId
        // "a" and pmParkId "p", the built address ends in "authId=a&pmParkId=p".
        switch (mType) {
            //用户协议
            case 103:
                mUrl = ApiUrls.hostUrl + LoadURLPro;
                return getResources().getString(R.string.app_name) + "用户服务协议";
            case 106:
                return "服务协议";
            case 107:
                return "活动通知";
            //剩余车位详情
            case 108:
                return "剩余车位详情";
            //包月车位协议
            case 109:
                return "包月车位协议";
            //共享车位协议
            case 105:
                return "共享车位协议";
            case 104:
                mUrl = LoadURLCard + "authId=" + authId + "&pmParkId=" + pmParkId;
                return "长租办理";
            default:
                return "";
        }
    }

    @Override
    protected int getToolBarNavigationIcon() {
        return 0;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        if (tvTitle != null) {
            tvTitle.setMaxEms(20);
        }
    }

    @Override
    protected void initView() {
        super.initView();
        mWebView = (WebView) findViewById(R.id.web_act_protocol_content);
        mTopProgress = (HProgressBarLoading) findViewById(R.id.top_progress);
        mTvCenterBadnet = (TextView) findViewById(R.id.tv_center_badnet);
        mActivityBasicWeb = (RelativeLayout) findViewById(R.id.activity_basic_web);
        mEmptyImage = (ImageView) findViewById(R.id.iv_act_html_empty_image);

        Intent intent = getIntent();
        if (intent != null) {
            // A missing type falls back to 103, the agreement page case.
            mType = intent.getIntExtra("type", 103);
            mUrl = intent.getStringExtra("url");

            // The launcher that takes authId and pmParkId sets no url extra, so the lookup returns
            // null. Only then are these two values read from the intent.
            if (TextUtils.isEmpty(mUrl)) {
                authId = intent.getStringExtra("authId");
                pmParkId = intent.getStringExtra("pmParkId");
            }

        } else {
            finish();
        }
    }

    @Override
    protected void onClickToolBarNavigationIcon() {
        finish();
    }

    @Override
    protected void setListener() {
        // Downloads are handed to another app through a browsable VIEW intent instead of being
        // saved by the web view.
        mWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setData(Uri.parse(url));
                startActivity(intent);
            }
        });
    }

    /**
     * For pages whose address is built from authId and pmParkId. No url extra is set, so initView
     * takes these values.
     */
    public static void launchActivity(Context context, int type,String authId,String pmParkid) {
        if (context != null) {
            Intent intent = new Intent(context, HtmlActivity.class);
            intent.putExtra("type", type);
            intent.putExtra("authId", authId);
            intent.putExtra("pmParkId", pmParkid);
            context.startActivity(intent);
        }
    }

    /**
     * For callers that already have the full address to load.
     */
    public static void launchActivity(Context context, int type,String url) {
        if (context != null) {
            Intent intent = new Intent(context, HtmlActivity.class);
            intent.putExtra("type", type);
            intent.putExtra("url", url);
            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initWebSetting();
        // mUrl is checked only after super.onCreate, so any value from the intent or from
        // getTitleString must be set by then. An empty value shows the failure text and image in
        // place of the web view.
        if (TextUtils.isEmpty(mUrl)) {
            mWebView.setVisibility(View.GONE);
            mTvCenterBadnet.setText("加载失败，请重试");
            mEmptyImage.setVisibility(View.VISIBLE);
            mTvCenterBadnet.setVisibility(View.VISIBLE);
        } else {
            Logger.logError(mUrl);
            mWebView.setVisibility(View.VISIBLE);
            mWebView.loadUrl(mUrl);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back steps through web history only while the toolbar title differs from mTitle. Once
        // they match, or mTitle is empty, or there is no history, the screen closes. For example,
        // if the first page is titled "A" and a link opens "B", back from "B" goes to "A", and
        // back from "A" finishes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            Logger.logError("" + mTitle);
            if (mWebView.canGoBack()) {
                if (!TextUtils.isEmpty(mTitle) && !mTitle.equals(tvTitle.getText())) {

                    mWebView.goBack();
                } else {
                    finish();
                }
                return true;
            } else {
                finish();
            }

        }
        return super.onKeyDown(keyCode, event);
    }

    private void initWebSetting() {
        //设置支持JavaScript
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setCacheMode(android.webkit.WebSettings.LOAD_NO_CACHE);
        webSettings.setDomStorageEnabled(false);

        // JavaScript and DOM storage are on. Pinch zoom works without the on-screen zoom buttons,
        // and pages are laid out for a wide viewport, then scaled to fit the screen.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setUseWideViewPort(true);//是否适应屏幕
        webSettings.setLoadWithOverviewMode(true);//是否适应屏幕


        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {

                super.onProgressChanged(view, newProgress);


                // While offline, the bar is not updated and the completion step is skipped, so it
                // is neither driven to 100 nor faded out here.
                if (!FormatUtil.isNetworkConnected((Context) HtmlActivity.this)) {
                    return;
                }

                //动态上升进度
                mTopProgress.setNormalProgress(newProgress);
                // A fully loaded page fades the bar out and keeps the retry text hidden.
                if (newProgress == 100) {
                    finishOperation(true);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {

                super.onReceivedTitle(view, title);
                Logger.logInfo("title:" + title);

                // Only the first non-empty title is stored in mTitle. Later titles update only the
                // toolbar.
                if (isFirst) {
                    if (!TextUtils.isEmpty(title)) {
                        isFirst = false;
                        mTitle = title;
                    }
                }

                setTitleString(title);

                // A title containing "error" in any letter case, or equal to the fixed not-found
                // text, counts as a failed load. Any other title makes a hidden web view visible
                // again, which restores the page after a retry.
                if (title.toLowerCase().contains("error") || title.equals("找不到网页")) {
                    errorOperation();
                } else if (mWebView.getVisibility() != View.VISIBLE) {

                    mWebView.setVisibility(View.VISIBLE);
                    mTvCenterBadnet.setVisibility(View.INVISIBLE);
                }

            }
        });

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false makes this web view load every link itself instead of handing it
                // to another app.
                return false;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                //https证书有问题时，取消加载
                handler.cancel();
            }
        });
    }

    /**
     * Hides the page and animates the bar to 80, then to 100, each step with a length of 3500.
     * Only after both steps does finishOperation(false) show the retry text. The second animation
     * starts from the first one's end callback, so the two steps never overlap.
     */
    private void errorOperation() {
        mWebView.setVisibility(View.INVISIBLE);
        if (View.INVISIBLE == mTopProgress.getVisibility()) {
            mTopProgress.setVisibility(View.VISIBLE);
        }
        //模拟进度条
        mTopProgress.animateProgress(80, 3500, new HProgressBarLoading.OnEndListener() {
            @Override
            public void onEnd() {

                mTopProgress.animateProgress(100, 3500, new HProgressBarLoading.OnEndListener() {
                    @Override
                    public void onEnd() {
                        finishOperation(false);
                    }
                });
            }
        });
    }

    /**
     * done decides whether the retry text shows: true hides it, false shows it. The click listener
     * is installed in both cases, so tapping the text hides it, reloads the page and shows the web
     * view again.
     */
    private void finishOperation(boolean done) {

        mTopProgress.setNormalProgress(100);
        mTvCenterBadnet.setVisibility(done ? View.INVISIBLE : View.VISIBLE);
        mTvCenterBadnet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTvCenterBadnet.setVisibility(View.INVISIBLE);
                mWebView.reload();
                mWebView.setVisibility(View.VISIBLE);
            }
        });

        hideProgressWithAnim();
    }


    /**
     * Fades the bar from opaque to transparent over 1000 ms, then sets it INVISIBLE. The set does
     * not keep its final state, so without the end listener the bar would reappear fully drawn.
     */
    private void hideProgressWithAnim() {

        AnimationSet topAnim = getDismissAnim(this);
        topAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mTopProgress.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mTopProgress.startAnimation(topAnim);
    }

    private AnimationSet getDismissAnim(Context context) {
        AnimationSet alphaTop = new AnimationSet(context, null);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
        alphaAnimation.setDuration(1000);
        alphaTop.addAnimation(alphaAnimation);
        return alphaTop;
    }


}
