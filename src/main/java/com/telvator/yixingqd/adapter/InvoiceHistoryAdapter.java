/*
 * Backs a ListView of invoice history rows, each showing an Invoice's date and its total as a
 * coloured, bold amount followed by the currency unit. getView reuses recycled rows through a
 * holder kept in the view tag.
 */
package com.telvator.yixingqd.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telvator.yixingqd.R;
import com.telvator.yixingqd.util.FormatUtil;
import com.telvator.yixingqd.model.bean.Invoice;

import java.util.ArrayList;

public class InvoiceHistoryAdapter extends BaseAdapter{
    private ArrayList<Invoice> invoices;
    private LayoutInflater inflater;

    public InvoiceHistoryAdapter(Context context, ArrayList<Invoice> invoices) {
        this.invoices = invoices;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // Null and empty lists both give zero rows.
        return invoices != null && invoices.size() > 0 ? invoices.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return invoices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        InvoiceViewHolder invoiceViewHolder;
        if (convertView == null) {
            // Inflating against parent without attaching gives the row layout params suited to the
            // list.
            convertView = inflater.inflate(R.layout.item_invoice_history, parent, false);
            invoiceViewHolder = new InvoiceViewHolder();
            TextView tvTitle = convertView.findViewById(R.id.tv_title);
            invoiceViewHolder.tvDate = convertView.findViewById(R.id.tv_date);
            invoiceViewHolder.tvMoney = convertView.findViewById(R.id.tv_money);
            convertView.setTag(invoiceViewHolder);
        } else {
            invoiceViewHolder = (InvoiceViewHolder) convertView.getTag();
        }
        invoiceViewHolder.tvDate.setText(invoices.get(position).getDate());
        // The total is wrapped in font and b tags and parsed by Html.fromHtml, so only the number
        // is coloured and bold. For example, if formatTwoDecimals returns 12.50, the row shows
        // 12.50 styled, then a plain 元.
        String money = "<font color=#01a7e1><b>" + FormatUtil.formatTwoDecimals(invoices.get(position).getTotal())
                + "</b></font>元";
        invoiceViewHolder.tvMoney.setText(Html.fromHtml(money));
        return convertView;
    }

    /**
     * Holds only the date and money views, which are looked up once per inflated row.
     */
    private class InvoiceViewHolder {
        TextView tvDate;
        TextView tvMoney;
    }
}
