/*
 * Backs a ListView of invoice companies, each row showing a CompanyBean's name and number. getView
 * reuses recycled rows through a holder kept in the view tag.
 */
package com.telvator.yixingqd.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telvator.yixingqd.R;
import com.telvator.yixingqd.model.bean.CompanyBean;

import java.util.List;

public class CompanyAdapter extends BaseAdapter{
    private List<CompanyBean> companies;
    private Context context;

    public CompanyAdapter(Context context, List<CompanyBean> companies) {
        this.context = context;
        this.companies = companies;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows.
        return companies == null ? 0 : companies.size();
    }

    @Override
    public Object getItem(int position) {
        return companies.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CompanyViewHolder companyViewHolder;
        // A row is inflated only when no recycled view is offered. The holder is cached in the
        // tag, so later reuse skips findViewById.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_edit_invoice_company_layout, null);
            companyViewHolder = new CompanyViewHolder(convertView);
            convertView.setTag(companyViewHolder);
        } else {
            companyViewHolder = (CompanyViewHolder) convertView.getTag();
        }
        companyViewHolder.tvName.setText(companies.get(position).getName());
        companyViewHolder.tvNum.setText(companies.get(position).getNum());
        return convertView;
    }

    class CompanyViewHolder {
        TextView tvName;
        TextView tvNum;

        public CompanyViewHolder(View view) {
            tvName = view.findViewById(R.id.tv_item_edit_invoice_company_name);
            tvNum = view.findViewById(R.id.tv_item_edit_invoice_company_num);
        }
    }
}
