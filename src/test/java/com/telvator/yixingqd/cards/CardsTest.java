/*
 * Tests the park-card purchase flow on Robolectric: a user is prepared in the backend Store, a
 * card screen is started from a blank Activity through its own launchActivity, and days, months or
 * years are picked. The helpers then check the protocol box, press buy, confirm the dialog
 * carrying the amount and pay by balance on the PayActivity that opens. Each test ends by reading
 * the user's cards and balance straight from the Store objects that the app's requests change. The
 * helpers must run in that order, because confirm() takes the PayActivity intent from the screen's
 * started-activity queue.
 */
package com.telvator.yixingqd.cards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.support.v4.view.ViewPager;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.telvator.yixingqd.AppTestCase;
import com.telvator.yixingqd.R;
import com.telvator.yixingqd.ui.activity.BaseTitleCompatActivity;
import com.telvator.yixingqd.ui.activity.DayCardActivity;
import com.telvator.yixingqd.ui.activity.MonthCardActivity;
import com.telvator.yixingqd.ui.activity.YearCardActivity;
import com.telvator.yixingqd.ui.activity.PayActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Calendar;

import backend.Store;

/** F1-F3: park cards picked, checked on the stand-in, then paid by balance on PayActivity. */
public class CardsTest extends AppTestCase {

    /** Each test user's own plate (one plate, one owner), e.g. 鲁B00031. */
    static String plateOf(String mobile) {
        // Keeps the mobile number's characters from index 6 on, so "13700000031" gives "鲁B00031";
        // distinct test numbers give distinct plates.
        return "鲁B" + mobile.substring(6);
    }

    /** A user with their plate bound on the stand-in and saved on the device as login leaves it. */
    static Store.User withPlate(String mobile, boolean bound) throws Exception {
        // loggedIn gives the Store user already signed in on the device; plate binding is added on
        // top of that only when asked.
        Store.User u = loggedIn(mobile);
        if (bound) {
            Store.Plate p = new Store.Plate();
            // Id 7 is reused as the JSON key below and as the plate_id extra in the other tests,
            // so all of them point at the same plate record.
            p.id = 7;
            p.car_number = plateOf(mobile);
            p.is_default = "1";
            u.plates.add(p);
            // Saves the plate in the device config in the "鲁B·00031" form under key "7", split
            // after the first two characters, as the card screens read bound plates from there.
            config().setBindedCarNums(new JSONArray("[{\"7\":\"" + p.car_number.substring(0, 2) + "·" + p.car_number.substring(2) + "\"}]"));
        }
        return u;
    }

    /**
     * Runs 15 rounds of idling the main looper and sleeping 20 ms, about 300 ms in all, so results
     * posted from background threads get delivered before the calendar or pager is inspected.
     */
    static void settle() throws Exception {
        for (int i = 0; i < 15; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    /** Taps the calendar cell of the day `offset` days from today, turning the month if needed. */
    static void tapDay(MaterialCalendarView calendar, int offset) {
        // The target date is today moved by offset days, so offset 1 on the last day of a month
        // lands in the next month.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, offset);
        CalendarDay day = CalendarDay.from(c);
        // Makes two passes: the shown month first, then after one tap on the next-month arrow; a
        // day further away fails with the AssertionError below.
        for (int turn = 0; turn < 2; turn++) {
            // Rows are read from the third child on, and each cell is matched by visibility and by
            // its getDate value, not by its label.
            for (int row = 2; row < calendar.getChildCount(); row++) {
                ViewGroup line = (ViewGroup) calendar.getChildAt(row);
                for (int col = 0; col < line.getChildCount(); col++) {
                    View cell = line.getChildAt(col);
                    if (cell.getVisibility() == View.VISIBLE && day.equals(dateOf(cell))) {
                        cell.performClick();
                        return;
                    }
                }
            }
            ((ViewGroup) calendar.getChildAt(0)).getChildAt(2).performClick();   // ">" of the top bar
        }
        throw new AssertionError("day not shown: " + day);
    }

    /**
     * Looks up the cell's public getDate by reflection, because the cell class isn't referenced
     * directly; any lookup or call failure is turned into an AssertionError.
     */
    private static Object dateOf(View cell) {
        try {
            Method m = cell.getClass().getMethod("getDate");
            m.setAccessible(true);
            return m.invoke(cell);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Reads the private popUpView field of the base screen, the payment popup that only exists
     * after the pay button has been pressed.
     */
    static View popup(BaseTitleCompatActivity<?> a) throws Exception {
        Field f = BaseTitleCompatActivity.class.getDeclaredField("popUpView");
        f.setAccessible(true);
        return (View) f.get(a);
    }

    /** The card screen as the park screens launch it (their own launchActivity), plate 1 picked. */
    static <T extends Activity> T launched(Class<T> screen, Activity from, boolean pickPlate) {
        // Takes the intent the park screen started and builds the card screen from it, so the
        // extras are exactly those set by launchActivity; the assert catches a launch of the wrong
        // screen.
        Intent i = Shadows.shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), i.getComponent().getClassName());
        T a = Robolectric.buildActivity(screen, i).setup().get();
        // Clicking plate button 1 picks the plate that withPlate bound, which buying requires.
        if (pickPlate) a.findViewById(R.id.rbtn_plate1).performClick();
        return a;
    }

    static DayCardActivity dayCard(boolean pickPlate) {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // The second argument is the park id and 25 the per-day price that the tests expect to see
        // as "25.00".
        DayCardActivity.launchActivity(from, 2001, 25, "海信广场共享车位", "", 0);
        return launched(DayCardActivity.class, from, pickPlate);
    }

    /** Checks the protocol box, buys, confirms the stand-in's check and pays the PayActivity opened by balance. */
    static void buy(Activity a, String amount) throws Exception {
        // The protocol checkbox has to be ticked before buy, or the purchase does not reach the
        // amount dialog.
        a.findViewById(R.id.checkbox).performClick();
        a.findViewById(R.id.btn_buy).performClick();
        Intent next = confirm(a, "金额：" + amount + "元");
        // The PayActivity must receive the same sum as the dialog showed, e.g. 50.0 for two days
        // at 25.
        assertEquals(Double.parseDouble(amount), next.getDoubleExtra("sum_price", 0), 1e-9);
        payByBalance(next);
    }

    /** Pays the PayActivity started by a card screen by balance. */
    static void payByBalance(Intent next) throws Exception {
        PayActivity pay = Robolectric.buildActivity(PayActivity.class, next).setup().get();
        pay.findViewById(R.id.btn_pay).performClick();
        View pop = popup(pay);
        // The ensure button is only pressed once it is enabled, after the popup has filled in its
        // payment options.
        waitUntil(() -> pop.findViewById(R.id.btn_ensure_pay).isEnabled());
        pop.findViewById(R.id.btn_ensure_pay).performClick();
    }

    /** The stand-in's check shown for confirmation, with its amount; confirming opens PayActivity. */
    static Intent confirm(Activity a, String amount) {
        // Waits for the latest dialog whose message contains the amount text, so an earlier dialog
        // with another message is not the one confirmed.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && String.valueOf(Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).contains(amount));
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the confirm click's work run so that the PayActivity start is queued.
        ShadowLooper.idleMainLooper();
        Intent i;
        // Started intents with no component, such as the permission requests, are skipped until
        // the explicit PayActivity intent appears.
        do {                                                                  // past the permission requests
            i = Shadows.shadowOf(a).getNextStartedActivity();
        } while (i.getComponent() == null);
        assertEquals(PayActivity.class.getName(), i.getComponent().getClassName());
        return i;
    }

    @Test
    public void dayCardForTwoDaysPaidByBalance() throws Exception {
        Store.User u = withPlate("13700000031", true);
        DayCardActivity a = dayCard(true);
        View root = a.getWindow().getDecorView();
        // Today is selected when the screen opens, so one day at 25 shows as "25.00" before any
        // tap.
        waitUntil(() -> "25.00".equals(text(root, R.id.tv_price)));           // today preselected
        settle();
        tapDay(a.findViewById(R.id.calendarView), 1);
        // Adding tomorrow makes two days, 2 × 25 = 50.00.
        assertEquals("50.00", text(root, R.id.tv_price));
        buy(a, "50.0");
        waitUntil(() -> u.cards.size() == 1);
        // Card type 1 is the day card; the two selected dates come back as the two card_time
        // entries.
        assertEquals(1, u.cards.get(0).card_type);
        assertEquals(2, u.cards.get(0).card_time.size());
        // 100 − 50 = 50, where 100 is the starting balance that balanceTooLow shows for a fresh
        // user.
        assertEquals(50.0, u.balance, 1e-9);
    }

    @Test
    public void dayCardWithoutDateOrPlateShowsMessages() throws Exception {
        // No plate is bound and none is picked, so the second buy can only fail on the plate
        // check.
        withPlate("13700000032", false);
        DayCardActivity a = dayCard(false);
        View root = a.getWindow().getDecorView();
        waitUntil(() -> "25.00".equals(text(root, R.id.tv_price)));
        MaterialCalendarView calendar = a.findViewById(R.id.calendarView);
        a.findViewById(R.id.checkbox).performClick();
        // Tapping the preselected today deselects it, which leaves no date chosen.
        tapDay(calendar, 0);                                                  // today unpicked
        assertEquals("未选择购买时间", text(root, R.id.tv_selected_date));
        a.findViewById(R.id.btn_buy).performClick();
        waitForToast(a.getString(R.string.please_choose_time));
        // Reselecting today passes the date check, so the next buy reaches the plate check
        // instead.
        tapDay(calendar, 0);
        a.findViewById(R.id.btn_buy).performClick();
        waitForToast(a.getString(R.string.please_first_bind_plate));
    }

    @Test
    public void monthCardForTwoMonthsPaidByBalance() throws Exception {
        Store.User u = withPlate("13700000033", true);
        // The balance is set both on the Store and in the device config, so the server side and
        // the screen agree that there is enough for 760.
        u.balance = 1000;
        config().setBalance(1000);
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        MonthCardActivity.launchActivity(from, 2001, 380, "海信广场共享车位", "", 0);
        MonthCardActivity a = launched(MonthCardActivity.class, from, true);
        View root = a.getWindow().getDecorView();
        // The current month is selected on opening, showing one month at 380.
        waitUntil(() -> "380.00".equals(text(root, R.id.tv_price)));          // this month preselected
        settle();
        Calendar next = Calendar.getInstance();
        next.add(Calendar.MONTH, 1);
        // The pager has one page per year, so the page is 0 unless next month falls in the next
        // year, e.g. a test run in December goes to page 1.
        int page = next.get(Calendar.YEAR) - Calendar.getInstance().get(Calendar.YEAR);
        ViewPager pager = a.findViewById(R.id.better_view_pager);
        pager.setCurrentItem(page);
        settle();
        String head = a.getString(R.string.str_format_year, next.get(Calendar.YEAR));
        View month = null;
        // Finds the rendered page whose header shows next month's year, then the month cell tagged
        // with Calendar's zero-based month index.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View p = pager.getChildAt(i);
            if (head.equals(text(p, R.id.tv_head))) month = p.findViewWithTag(String.valueOf(next.get(Calendar.MONTH)));
        }
        month.performClick();
        // Two months at 380 give 760.00.
        assertEquals("760.00", text(root, R.id.tv_price));
        buy(a, "760.0");
        waitUntil(() -> u.cards.size() == 1);
        assertEquals(2, u.cards.get(0).card_type);
        // 1000 − 760 = 240, and card type 2 marks the month card.
        assertEquals(240.0, u.balance, 1e-9);
    }

    /** The year card screen for a user with a plate and 5000 on balance, first year shown chosen. */
    private static YearCardActivity yearCards(Store.User u) throws Exception {
        u.balance = 5000;
        config().setBalance(5000);
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // 4000 is the yearly price; the first year shown is preselected and shows as "4000.00".
        YearCardActivity.launchActivity(from, 2001, 4000, "海信广场共享车位", 4, "", 0);
        YearCardActivity a = launched(YearCardActivity.class, from, true);
        waitUntil(() -> "4000.00".equals(text(a.getWindow().getDecorView(), R.id.tv_price)));
        settle();
        return a;
    }

    /** The card of the year page that is (or is not) the chosen one. */
    private static View yearPage(YearCardActivity a, boolean chosen) {
        ViewPager pager = a.findViewById(R.id.better_view_pager);
        // The chosen year is read from the selected-date text and compared with each page header
        // to tell the chosen page from the others.
        String chosenYear = text(a.getWindow().getDecorView(), R.id.tv_selected_date);
        View card = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            View p = pager.getChildAt(i);
            // When several pages match, the last one found wins; null is returned if none match.
            if (text(p, R.id.tv_head).equals(chosenYear) == chosen) card = p.findViewById(R.id.rl_year_card);
        }
        return card;
    }

    @Test
    public void yearCardOnALaterPageBuysThatYear() throws Exception {
        Store.User u = withPlate("13700000035", true);
        YearCardActivity a = yearCards(u);
        View root = a.getWindow().getDecorView();
        yearPage(a, false).performClick();
        // Tapping another year's card switches the choice, so the price stays at one year,
        // 4000.00.
        assertEquals("4000.00", text(root, R.id.tv_price));
        buy(a, "4000.0");
        waitUntil(() -> u.cards.size() == 1);
        // The expected start is today at midnight plus one year, in seconds to match
        // card_starttime.
        Calendar start = Calendar.getInstance();                          // the next year's card, from today
        start.set(Calendar.HOUR_OF_DAY, 0);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        start.add(Calendar.YEAR, 1);
        assertEquals(start.getTimeInMillis() / 1000, Long.parseLong(u.cards.get(0).card_starttime));
    }

    @Test
    public void yearCardPaidByBalance() throws Exception {
        Store.User u = withPlate("13700000034", true);
        YearCardActivity a = yearCards(u);
        View root = a.getWindow().getDecorView();
        // The later page's binding clears the shared chosen flag, so the first year is tapped off and on.
        View first = yearPage(a, true);
        first.performClick();
        // The first tap deselects the year and drops the price to 0.00; the second selects it
        // again at 4000.00.
        assertEquals("0.00", text(root, R.id.tv_price));
        first.performClick();
        assertEquals("4000.00", text(root, R.id.tv_price));
        buy(a, "4000.0");
        waitUntil(() -> u.cards.size() == 1);
        Store.CardOrder card = u.cards.get(0);
        assertEquals(4, card.card_type);
        Calendar end = Calendar.getInstance();
        end.setTimeInMillis(Long.parseLong(card.card_starttime) * 1000);
        end.add(Calendar.YEAR, 1);
        // A year card ends one second before the same date a year after its start.
        assertEquals(end.getTimeInMillis() / 1000 - 1, Long.parseLong(card.card_endtime));
        // 5000 − 4000 = 1000.
        assertEquals(1000.0, u.balance, 1e-9);
    }

    @Test
    public void balanceTooLowTurnsOffBalancePayment() throws Exception {
        Store.User u = withPlate("13700000035", true);
        // The PayActivity is started directly with the extras a month card screen sends, asking
        // for 380 from a user whose balance is 100.
        Intent i = new Intent(app(), PayActivity.class).putExtra("sum_price", 380.0).putExtra("card_type", 2)
                .putExtra("plate_number", plateOf("13700000035")).putExtra("plate_id", "7").putExtra("park_id", 2001);
        PayActivity pay = Robolectric.buildActivity(PayActivity.class, i).setup().get();
        pay.findViewById(R.id.btn_pay).performClick();
        View pop = popup(pay);
        waitUntil(() -> pop.findViewById(R.id.btn_ensure_pay).isEnabled());
        assertEquals(pay.getString(R.string.format_account_balance, "100.00"), text(pop, R.id.radio_btn_balance));
        // With 100 against 380 the balance option is disabled and WeChat Pay is checked instead,
        // and no card is created.
        assertFalse(pop.findViewById(R.id.radio_btn_balance).isEnabled());
        assertTrue(((RadioButton) pop.findViewById(R.id.radio_btn_wxpay)).isChecked());
        assertEquals(0, u.cards.size());
    }
}
