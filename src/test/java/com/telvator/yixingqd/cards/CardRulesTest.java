/*
 * Checks two rules of the card screens. MonthCardStartTimeComparator orders cards by start time
 * ascending. Taps on the day card's calendar extend, cut short or move the chosen range of days,
 * and the price follows the day count. The calendar test reuses CardsTest's helpers for the user
 * setup, the screen and the taps.
 */
package com.telvator.yixingqd.cards;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.telvator.yixingqd.AppTestCase;
import com.telvator.yixingqd.R;
import com.telvator.yixingqd.model.bean.MonthCardInfo;
import com.telvator.yixingqd.ui.activity.DayCardActivity;
import com.telvator.yixingqd.util.DateFormatter;
import com.telvator.yixingqd.util.MonthCardStartTimeComparator;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/** Rules of the card screens: card order by start time, and the day range the calendar taps make. */
public class CardRulesTest extends AppTestCase {

    /**
     * Builds a card with only its start time set.
     */
    private static MonthCardInfo card(long start) {
        MonthCardInfo c = new MonthCardInfo();
        c.setCard_starttime(start);
        return c;
    }

    @Test
    public void cardsSortByStartTime() {
        MonthCardStartTimeComparator cmp = new MonthCardStartTimeComparator();
        MonthCardInfo a = card(300), b = card(100), c = card(200), same = card(200);
        // The comparator must return exactly 1, -1 or 0, not just the sign of a difference.
        assertEquals(1, cmp.compare(a, b));
        assertEquals(-1, cmp.compare(b, a));
        assertEquals(0, cmp.compare(c, same));
        List<MonthCardInfo> list = new ArrayList<>(Arrays.asList(a, b, c));
        Collections.sort(list, cmp);
        assertEquals(Arrays.asList(b, c, a), list);
    }

    /**
     * Today plus offset days, formatted by DateFormatter so it matches the dates the screen shows.
     */
    private static String day(int offset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, offset);
        return DateFormatter.formatDate(c.getTimeInMillis());
    }

    @Test
    public void calendarTapsExtendTruncateAndMoveTheRange() throws Exception {
        CardsTest.withPlate("13700000041", true);
        DayCardActivity a = CardsTest.dayCard(true);
        View root = a.getWindow().getDecorView();
        waitUntil(() -> "25.00".equals(text(root, R.id.tv_price)));
        CardsTest.settle();
        MaterialCalendarView calendar = a.findViewById(R.id.calendarView);
        CardsTest.tapDay(calendar, 3);                                     // a later day extends the range
        // Day 0 through day 3 is four days at 25.00 each, which makes 100.00.
        assertEquals("100.00", text(root, R.id.tv_price));
        assertEquals(day(0) + " - " + day(3), text(root, R.id.tv_selected_date));
        CardsTest.tapDay(calendar, 2);                                     // unpicking inside ends it the day before
        // Tapping day 2 inside the range leaves days 0 and 1, so the price is 2 × 25.00 = 50.00.
        assertEquals("50.00", text(root, R.id.tv_price));
        assertEquals(day(0) + " - " + day(1), text(root, R.id.tv_selected_date));
        CardsTest.tapDay(calendar, 0);                                     // unpicking the first day moves the start
        assertEquals("25.00", text(root, R.id.tv_price));
        // With only day 1 left, the label is that single date with no dash, and the price is one
        // day's 25.00.
        assertEquals(day(1), text(root, R.id.tv_selected_date));
    }
}
