/*
 * Horizontal row with a name on the left and a ¥-prefixed price on the right. Every constructor
 * chains to the three-argument one, which inflates the layout, sets a fixed height, horizontal
 * orientation and vertical centering, and finds the two text views. setNameAndPrice stores both
 * strings and pushes them to the views through updateTexts.
 */
package com.telvator.yixingqd.ui.weight;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvator.yixingqd.R;

/**
 * 商品明细的价格显示控件
 * 显示左侧为名称，右侧为价格
 */
public class PriceView extends LinearLayout {

    private TextView nameText;
    private TextView priceText;
    private String nameValue;
    private String priceValue;
    private Context context;

    public PriceView(Context context) {
        this(context, null);
    }

    private void initViews() {
        nameText = (TextView) findViewById(R.id.tv_layout_price_view_name);
        priceText = (TextView) findViewById(R.id.tv_layout_price_view_price);
        updateTexts();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

    }

    /**
     * The null checks let this run safely even if the text views were not found, leaving stored
     * values unused until it runs again.
     */
    private void updateTexts() {
        if (nameText != null) {
            nameText.setText(nameValue);
        }
        if (priceText != null) {
            priceText.setText(priceValue);
        }
    }

    public PriceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PriceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // Inflating with this as root adds the two text views as children, so the findViewById
        // calls in initViews can find them.
        LayoutInflater.from(this.context).inflate(R.layout.layout_mall_detail_price_view, this);
        //设置布局参数
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelOffset(R.dimen.dp_33)));
        //设置子view布局是横向的
        setOrientation(LinearLayout.HORIZONTAL);
        // Centers the name and price vertically within the fixed dp_33 height.
        setGravity(Gravity.CENTER_VERTICAL);
        initViews();
        updateTexts();
    }

    /**
     * 功能-则设置名称和价格
     * <p/>
     * 参数 @param name 名称
     * 参数 @param price 价格
     * <p/>
     * 返回类型 void 该方法无返回值
     */
    public void setNameAndPrice(String name, String price) {
        nameValue = name;
        // Prefixes ¥, so ("Fee", "5.00") shows ¥5.00; a null price becomes the text ¥null through
        // Java string concatenation.
        priceValue = "\u00a5" + price;
        updateTexts();
    }


}
