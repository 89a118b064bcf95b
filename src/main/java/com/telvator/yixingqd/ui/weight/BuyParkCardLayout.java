package com.telvator.yixingqd.ui.weight;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvator.yixingqd.R;

/**
 * One park card offer on a park's detail panel (day, month, season, half-year or year card). Its
 * layout children are the card's name, the price (tv_price) and the buy button (btn_buy).
 */
public class BuyParkCardLayout extends LinearLayout {

    private TextView priceView;
    private Button btnBuy;

    public BuyParkCardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        priceView = findViewById(R.id.tv_price);
        btnBuy = findViewById(R.id.btn_buy);
    }

    public Button getBtnBuy() {
        return btnBuy;
    }

    public void setPrice(String price) {
        priceView.setText(price + "元");
    }
}
