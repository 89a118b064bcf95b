// Stand-in for BetterViewPager, which the app's material-calendarview carried (it is a ViewPager
// from the library's jar; MonthCardActivity and YearCardActivity use it as a plain ViewPager).
package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;

public class BetterViewPager extends ViewPager {
    public BetterViewPager(Context context) {
        super(context);
    }

    public BetterViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
