/*
 * Shows the user's mall orders as a paged list: the activity hosts one fragment, which requests
 * orders page by page and hands them to a RecyclerView adapter. The fragment and adapter share the
 * same list instance, mData, so after any change the fragment only needs to call
 * notifyDataSetChanged. Refreshing resets the page counter to 1, and reaching the end of the list
 * advances it. Responses reported with index 0 replace the list, while others append to it. Each
 * row shows the order name, the real price, a struck-through original price when one is set, an
 * image and the order time with a payment label.
 */
package com.telvator.yixingqd.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;

import com.telvator.yixingqd.R;
import com.telvator.yixingqd.util.FormatUtil;
import com.telvator.yixingqd.util.Logger;
import com.telvator.yixingqd.model.bean.MallOrderResponse;
import com.telvator.yixingqd.presenter.RequestHandler;
import com.telvator.yixingqd.ui.fragment.mall.BaseMallFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class MallOrderActivity extends BaseTitleCompatActivity {

    public static void openActivity(Context activity) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, MallOrderActivity.class));
        }
    }

    @Override
    protected String getTitleString() {
        return getResources().getString(R.string.string_act_mall_order_title);
    }

    @Override
    protected int getToolBarNavigationIcon() {
        return 0;
    }

    @Override
    protected void onClickToolBarNavigationIcon() {
        finish();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_mall_order;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // On recreation the fragment manager restores the fragment it added earlier, so adding
        // another here would stack a duplicate into the same container.
        if (savedInstanceState != null) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.fm_act_mall_order, new MallOrderFragment());
        transaction.commit();
    }

    @Override
    protected void initView() {
        super.initView();
    }

    /**
     * Static: the fragment manager refuses (and cannot recreate) a fragment that is a non-static
     * inner class.
     */
    @SuppressLint("ValidFragment")
    public static class MallOrderFragment extends BaseMallFragment<MallOrderResponse> {

        protected List<MallOrderResponse.MallOrderBean> mData;
        private MallOrderAdapter mAdapter;

        /**
         * The page counter is 1-based, so the first request and every refresh ask for page 1.
         */
        private int pageIndex = 1;

        @Override
        protected void requestNextPage() {
            // The counter is advanced before the request is sent, and responseError steps it back
            // when a later page fails. For example, if page 2 fails the counter returns to 1, so
            // the next load asks for page 2 again.
            pageIndex++;
            requestMallOrderByType(pageIndex,LOADING_NEXT, MallOrderResponse.class);
        }

        @Override
        protected void onCreateViewLazy(Bundle savedInstanceState) {
            super.onCreateViewLazy(savedInstanceState);
            // The list must exist before the request is sent and before the adapter is built,
            // because both the response handlers and the adapter use this same instance.
            mData = new ArrayList<>();
            requestMallOrderByType(pageIndex,REFRESH, MallOrderResponse.class);
            mAdapter = new MallOrderAdapter(getActivity(),mData);
            recyclerView.setAdapter(mAdapter);
        }

        @Override
        protected void refreshData() {
            pageIndex = 1;
            // Clearing the end flag lets paging resume after a refresh that followed a finished
            // list.
            isEnd = false;
            requestMallOrderByType(pageIndex,REFRESH, MallOrderResponse.class);
        }

        @Override
        protected void responseError(String error, int index) {
            // A failure with index 0 wipes the old rows and hides the list behind the error view,
            // so stale orders never remain on screen.
            if(index == 0)
            {
                refreshAbnormalView(false,true);
                mData.clear();
                mAdapter.notifyDataSetChanged();
                recyclerView.setVisibility(View.GONE);
            }
            else if (pageIndex > 1)
                pageIndex--;

            Logger.logError("responseError");
        }

        @Override
        protected void responseMallInfo(MallOrderResponse tBase, int index) {
            // A null response, missing data or an empty page is handled here. With index 0 it
            // shows the no-orders placeholder, and with any other index it marks the list as ended
            // so no further pages are requested.
            if(tBase == null || tBase.getData()==null || tBase.getData().size() <=0)
            {
                if (index ==0)
                {
                    mEmptyImage.setImageResource(R.mipmap.ic_no_order);
                    mEmptyText.setText("暂无订单数据");
                    refreshAbnormalView(true,false);
                }
                else
                    isEnd = true;

                Logger.logError("MallInfo response is null");
                return;
            }
            refreshAbnormalView(false,false);
            // With index 0 the incoming page replaces the current rows, and with any other index
            // it is appended after them.
            if(index == 0)
                mData.clear();
            mData.addAll(tBase.getData());
            mAdapter.notifyDataSetChanged();
            recyclerView.setVisibility(View.VISIBLE);

        }
    }

    public static class MallOrderAdapter extends RecyclerView.Adapter<MallOrderAdapter.MallItemHolder> {

        private LayoutInflater mInflater;

        private List<MallOrderResponse.MallOrderBean> mMallInfo;
        private Context mContext;
        private SimpleDateFormat mDateFormat;

        public MallOrderAdapter(Context context, List<MallOrderResponse.MallOrderBean> info) {
            mContext = context;
            mInflater = LayoutInflater.from(mContext);
            mMallInfo = info;
            // The pattern is formatted with the default locale and time zone.
            mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        }

        /* 获取下单时间 */
        private String getTime(long timeMills,int type){
            String s = mDateFormat.format(timeMills);
            switch (type){
                case 0:
                    s +=  "  "+mContext.getString(R.string.str_wxpay);
                    break;
                case 1:
                    s +=  "  "+mContext.getString(R.string.str_alipay);
                    break;
                case 2:
                    s +=  "  "+mContext.getString(R.string.str_money);
                    break;
                case 3:
                    s +=  "  "+mContext.getString(R.string.str_pay_balance);
                    break;
                case 4:
                    s +=  "  "+mContext.getString(R.string.str_citizen_card);
                    break;
                default:
                    s +=  "  "+mContext.getString(R.string.str_pay_balance);
            }
            return s;
        }

        @Override
        public void onBindViewHolder(MallItemHolder holder, int i) {
            // Skips binding when the position lies past the end of the shared list.
            if (null == holder || mMallInfo.size() <= i)
                return;
            MallOrderResponse.MallOrderBean data = mMallInfo.get(i);
            if (data == null){
                return;
            }
            holder.mTitle.setText(data.getName());
            holder.price.setText("¥ " + FormatUtil.formatTwoDecimals(data.getRealAmount()));
            // Visibility is set on both branches because holders are recycled. Without the else
            // branch, a row with no original price would keep the struck-through price of a row
            // bound earlier.
            if (data.getAmount() > 0){
                holder.olePrice.setText("¥ " + FormatUtil.formatTwoDecimals(data.getAmount()));
                // setFlags replaces every paint flag on this text with the strike-through flag
                // alone.
                holder.olePrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                holder.olePrice.setVisibility(View.VISIBLE);
            }else {
                holder.olePrice.setVisibility(View.GONE);
            }
            DrawableTypeRequest<String> imageRequest = Glide.with(mContext).load(data.getImage());
            imageRequest.placeholder(R.mipmap.ic_mall_default_beautiful);
            imageRequest.error(R.mipmap.ic_mall_default_beautiful);
            imageRequest.into(holder.ivTip);
            // The multiplication by 1000L turns a value in seconds into the milliseconds the
            // formatter expects, and doing it in long arithmetic avoids int overflow. For example,
            // 1,500,000,000 seconds becomes 1,500,000,000,000 milliseconds.
            holder.time.setText(getTime(data.getCreateTime()*1000L,data.getPayType()));
        }

        @Override
        public MallItemHolder onCreateViewHolder(ViewGroup view, int i) {
            // The parent is passed so the row gets its layout parameters, and false leaves
            // attaching the row to the RecyclerView.
            return new MallItemHolder(mInflater.inflate(R.layout.item_mall_order_recycler, view, false));
        }

        @Override
        public int getItemCount() {
            // A null list counts as zero rows.
            return mMallInfo == null ? 0 : mMallInfo.size();
        }

        class MallItemHolder extends RecyclerView.ViewHolder {
            private LinearLayout rootView;
            private TextView mTitle;
            private TextView price;
            private ImageView ivTip;
            private TextView olePrice;
            private TextView time;

            public MallItemHolder(View view) {
                super(view);
                rootView = (LinearLayout) view.findViewById(R.id.root_view);
                mTitle = (TextView) view.findViewById(R.id.tv_item_mall_order_name);
                price = (TextView) view.findViewById(R.id.tv_item_mall_order_price);
                ivTip = (ImageView) view.findViewById(R.id.iv_item_mall_order_tip);
                olePrice = (TextView) view.findViewById(R.id.tv_item_mall_order_old_price);
                time = (TextView) view.findViewById(R.id.tv_item_mall_order_time);
            }
        }
    }

    @Override
    protected RequestHandler providePresenter() {
        // No presenter is supplied here, and the fragment sends its requests through its base
        // class.
        return null;
    }

}
