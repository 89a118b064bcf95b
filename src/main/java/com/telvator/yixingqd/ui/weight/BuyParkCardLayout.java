package com.telvator.yixingqd.ui.weight;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvator.yixingqd.R;

/**
 * One park card offer on a park's detail panel (day, month, season, half-year or year card): its
 * price and a buy button. The layout may give both as children (tv_price, btn_buy, next to the
 * card's name); any that are missing are added here.
 */
public class BuyParkCardLayout extends LinearLayout {

    private TextView priceView;
    private Button btnBuy;

    public BuyParkCardLayout(Context context) {
        this(context, null);
    }

    public BuyParkCardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        priceView = findViewById(R.id.tv_price);
        btnBuy = findViewById(R.id.btn_buy);
        if (priceView == null) {
            priceView = new TextView(getContext());
            addView(priceView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        if (btnBuy == null) {
            btnBuy = new Button(getContext());
            btnBuy.setText("购买");
            addView(btnBuy);
        }
    }

    public Button getBtnBuy() {
        return btnBuy;
    }

    public void setPrice(String price) {
        priceView.setText(price + "元");
    }
}
