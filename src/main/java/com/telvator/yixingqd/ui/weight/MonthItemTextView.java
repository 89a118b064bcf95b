/*
 * Checked text view for a calendar day cell that paints extras on a row under its normal text. The
 * row shows either a purchased label, or a colored circle with a character and a remaining count.
 * The setters store the count or the purchased flag and invalidate, and onDraw reads that state.
 * Until a count is set it stays -1 and nothing extra is drawn. Every vertical position is the top
 * padding plus the main text height plus the circle radius plus 3dp.
 */
package com.telvator.yixingqd.ui.weight;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.support.v7.widget.AppCompatCheckedTextView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import com.telvator.yixingqd.R;
import com.telvator.yixingqd.util.Logger;

/**
 * 日期特殊显示View
 */
public class MonthItemTextView extends AppCompatCheckedTextView {

    /**
     * The line height is descent minus ascent from the font metrics, rounded up. For example, an
     * ascent of -11.1 and a descent of 2.9 give 14.
     */
    public int measureTextHeight(float textSize) {
        Paint paint = new Paint();
        paint.setTextSize(textSize);
        Paint.FontMetrics fm = paint.getFontMetrics();
        return (int) Math.ceil(fm.descent - fm.ascent);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Logger.logError("remainNumber:" + remainCount);
        if (remainCount == -1) return;
        paint.setAntiAlias(true);
        if (purchased) {
            paint.setColor(getResources().getColor(R.color.gray_959595));
            paint.setTextSize(10 * density);
            canvas.drawText("已购买", 10 * density, (10 * density) / 2f + getPaddingTop()
                    + measureTextHeight(getTextSize()) + circleRadius + 3 * density, paint);
        } else {
            Logger.logError("isChecked:" + isChecked());
            // A checked cell hides the circle, zero remaining is gray, fewer than a tenth of the
            // total is yellow, and anything else is green. For example, a total of 50 gives a
            // threshold of 5, so 4 is yellow and 5 is green.
            if (isChecked())
                paint.setColor(Color.TRANSPARENT);
            else if (remainCount == 0)
                paint.setColor(getResources().getColor(R.color.gray_a7a7a7));
            else if (remainCount < totalCount * 0.1f)
                paint.setColor(getResources().getColor(R.color.yellow_ff9935));
            else
                paint.setColor(getResources().getColor(R.color.green_5fbd6f));

            // 绘制小圆圈
            canvas.drawCircle(circleX, measureTextHeight(getTextSize())
                    + getPaddingTop() + circleRadius + 3 * density, circleRadius, paint);

            // 绘制小圆圈里面的字
            paint.setColor(Color.WHITE);
            paint.setTextSize(10 * density);
            // Shifting left by half of the 10dp text size roughly centers the single glyph on the
            // circle's center at circleX.
            canvas.drawText("余", circleX - 10 * density / 2,
                    (10 * density) / 3f + getPaddingTop()
                            + measureTextHeight(getTextSize()) + circleRadius + 3 * density,
                    paint);

            // 绘制剩余次数
            if (isChecked()) {
                paint.setColor(Color.WHITE);
            } else {
                paint.setColor(getResources().getColor(R.color.gray_959595));
            }
            paint.setTextSize(12 * density);
            // The count starts at the circle's right edge, on the same baseline as the purchased
            // label.
            canvas.drawText(String.valueOf(remainCount), circleX + circleRadius, (10 * density) / 2f +
                    getPaddingTop() + measureTextHeight(getTextSize()) + circleRadius + 3 * density, paint);
        }
    }

    public MonthItemTextView(Context context) {
        this(context, null);
    }

    public MonthItemTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MonthItemTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setGravity(Gravity.CENTER_HORIZONTAL);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        }
        paint = new Paint();
        density = context.getResources().getDisplayMetrics().density;
        // With a density of 2, the circle center lands 30px from the left and the radius is 14px.
        circleX = (int) (density * 15);
        circleRadius = (int) (density * 7);

    }

    private Paint paint;
    private int remainCount = -1;
    private int totalCount;
    private int circleX;
    private boolean purchased = false;
    /**
     * This field is static, so every instance shares the radius last computed by any constructor.
     */
    private static int circleRadius;
    final float density;

    public void setRemainAndTotal(int remainNumber, int totalNumber) {
        remainCount = remainNumber;
        totalCount = totalNumber;
        invalidate();
    }

    public void setPurchaseText(boolean purchased) {
        // Setting the count to 0 moves it off -1 so onDraw draws. When purchased is false, this
        // shows the gray zero-count circle.
        remainCount = 0;
        this.purchased = purchased;
        invalidate();
    }

}
