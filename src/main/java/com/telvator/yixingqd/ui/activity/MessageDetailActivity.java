/*
 * Shows one message's type, content and date, taken either from a MessageBean in the intent or
 * fetched by message id. A bean passed in is rendered at once, and the detail request runs anyway,
 * so a valid reply replaces what is shown. The empty and failure views appear only when nothing
 * has been rendered yet. Every reply, even an empty one, posts a MESSAGE_READ event on EventBus;
 * an error never does. The two launchActivity overloads choose which extra is sent.
 */
package com.telvator.yixingqd.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.telvator.yixingqd.R;
import com.telvator.yixingqd.config.ApiUrls;
import com.telvator.yixingqd.event.EventMessage;
import com.telvator.yixingqd.util.Logger;
import com.telvator.yixingqd.net.ApiRequest;
import com.telvator.yixingqd.net.ResponseCallback;
import com.telvator.yixingqd.net.UrlSigner;
import com.telvator.yixingqd.presenter.RequestHandler;
import com.telvator.yixingqd.model.bean.MessageRequest;
import com.telvator.yixingqd.model.bean.parkRule.MessageDetailResponse;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.HashMap;

public class MessageDetailActivity extends BaseTitleCompatActivity {

    /**
     * Built in initData; setData uses it to turn create_time into "yyyy.MM.dd" text.
     */
    private SimpleDateFormat mDateFormat;
    private TextView mTypeView;
    private TextView mContentView;
    private TextView mTimeView;
    /**
     * The message on screen. null means nothing has been shown yet, and that decides whether the
     * failure and empty views may appear.
     */
    private MessageRequest.MessageBean mData;
    private String id;

    @Override
    protected String getTitleString() {
        return "消息详情";
    }

    @Override
    protected int getToolBarNavigationIcon() {
        return 0;
    }

    @Override
    protected RequestHandler providePresenter() {
        return null;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        Intent intent = getIntent();
        mDateFormat = new SimpleDateFormat("yyyy.MM.dd");
        // A null intent skips both rendering and the request.
        if (intent != null) {
            mData = intent.getParcelableExtra("messageBean");
            // Without a bean, the screen shows loading and requests the detail by messageId. With
            // a bean, it renders at once, and the request still runs using the bean's id.
            if (mData == null) {
                id = intent.getStringExtra("messageId");
                setLoadingShow();
            } else {
                id = mData.getMsg_id();
                setData();
            }
            requestMessageDetail();
        }
    }

    private void requestMessageDetail() {
        HashMap<String, String> infoParam = new HashMap<>();
        infoParam.put("action", "messageDetail");
        infoParam.put("msgId", id);
        infoParam.put("type", "1");
        String url = UrlSigner.buildSignedUrl(ApiUrls.orderInfoUrl, infoParam);
        Logger.logDebug("url:" + url);
        new ApiRequest<>(this, url, MessageDetailResponse.class, new ResponseCallback<MessageDetailResponse>() {
            @Override
            public void onResponse(MessageDetailResponse response) {
                // The loading layout is hidden on every reply; the error path does not hide it
                // here.
                mLoadingLayout.setVisibility(View.GONE);
                // A reply with no data or an empty msg_id counts as empty. The empty view shows
                // only when nothing was rendered, so a bean passed in stays on screen.
                if (response == null || response.getData() == null || TextUtils.isEmpty(response.getData().getMsg_id())) {
                    if (mData == null) {
                        setNoDataShow("该消息没有详情数据");
                    }
                } else {
                    mData = response.getData();
                    setData();
                }
                EventMessage eventMessage = new EventMessage();
                eventMessage.type = EventMessage.EventType.MESSAGE_READ;
                EventBus.getDefault().post(eventMessage);
            }

            @Override
            public void onErrorResponse(String error) {
                Logger.logError("onErrorResponse" + error);
                // On error, a message already shown stays; the failure view appears only when
                // there is none.
                if (mData == null) {
                    setFailShow("获取消息详情失败，请重试");
                }
            }
        }).send();
    }

    @Override
    protected void onClickToolBarNavigationIcon() {
        finish();
    }

    private void setData() {
        if (mData == null) {
            return;
        }
        // Types 1 to 4 map to fixed labels; any other type leaves the type view as it was.
        switch (mData.getMsg_type()) {
            case 1:
                mTypeView.setText("类型：入场通知");
                break;
            case 2:
                mTypeView.setText("类型：出场通知");
                break;
            case 3:
                mTypeView.setText("类型：未缴费提醒");
                break;
            case 4:
                mTypeView.setText("类型：错峰时段超时提醒");
                break;
            default:
                break;
        }
        mContentView.setText(mData.getContent());
        // create_time is read as seconds and multiplied by 1000 to get milliseconds, so "60"
        // becomes 60000 ms. A non-numeric value makes Long.valueOf throw.
        mTimeView.setText(mDateFormat.format(Long.valueOf(mData.getCreate_time()) * 1000));
    }

    @Override
    protected void initView() {
        super.initView();

        mTypeView = (TextView) findViewById(R.id.tv_act_msg_detail_type);
        mContentView = (TextView) findViewById(R.id.tv_act_msg_detail_content);
        mTimeView = (TextView) findViewById(R.id.tv_act_msg_detail_time);
    }


    /**
     * Both launchers do nothing when the context is null. This one passes the full bean, and the
     * other passes only an id to fetch.
     */
    public static void launchActivity(Context context, MessageRequest.MessageBean messageBean) {
        if (context != null) {
            Intent intent = new Intent(context, MessageDetailActivity.class);
            intent.putExtra("messageBean", messageBean);
            context.startActivity(intent);
        }
    }

    public static void launchActivity(Context context, String messageId) {
        if (context != null) {
            Intent intent = new Intent(context, MessageDetailActivity.class);
            intent.putExtra("messageId", messageId);
            context.startActivity(intent);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_message_detail;
    }
}
