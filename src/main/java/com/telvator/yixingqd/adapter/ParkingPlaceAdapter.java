/*
 * Feeds a list view with one row per ParkingPlace from the list given at construction, which the
 * adapter keeps by reference and never changes. Each row is inflated once, and its six TextViews
 * are cached in a ViewHolder stored as the view's tag, so recycled rows skip the lookups. getView
 * fills a row in three steps. It maps the place's payment status to a badge label and colour, its
 * card type and monthlypay flag to a type label, and its start and end seconds to a single date or
 * a date range.
 */
package com.telvator.yixingqd.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telvator.yixingqd.R;
import com.telvator.yixingqd.util.DateFormatter;
import com.telvator.yixingqd.util.FormatUtil;
import com.telvator.yixingqd.model.bean.ParkingPlace;
import com.prolificinteractive.materialcalendarview.TimeUtil;

import java.util.ArrayList;

public class ParkingPlaceAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    /**
     * Held by reference, so the caller's later changes to this list appear after
     * notifyDataSetChanged; may be null, which getCount treats as empty.
     */
    private ArrayList<ParkingPlace> places;

    public ParkingPlaceAdapter(Context context, ArrayList<ParkingPlace> places) {
        this.context = context;
        this.places = places;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null or empty list reports zero rows, so getItem and getView are not asked for any
        // position in it.
        return (places != null && places.size() > 0) ? places.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return places.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position, so ids do not follow a place when the list is
        // reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        // convertView is null only for a fresh row; a recycled row already carries its ViewHolder
        // as its tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_share_park, parent, false);
            holder = new ViewHolder();
            holder.plateText = (TextView) convertView.findViewById(R.id.tv_Plate);
            holder.parkNameText = (TextView) convertView.findViewById(R.id.tv_park_name);
            holder.totalText = (TextView) convertView.findViewById(R.id.tv_total);
            holder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
            holder.stateText = (TextView) convertView.findViewById(R.id.tv_state);
            holder.typeText = (TextView) convertView.findViewById(R.id.tv_type);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ParkingPlace place = places.get(position);
        holder.parkNameText.setText(places.get(position).parkName);
        // Only a regfrom of exactly "2" replaces the plate with the third-party order text; null,
        // empty or any other value shows the plate number.
        if (!TextUtils.isEmpty(place.regfrom)) {
            if (place.regfrom.equals("2")) {
                holder.plateText.setText(context.getResources().getString(R.string.str_third_order));// 三方订单
            } else {
                holder.plateText.setText(FormatUtil.addMiddleDot(places.get(position).plateNum));// 车牌
            }
        } else {
            holder.plateText.setText( FormatUtil.addMiddleDot(places.get(position).plateNum));// 车牌
        }
        String moneintent= FormatUtil.formatTwoDecimals(places.get(position).card_payment);
        holder.totalText.setText(moneintent+"元");
        /**
         * paystatus 0：未支付 1：已支付 2：已经逃单 3：已经取消
         * 4：已经退款 5：欠费 6：未结算 7：已支付
         */
        String paystatus="";
        int state; //0;未支付；1:已支付；2:已支付；3：已经取消；4：已经退款； 5：已经逃单
        // Two-step mapping: the raw status string becomes an internal state code, which then picks
        // the label and colour. For example "1" becomes state 2, shown as paid in blue, and "7"
        // becomes state 1, also paid in blue. A null payment_status throws NullPointerException
        // from the string switch.
        switch (place.payment_status){
            case "0":
                state=0;
                break;
            case "1":
                state=2;
                break;
            case "2":
                state=5;
                break;
            case "3":
                state=3;
                break;
            case "4":
                state=4;
                break;
            case "5":
                state=6;
                break;
            case "6":
                state=7;
                break;
            case "7":
                state=1;
                break;
            // Any unlisted status gives -1, which leaves the label empty and colorF at 0.
            default:
                state=-1;
        }
        // Badge colour group: 0 red, 1 blue, 2 gray. It starts at 0, so states 5 and 6 (from "2"
        // and "5") and unknown states stay red without being set.
        int colorF=0;
        switch (state){
            case 0:
                colorF=1;
                paystatus="未支付";
                break;
            case 1:
            case 2:
                colorF=1;
                paystatus="已支付";
                break;
            case 3:
                colorF=2;
                paystatus="已取消";
                break;
            case 4:
                colorF=2;
                paystatus="已退款";
                break;
            case 5:
                paystatus="已逃单";
                break;
            case 6:
                paystatus="已欠费";
                break;
            case 7:
                colorF=1;
                paystatus="未结算";
                break;
            default:
        }
        holder.stateText.setText(paystatus);
        switch (colorF){
            case 0:
                holder.stateText.setBackgroundResource(R.drawable.bg_half_circle_red);
                holder.stateText.setTextColor(context.getResources().getColor(R.color.red_fa4a4a));
                break;
            case 1:
                holder.stateText.setBackgroundResource(R.drawable.bg_half_circle_blue);
                holder.stateText.setTextColor(context.getResources().getColor(R.color.blue_01a7e1));
                break;
            case 2:
                holder.stateText.setBackgroundResource(R.drawable.bg_half_circle_gray);
                holder.stateText.setTextColor(context.getResources().getColor(R.color.gray_b5b5b5));
                break;
            default:
        }
        // Applied after the background, since setting a background drawable can change the view's
        // padding.
        int smallP= context.getResources().getDimensionPixelOffset(R.dimen.dp_5);
        int largeP = context.getResources().getDimensionPixelOffset(R.dimen.dp_3);
        holder.stateText.setPadding(smallP,largeP,smallP,largeP);

        // Full card-type name; values outside 1 to 7 leave it empty.
        String cardTypes ="";
        switch (place.card_type) {
            case 1:
                cardTypes = "日卡";
                break;
            case 2:
                cardTypes = "月卡";
                break;
            case 3:
                cardTypes = "季卡";
                break;
            case 4:
                cardTypes = "年卡";
                break;
            case 5:
                cardTypes = "半年卡";
                break;
            case 6:
                cardTypes = "小时卡";
                break;
            case 7:
                cardTypes = "周卡";
                break;
            default:
        }
        String cardType,monthlyPay;
        // Only monthlypay 1 counts as a package; any other value, including 0, is treated as
        // shared.
        if(place.monthlypay==1){
            monthlyPay="包";
        }else{
            monthlyPay="共享";
        }
        switch (place.card_type) {
            case 1:
                cardType = "日";
                break;
            case 2:
                cardType = "月";
                break;
            case 3:
                cardType = "季";
                break;
            case 4:
                cardType = "年";
                break;
            case 5:
                cardType = "半年";
                break;
            case 6:
                cardType = "时";
                break;
            case 7:
                cardType = "周";
                break;
            default:
                cardType = "";
        }
        // Example: card_type 2 with monthlypay 1 gives 月卡(包月); card_type 2 with monthlypay 0 gives
        // 月卡(共享), because the shared suffix ignores the short type.
        if(1==place.monthlypay){
            // unknown card types get no suffix
            if(!TextUtils.isEmpty(cardType)){
                cardTypes=cardTypes+"("+monthlyPay+cardType+")";
            }
        }else{
            // Shared rows always get a suffix, so an unknown card type shows just (共享).
            cardTypes=cardTypes+"("+monthlyPay+")";
        }
        holder.typeText.setText(cardTypes);
        //时间处理
        String time = "";
        // A date shows only when both timestamps are non-empty; otherwise the time text is set to
        // empty, so a recycled row does not keep an old value.
        if (!TextUtils.isEmpty(place.card_starttime) && !TextUtils.isEmpty(place.card_endtime)) {
            boolean isSameDay;
            // Both fields hold epoch seconds as strings and are scaled by 1000 to milliseconds for
            // the day comparison; a non-numeric value throws NumberFormatException.
            isSameDay = TimeUtil.isSameDayOfMillis(Long.valueOf(place.card_starttime) * 1000L,
                    Long.valueOf(place.card_endtime) * 1000L);
            // The same calendar day shows one date; otherwise the start and end dates are joined
            // by " - ".
            if (isSameDay) {
                time = DateFormatter.formatDate(place.card_starttime);
            } else {
                time = DateFormatter.formatDate(place.card_starttime) + " - "
                        + DateFormatter.formatDate(place.card_endtime);
            }
        }
        holder.timeText.setText(time);
        return convertView;
    }


    /**
     * Caches one row's views. As a non-static inner class, each holder also keeps a reference to
     * its adapter.
     */
    private class ViewHolder {
        TextView plateText;
        TextView parkNameText;
        TextView totalText;
        TextView timeText;
        TextView stateText;
        TextView typeText;
    }
}
