/*
 * Backs an ExpandableListView of bill records grouped under date headers. Each BillBean is a
 * group: its date becomes the header and its recordList holds the BillInfo child rows. Child rows
 * show the remark, the creation time and a signed amount whose icon, sign and color depend on the
 * record type. Both group and child views are reused through holders kept in the view tag.
 */
package com.telvator.yixingqd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvator.yixingqd.R;
import com.telvator.yixingqd.model.bean.BillBean;
import com.telvator.yixingqd.model.bean.BillInfo;

import java.util.ArrayList;

public class BillAdapter extends BaseExpandableListAdapter {
    private Context context;
    private LayoutInflater inflater;
    private ArrayList<BillBean> billList;


    public BillAdapter(Context context, ArrayList<BillBean> billList) {
        this.context = context;
        this.billList = billList;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Assumes the group exists and has a non-null recordList.
        return billList.get(groupPosition).recordList.get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        BillItemViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_bill, parent, false);
            holder = new BillItemViewHolder();
            holder.typeIcon = (ImageView) convertView.findViewById(R.id.iv_type);
            holder.titleText = (TextView) convertView.findViewById(R.id.tv_bill_title);
            holder.dateText = (TextView) convertView.findViewById(R.id.tv_date);
            holder.amountText = (TextView) convertView.findViewById(R.id.tv_amount);
            convertView.setTag(holder);
        } else {
            holder = (BillItemViewHolder) convertView.getTag();
        }
        // Guards against an index beyond the data or a group without records. In that case the
        // view is returned without binding, so a recycled view still shows its earlier row's
        // content.
        if (billList == null || billList.size() <= groupPosition
                || billList.get(groupPosition) == null
                || billList.get(groupPosition).recordList == null
                || billList.get(groupPosition).recordList.size() <= childPosition) {
            return convertView;
        }

        BillInfo bill = billList.get(groupPosition).recordList.get(childPosition);
        if (bill != null) {
            holder.dateText.setText(bill.create_time);
            holder.titleText.setText(bill.remark);

            // Types 0 and 2 show a plus sign in yellow, and type 1 shows a minus sign in black;
            // e.g. type 1 with amount "12.00" reads "-12.00". Any other type leaves the icon and
            // amount as the view last had them.
            if( bill.type == 0){
                holder.typeIcon.setImageResource(R.mipmap.ic_topup);
                holder.amountText.setText("+" + bill.amount);
                holder.amountText.setTextColor(context.getResources().getColor(R.color.color_ebb419));
            }else if(bill.type == 1){
                holder.typeIcon.setImageResource(R.mipmap.ic_consumption);
                holder.amountText.setText("-" + bill.amount);
                holder.amountText.setTextColor(context.getResources().getColor(R.color.black_343434));

            }else if( bill.type == 2){
                holder.typeIcon.setImageResource(R.mipmap.ic_refund);
                holder.amountText.setText("+" + bill.amount);
                holder.amountText.setTextColor(context.getResources().getColor(R.color.color_ebb419));
            }

        }
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A null or empty recordList gives 0 children; the group object itself must not be null.
        return (billList.get(groupPosition).recordList != null && billList.get(groupPosition).recordList.size() != 0)? billList.get(groupPosition).recordList.size():0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return billList.get(groupPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Child rows are not selectable, so the list does not treat taps on records as child
        // clicks.
        return false;
    }

    @Override
    public int getGroupCount() {
        return (billList != null && billList.size() > 0) ? billList.size() : 0;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A new holder is built on every call but discarded when a recycled view supplies its own
        // from the tag.
        BillGroupViewHolder groupViewHolder = new BillGroupViewHolder();
        if (convertView == null) {
            // Inflated without a parent, so the header layout's root layout parameters are not
            // resolved against the list.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_bill_title, null);
            groupViewHolder.dateText = (TextView) convertView.findViewById(R.id.tv_date);
            convertView.setTag(groupViewHolder);
        } else {
            groupViewHolder = (BillGroupViewHolder) convertView.getTag();
        }
        groupViewHolder.dateText.setText(billList.get(groupPosition).date);
        return convertView;
    }


    /**
     * Caches a child row's icon and three text views.
     */
    class BillItemViewHolder {
        public TextView titleText;
        public TextView dateText;
        public ImageView typeIcon;
        public TextView amountText;
    }

    class BillGroupViewHolder{
        public TextView dateText;
    }
}
