/*
 * Lets a signed-in user submit free-text feedback. A tap on the confirm button reads the text
 * field, rejects blank input and passes the text to feedBack. feedBack builds a signed request URL
 * and sends it with a loading indicator. The response callback reports the outcome with a toast
 * and closes the screen only on success, so the typed text stays for another try after a failure.
 */
package com.telvator.yixingqd.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.telvator.yixingqd.R;
import com.telvator.yixingqd.util.Logger;
import com.telvator.yixingqd.config.ApiUrls;
import com.telvator.yixingqd.session.TransportConfig;
import com.telvator.yixingqd.model.bean.Response;
import com.telvator.yixingqd.presenter.RequestHandler;
import com.telvator.yixingqd.net.ApiRequest;
import com.telvator.yixingqd.net.BaseRequest;
import com.telvator.yixingqd.net.ResponseCallback;
import com.telvator.yixingqd.net.UrlSigner;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 功能描述：意见反馈
 *
 */
public class FeedBackActivity extends BaseTitleCompatActivity implements View.OnClickListener {

    private EditText mFeedBackEdt;
    private Button mConfirmBtn;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_feed_back;
    }

    @Override
    protected RequestHandler providePresenter() {
        return null;
    }

    @Override
    protected String getTitleString() {
        return getString(R.string.feedback);
    }

    @Override
    protected int getToolBarNavigationIcon() {
        return 0;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void initView() {
        super.initView();
        mFeedBackEdt = (EditText) findViewById(R.id.feedbackEt);
        mConfirmBtn = (Button) findViewById(R.id.btn_confirm);
        mConfirmBtn.setOnClickListener(this);
    }

    @Override
    protected void onClickToolBarNavigationIcon() {
        finish();
    }

    private void feedBack(String advice) throws UnsupportedEncodingException {

        // Every parameter goes into this map before UrlSigner builds the URL, so a new field has
        // to be added here, before signing, for the signature to cover it.
        Map<String, String> params = new HashMap<>();
        params.put("action", "advice");
        params.put("mobile", TransportConfig.getInstance(this).getMobile());
        // The advice is percent-encoded as UTF-8 before signing, so a space, for example, becomes
        // "+". Java always supports UTF-8, so the declared exception does not arise from this
        // call.
        params.put("advice", URLEncoder.encode(advice,"UTF-8"));
        String url = UrlSigner.buildSignedUrl(ApiUrls.carOwnerUrl, params);

        Logger.logDebug("url:" + url);

        BaseRequest request = new ApiRequest<>(this, url, Response.class, new ResponseCallback<Response>() {
            @Override
            public void onResponse(Response response) {
                // Drops the result if the user is already leaving the screen, so no toast or
                // finish runs on a closing activity.
                if (isFinishing()) {
                    return;
                }
                if (response == null) {
                    return;
                }
                // A ret of 0 counts as success and closes the screen. Any other code shows a
                // different toast and leaves the screen open with the text intact.
                if (response.ret == 0) {
                    ToastShort("提交成功");
                    finish();
                } else {
                    ToastShort("提交失败");
                }
            }

            @Override
            public void onErrorResponse(String error) {
                ToastShort(error);
            }
        });
        request.setShowLoading(true);
        request.send();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_confirm:

                String feedBack = mFeedBackEdt.getText().toString();
                // Blankness is checked on the trimmed text, so input of only spaces gets the
                // prompt toast. Non-blank text is sent as typed, including its surrounding
                // whitespace.
                if (!TextUtils.isEmpty(feedBack.trim())) {
                    try {
                        feedBack(feedBack);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                } else {
                    ToastShort("请输入完整的投诉内容~");

                }
                break;
        }
    }
}
