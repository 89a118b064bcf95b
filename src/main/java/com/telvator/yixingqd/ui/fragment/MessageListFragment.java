/*
 * Shows a paged list of one kind of message, personal or notice, chosen by the "type" argument.
 * initData picks the adapter and requests page 1. requestPersonalData sends a signed request for
 * ten items of that type, and its callback replaces the list (page 1), appends to it (later
 * pages), or switches to the empty or error view. Pull-to-refresh restarts at page 1, and reaching
 * the last row while idle fetches the next page. isRequest keeps requests from overlapping, and
 * hasMore stops paging. A MESSAGE_READ event marks the last tapped personal message as read.
 */
package com.telvator.yixingqd.ui.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telvator.yixingqd.R;
import com.telvator.yixingqd.adapter.AnnounceMessageAdapter;
import com.telvator.yixingqd.adapter.PersonalMessageAdapter;
import com.telvator.yixingqd.config.ApiUrls;
import com.telvator.yixingqd.event.EventMessage;
import com.telvator.yixingqd.net.ApiRequest;
import com.telvator.yixingqd.net.BaseRequest;
import com.telvator.yixingqd.net.ResponseCallback;
import com.telvator.yixingqd.net.UrlSigner;
import com.telvator.yixingqd.session.TransportConfig;
import com.telvator.yixingqd.util.Logger;
import com.telvator.yixingqd.model.bean.MessageRequest;
import com.telvator.yixingqd.ui.activity.HtmlActivity;
import com.telvator.yixingqd.ui.activity.MessageDetailActivity;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MessageListFragment extends LazyFragment implements SwipeRefreshLayout.OnRefreshListener,
        AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

    private ListView mListView;

    private BaseAdapter mAdapter;

    private SwipeRefreshLayout mRefreshLayout;

    private LinearLayout mLoadingLayout;

    private ImageView mLoadingImage;

    private TextView mLoadingText;

    /**
     * One-based page number sent with each request; it is reset to 1 on refresh and incremented
     * before each load-more.
     */
    private int page = 1;

    /**
     * True while a request is in flight, so that refresh and load-more do not start a second one.
     */
    private boolean isRequest = false;

    private int mPageType;

    /**
     * Row of the last tapped personal message, so that a later read event knows which item to
     * mark.
     */
    private int mPosition;

    /**
     * True until the first request has been sent, which keeps that request from showing a loading
     * dialog.
     */
    private boolean isFirst = true;

    /**
     * Cleared when a later page comes back empty or fails, which stops further load-more until a
     * refresh sets it again.
     */
    private boolean hasMore = true;

    private List<MessageRequest.MessageBean> mList;

    public static final int MESSAGE_PAGE_TYPE_PERSONAL = 1;

    /**
     * Value 2 selects the announcement adapter, and a tap then opens the item's detail URL instead
     * of the message detail screen.
     */
    public static final int MESSAGE_PAGE_TYPE_NOTICL = 2;

    public static final int NOTIFY_TYPE_CARIN = 1;

    public static final int NOTIFY_TYPE_CAROUT = 2;

    public static final int NOTIFY_TYPE_CARPAY = 3;

    public static final int NOTIFY_TYPE_CARPEAK = 4;

    /**
     * Wraps the type in the "type" argument that initData reads to choose the adapter and the
     * request type.
     */
    public MessageListFragment newInstance(int type) {
        MessageListFragment messageListFragment = new MessageListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        messageListFragment.setArguments(bundle);
        return messageListFragment;
    }

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
        setContentView(R.layout.layout_fm_message);
        // Registration lets onEventMainThread receive events; it is undone in onDestroyViewLazy so
        // the destroyed view is not updated.
        EventBus.getDefault().register(this);
        initView();
        initData();
        setListener();
    }

    @Override
    protected void onDestroyViewLazy() {
        super.onDestroyViewLazy();
        EventBus.getDefault().unregister(this);
    }

    private void initView() {
        mListView = (ListView)findViewById(R.id.lv_fm_msg_list_view);
        mRefreshLayout = (SwipeRefreshLayout)findViewById(R.id.srl_fm_msg_refresh);
        mLoadingLayout = (LinearLayout)findViewById(R.id.rl_fm_msg_loading_layout);
        mLoadingImage = (ImageView)findViewById(R.id.ic_fm_msg_loading_layout_image);
        mLoadingText = (TextView)findViewById(R.id.tv_fm_msg_loading_layout_text);
    }

    /**
     * EventBus calls this on the main thread, so the adapter can be notified directly.
     */
    public void onEventMainThread(EventMessage message) {
        if(isFinishing()) {
            return;
        }
        if(message.type == EventMessage.EventType.MESSAGE_READ) {
            // The list may have been cleared or refreshed since the tap, so the stored position is
            // checked against the current size first.
            if(mList != null && mList.size() > mPosition) {
                if(!mList.get(mPosition).isIs_read()) {
                    mList.get(mPosition).setIs_read(true);
                    if(mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    /**
     * Without arguments, no request is made and the empty view is shown.
     */
    private void initData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            mPageType = bundle.getInt("type");
            mList = new ArrayList<MessageRequest.MessageBean>();
            if (mPageType == MESSAGE_PAGE_TYPE_PERSONAL) {
                mAdapter = new PersonalMessageAdapter(mList, getContext());
            } else if (mPageType == MESSAGE_PAGE_TYPE_NOTICL) {
                mAdapter = new AnnounceMessageAdapter(mList, getContext());
            }
            mListView.setAdapter(mAdapter);
            // The first request is sent while isFirst is still true, so it shows no loading
            // dialog; clearing the flag afterwards lets later page loads show one.
            requestPersonalData();
            isFirst = false;
        } else {
            showNoData();
        }
    }

    private void setListener() {
        mRefreshLayout.setOnRefreshListener(this);
        mListView.setOnItemClickListener(this);
        mListView.setOnScrollListener(this);
    }
    /**
     * With no uid the method returns without sending anything, so isRequest stays false and the
     * view is left as it is.
     */
    private void requestPersonalData() {
        String uid = TransportConfig.getInstance(getContext()).getUid();
        if (uid != null) {
            if (!isFinishing()) {
                HashMap<String, String> mapData = new HashMap<>();
                mapData.put("action", "messageList");
                mapData.put("uin", uid);
                // For example, the third load-more after a refresh sends page "4" with size "10".
                mapData.put("page", String.valueOf(page));
                mapData.put("size", "10");
                mapData.put("type", String.valueOf(mPageType));
                String url = UrlSigner.buildSignedUrl(ApiUrls.orderInfoUrl, mapData);
                Logger.logDebug("url:"+url);
                BaseRequest request = new ApiRequest<MessageRequest>(getActivity(), url,
                        MessageRequest.class,new ResponseCallback<MessageRequest>() {

                    @Override
                    public void onErrorResponse(String errorMessage) {
                        // The flag is cleared on failure so that a later refresh or scroll can
                        // retry.
                        isRequest = false;
                        if (mRefreshLayout != null && mRefreshLayout.isRefreshing()) {
                            mRefreshLayout.setRefreshing(false);
                        }
                        // A failed first page shows the error view; a failed later page keeps the
                        // rows already shown and just stops paging.
                        if (page == 1) {
                            showRequestError();
                        } else {
                            hasMore = false;
                        }
                    }

                    @Override
                    public void onResponse(MessageRequest messageRequest) {
                        isRequest = false;
                        // isRequest is reset before this check, so a response arriving after the
                        // screen is closing still frees the flag.
                        if (isFinishing()) {
                            return;
                        }
                        if (mRefreshLayout != null && mRefreshLayout.isRefreshing()) {
                            mRefreshLayout.setRefreshing(false);
                        }
                        if (messageRequest != null && messageRequest.getData() != null
                                && messageRequest.getData().size() > 0) {
                            // Page 1 replaces the old rows, which makes a refresh show fresh data
                            // rather than duplicates.
                            if (page == 1) {
                                mList.clear();
                            }
                            mList.addAll(messageRequest.getData());
                            mAdapter.notifyDataSetChanged();
                            showData();
                        } else {
                            // An empty first page means there are no messages at all; an empty
                            // later page only means the end has been reached.
                            if (page == 1) {
                                showNoData();
                            } else {
                                hasMore = false;
                            }
                        }
                    }


                });
                // 下拉刷新或首次加载时不显示加载框
                request.setShowLoading(!mRefreshLayout.isRefreshing() && !isFirst);
                request.send();
                // Requests with showLoading set: the first load (isFirst) and pull-to-refresh
                // (spinner already showing) get none, while load-more, for example page 2, does.
                isRequest = true;
            }
        }
    }

    /**
     * The list is emptied as well, so stale rows do not show behind the empty view.
     */
    private void showNoData() {
        mLoadingImage.setImageResource(R.mipmap.ic_no_order);
        mLoadingText.setText(R.string.no_data);
        mLoadingLayout.setVisibility(View.VISIBLE);
        if (mList != null) {
            mList.clear();
        }
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The overlay is hidden explicitly, because the empty and error views may have shown it
     * earlier.
     */
    private void showData() {
        mLoadingLayout.setVisibility(View.GONE);
        mListView.setVisibility(View.VISIBLE);
    }

    private void showLoading() {
        mLoadingImage.setImageResource(R.mipmap.ic_car);
        mLoadingText.setText(R.string.string_loading);
        mLoadingLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Shown only when page 1 fails, and existing rows are cleared.
     */
    private void showRequestError() {
        mLoadingImage.setImageResource(R.mipmap.ic_network_error);
        mLoadingText.setText(R.string.string_loading_error);
        mLoadingLayout.setVisibility(View.VISIBLE);
        mList.clear();
        mAdapter.notifyDataSetChanged();
    }
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

        // Only personal messages record the tapped row, because only they are marked read by a
        // later event.
        if (mPageType == MESSAGE_PAGE_TYPE_PERSONAL) {
            mPosition = i;
            MessageDetailActivity.launchActivity(getContext(), mList.get(i).getMsg_id());
        } else if (mPageType == MESSAGE_PAGE_TYPE_NOTICL) {
            HtmlActivity.launchActivity(getContext(), 1000, mList.get(i).getDetail_url());
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        // Pull-to-refresh is enabled only when the list is scrolled fully to the top. For example,
        // first position 0 with top 0 enables it, but scrolling 5 px makes getTop return -5 and
        // disables it. An empty list has no child, so refresh stays enabled.
        View topChildView = mListView.getChildAt(0);
        if (topChildView != null) {
            //计算最顶端View距离顶端的距离,getTop()是相对于parent的。
            int firstVisiableChildCaculateTop = 0;
            if (mListView != null && mListView.getChildCount() != 0) {
                firstVisiableChildCaculateTop = topChildView.getTop();
            }
            mRefreshLayout.setEnabled(mListView.getFirstVisiblePosition() == 0 && firstVisiableChildCaculateTop == 0);
        } else {
            mRefreshLayout.setEnabled(true);
        }
        // The next page loads once scrolling stops with the last row visible. For example, with 10
        // rows, getLastVisiblePosition must return 9 while hasMore is true and no request is
        // running.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                && mListView.getLastVisiblePosition() == (mListView.getCount() - 1) && hasMore && !isRequest) {
            // The page advances before the request, so a failed load-more leaves page ahead, and
            // hasMore is cleared in the callback.
            page = page +1;
            requestPersonalData();
        }
    }

    @Override
    public void onScroll(AbsListView absListView, int i, int i1, int i2) {

    }

    @Override
    public void onRefresh() {
        // A refresh requested while another request is running is ignored.
        if (!isRequest) {
            // Resetting page and hasMore makes the callback replace the list and allows paging
            // again after the end was reached.
            page = 1;
            hasMore = true;
            mRefreshLayout.setRefreshing(true);
            requestPersonalData();
        }
    }
}
