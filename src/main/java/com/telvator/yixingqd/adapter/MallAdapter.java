/*
 * Lists MallInfoBean merchants in a RecyclerView with distance, name, service categories and a
 * picture, and opens MallDetailActivity for the tapped merchant. The constructor's type picks the
 * default picture and is passed on to the detail screen. onBindViewHolder stores each row's
 * position in its root view's tag, and one shared click listener reads that tag back to find the
 * bean.
 */
package com.telvator.yixingqd.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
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
import com.telvator.yixingqd.model.bean.MallInfoBean;
import com.telvator.yixingqd.ui.activity.MallDetailActivity;

import java.util.List;

public class MallAdapter extends RecyclerView.Adapter<MallAdapter.MallViewHolder> {
    private List<MallInfoBean> malls;
    private LayoutInflater inflater;
    private Context context;
    /**
     * 1, 2 and 3 select different default pictures; any other value keeps the first one.
     */
    private int type;

    public MallAdapter(Context context, List<MallInfoBean> malls, int type) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.malls = malls;
        this.type = type;
    }

    @Override
    public int getItemCount() {
        return malls == null ? 0 : malls.size();
    }

    @Override
    public void onBindViewHolder(MallViewHolder holder, int position) {
        // A missing holder or a position past the end of the list leaves the row untouched.
        if (holder == null || malls.size() <= position) {
            return;
        }
        MallInfoBean bean = malls.get(position);
        //做距离转换
        holder.tvDistance.setText(FormatUtil.formatDistance(String.valueOf(bean.getDistance())));
        holder.tvName.setText(bean.getMerchantName());
        StringBuilder merchantType = new StringBuilder();
        // Codes 1 to 3 each append a label with trailing spaces. Unknown codes add nothing, and an
        // empty list leaves the description blank.
        for (Integer i : bean.getMerchantType()) {
            switch (i) {
                case 1:
                    merchantType.append("洗车  ");
                    break;
                case 2:
                    merchantType.append("维修保养  ");
                    break;
                case 3:
                    merchantType.append("汽车美容 ");
                    break;
            }
        }
        holder.tvDesc.setText(merchantType);
        bean.getImage();
        int defaultId = R.mipmap.ic_mall_default_wash;
        switch (type) {
            case 1:
                defaultId = R.mipmap.ic_mall_default_wash;
                break;
            case 2:
                defaultId = R.mipmap.ic_mall_default_work;
                break;
            case 3:
                defaultId = R.mipmap.ic_mall_default_beautiful;
                break;
        }
        // The default is set first so a recycled row never shows the previous merchant's picture
        // while Glide loads. The same id also serves as placeholder and error image.
        holder.ivTip.setImageResource(defaultId);
        if (!TextUtils.isEmpty(bean.getSimage())) {
            DrawableTypeRequest<Uri> request = Glide.with(context)
                    .load(Uri.parse(bean.getSimage()));
            request.placeholder(defaultId);
            request.error(defaultId);
            request.into(holder.ivTip);
        } else {
            holder.ivTip.setImageResource(defaultId);
        }

        // The tag carries this bind's position for the shared listener below.
        holder.rootView.setTag(position);
        holder.rootView.setOnClickListener(itemClickListener);
    }

    @Override
    public MallViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.mall_list_item_view, parent, false);
        return new MallViewHolder(view);
    }

    /**
     * One listener serves all rows. It reads the index from the tag and checks it against the
     * current size, so a tag left over from a longer list does nothing.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Integer index = (Integer) v.getTag();
            if (malls.size() > index) {
                MallInfoBean bean = malls.get(index);
                //跳转详情
                MallDetailActivity.openActivity(context, bean, type);
            }
        }
    };

    static class MallViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout rootView;
        private TextView tvDistance;
        private TextView tvName;
        private ImageView ivTip;
        private TextView tvDesc;

        public MallViewHolder(View view) {
            super(view);
            rootView = view.findViewById(R.id.root_view);
            tvDistance = view.findViewById(R.id.tv_distance);
            tvName = view.findViewById(R.id.tv_name);
            ivTip = view.findViewById(R.id.iv_tip);
            tvDesc = view.findViewById(R.id.tv_desc);
        }
    }
}
