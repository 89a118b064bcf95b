/*
 * Drives the invoice screens end to end against the in-memory store behind the test backend
 * (server.store). Each test seeds paid park and charge orders into a logged-in user and then
 * clicks through the screens: order selection, the title, tax and email form, history, detail,
 * itinerary and resend. It then checks what the screens show and what the store recorded.
 * Robolectric only records the Intent an activity starts, so each next screen is built by hand
 * from that Intent. userWithTwoPaidOrders and issued prepare the data, and detailFromHistory walks
 * from the create screen's menu through history to the one invoice's detail.
 */
package com.telvator.yixingqd.invoices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TabHost;

import com.telvator.yixingqd.AppTestCase;
import com.telvator.yixingqd.R;
import com.telvator.yixingqd.ui.activity.CreateInvoiceActivity;
import com.telvator.yixingqd.ui.activity.EditInvoiceDetailActivity;
import com.telvator.yixingqd.ui.activity.InvoiceDetailActivity;
import com.telvator.yixingqd.ui.activity.InvoiceHistoryActivity;
import com.telvator.yixingqd.ui.activity.InvoiceTripActivity;
import com.telvator.yixingqd.ui.activity.MainActivity;
import com.telvator.yixingqd.orders.RealTabHost;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import backend.Store;

/** Jobs J1-J3 (from the Me tab's 开发票): choose orders, fill and submit an invoice, history, detail, itinerary and resend. */
@Config(shadows = {RealTabHost.class, RealTabHost.RealTabSpec.class})
public class InvoicesTest extends AppTestCase {

    /** A user with two paid orders: the seeded one (五四广场, 4.00) and one more of 6.00. */
    private static Store.User userWithTwoPaidOrders(String mobile) {
        // The seeded user already has the order at index 2 that issued() treats as paid.
        Store.User u = loggedIn(mobile);
        // Arrival is five days back, at 86400 seconds per day.
        Store.ParkOrder o = server.store.newParkOrder(server.store.park("1001"), "鲁B3K7Q9", "A-005", Store.now() - 86400 * 5);
        // A 5400-second (90-minute) stay, so the order has an end time that issued() later copies
        // into the itinerary.
        o.endTime = o.arriveTime + 5400;
        // Sets both total and money to 6, the 6.00 that makes the selected sum 4.00 + 6.00 + 7.50
        // = 17.50 in the first test.
        o.total = o.money = 6;
        o.state = "1";
        // Appended after the seeded orders. issued() and the validation test reach the two paid
        // orders as indexes 2 and 4, so this one has to land at index 4.
        u.orders.add(o);
        return u;
    }

    // setup() runs create, start and resume. Calling this twice with the same Intent shows what a
    // new edit screen restores from the last submission.
    private static EditInvoiceDetailActivity editScreen(Intent intent) {
        return Robolectric.buildActivity(EditInvoiceDetailActivity.class, intent).setup().get();
    }

    @Test
    @Config(qualifiers = "h1000dp")   // tall enough to lay out all three order rows
    public void chosenParkAndChargeOrdersAreInvoicedAndTheTitleIsKept() {
        // Each test uses its own mobile number, so invoices and orders of other tests never show
        // up in this user's lists.
        Store.User u = userWithTwoPaidOrders("13900001501");
        Store.ChargeOrder c = new Store.ChargeOrder();
        c.order_id = server.store.newId("C");
        // The existing comment marks "4" as paid. Without that state the charge order would not
        // make the third selectable row.
        c.order_stat = "4";   // paid
        c.station_name = "市南中心充电站";
        c.start_time = Store.now() - 7200;
        c.end_time = Store.now() - 3600;
        c.total_money = 7.5;
        u.charges.add(c);
        // Setup of the home screen may start other activities. waitForStarted below looks for the
        // create-invoice Intent specifically.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(2);
        // Tab index 2 is switched to asynchronously, so the invoice entry exists only once that
        // tab's content is inflated.
        waitUntil(() -> main.findViewById(R.id.tv_invoice) != null);
        main.findViewById(R.id.tv_invoice).performClick();
        CreateInvoiceActivity a = Robolectric.buildActivity(CreateInvoiceActivity.class,
                waitForStarted(main, CreateInvoiceActivity.class)).setup().get();
        RecyclerView rv = (RecyclerView) a.findViewById(R.id.rv_create_invoice_orders);
        // The list fills after a network round-trip. The count of 3 is the two paid park orders
        // plus the charge order.
        waitUntil(() -> rv.getAdapter().getItemCount() == 3);
        // Runs pending layout so getChildAt returns bound rows; without it the row lookups below
        // could be null.
        ShadowLooper.idleMainLooper();
        // The charge order comes after the park orders, without a card label.
        assertEquals("市南中心充电站", text(rv.getChildAt(2), R.id.tv_park_name));
        assertEquals(View.GONE, rv.getChildAt(2).findViewById(R.id.tv_label).getVisibility());
        // Clicks every row once, which selects all three. The count and amount below are
        // recomputed from the selection.
        for (int i = 0; i < 3; i++) rv.getChildAt(i).findViewById(R.id.lt_item).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("共3个行程", text(a.getWindow().getDecorView(), R.id.tv_create_invoice_count));
        assertEquals("17.50元", text(a.getWindow().getDecorView(), R.id.tv_create_invoice_amount));   // 4.00 + 6.00 + 7.50
        a.findViewById(R.id.btn_create_invoice_next).performClick();
        // The next button passes the amount and the chosen order ids in the Intent that the edit
        // screen is built from.
        Intent next = waitForStarted(a, EditInvoiceDetailActivity.class);

        EditInvoiceDetailActivity e = editScreen(next);
        ((EditText) e.findViewById(R.id.invoice_title)).setText("青岛某某科技有限公司");
        ((EditText) e.findViewById(R.id.edit_tax)).setText("91370200MA3C12345X");
        ((EditText) e.findViewById(R.id.edt_email)).setText("fin@example.com");
        e.findViewById(R.id.btn_confirm).performClick();
        // The edit screen finishes only after the submit succeeds, so waiting on isFinishing waits
        // for the store write.
        waitUntil(e::isFinishing);
        Store.Invoice inv = u.invoices.get(0);
        assertEquals("青岛某某科技有限公司", inv.company);
        assertEquals("91370200MA3C12345X", inv.taxpayer);
        assertEquals(17.5, inv.total, 0.001);
        // c_orderids holds only charge-order ids; here that is the single charge order's id.
        assertEquals(c.order_id, inv.c_orderids);
        assertEquals("开票申请已提交，发票将发送至fin@example.com", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

        // A second screen from the same Intent must prefill the title and email just submitted.
        EditInvoiceDetailActivity again = editScreen(next);
        assertEquals("青岛某某科技有限公司", ((EditText) again.findViewById(R.id.invoice_title)).getText().toString());
        assertEquals("fin@example.com", ((EditText) again.findViewById(R.id.edt_email)).getText().toString());
    }

    @Test
    public void emptyTitleAndBadEmailAreRefusedWithTheirMessages() {
        Store.User u = userWithTwoPaidOrders("13900001502");
        // Builds the edit screen's Intent directly with a 2.0 amount, one park order and no charge
        // orders, skipping the selection screen.
        Intent in = new Intent().putExtra("amount", 2.0).putExtra("orderIds", u.orders.get(2).orderId).putExtra("c_orderids", "");
        EditInvoiceDetailActivity e = editScreen(in);
        ((EditText) e.findViewById(R.id.edit_tax)).setText("91370200MA3C12345X");
        ((EditText) e.findViewById(R.id.edt_email)).setText("fin@example.com");
        // The title is still empty here, so the first refusal must be the title message even
        // though tax and email are valid.
        e.findViewById(R.id.btn_confirm).performClick();
        waitForToast("请填写公司抬头");
        ((EditText) e.findViewById(R.id.invoice_title)).setText("个人");
        ((EditText) e.findViewById(R.id.edt_email)).setText("fin@example");
        e.findViewById(R.id.btn_confirm).performClick();
        waitForToast("邮箱格式不正确");
        // Neither refused attempt may reach the store.
        assertTrue(u.invoices.isEmpty());
    }

    /** An invoice the stand-in issued for the user's two paid orders. */
    private static Store.Invoice issued(Store.User u) {
        // Writes the invoice straight into the user's list, as if already issued, so history has
        // exactly one entry to show.
        Store.Invoice inv = new Store.Invoice();
        // newId("") must yield a purely numeric id for parseInt to succeed.
        inv.id = Integer.parseInt(server.store.newId(""));
        inv.uin = (int) u.uid;
        inv.total = 10;
        inv.parkName = u.orders.get(2).parkName;
        inv.date = "2026-12-01 10:00";
        inv.email = "fin@example.com";
        inv.company = "青岛某某科技有限公司";
        inv.taxpayer = "91370200MA3C12345X";
        inv.content = "停车服务费";
        // The two park orders' ids are comma-joined, and itinerary lists their end times in the
        // same order. The detail counts 2 trips from these.
        inv.orderids = u.orders.get(2).orderId + "," + u.orders.get(4).orderId;
        inv.c_orderids = "";
        inv.itinerary = u.orders.get(2).endTime + "," + u.orders.get(4).endTime;
        u.invoices.add(inv);
        return inv;
    }

    // Requires exactly one invoice for the logged-in user: it waits for a count of 1 and clicks
    // row 0.
    private static InvoiceDetailActivity detailFromHistory() {
        CreateInvoiceActivity a = Robolectric.buildActivity(CreateInvoiceActivity.class).setup().get();
        a.findViewById(R.id.tv_menu).performClick();
        InvoiceHistoryActivity h = Robolectric.buildActivity(InvoiceHistoryActivity.class,
                waitForStarted(a, InvoiceHistoryActivity.class)).setup().get();
        ListView list = (ListView) h.findViewById(R.id.lv_invoice);
        waitUntil(() -> list.getCount() == 1);
        // Position 0 and id 0 match the only row. The click starts the detail activity with that
        // invoice.
        list.performItemClick(list.getChildAt(0), 0, 0);
        return Robolectric.buildActivity(InvoiceDetailActivity.class,
                waitForStarted(h, InvoiceDetailActivity.class)).setup().get();
    }

    @Test
    public void historyOpensDetailWithItsOrdersAndItinerary() {
        issued(userWithTwoPaidOrders("13900001503"));
        InvoiceDetailActivity d = detailFromHistory();
        View root = d.getWindow().getDecorView();
        assertEquals("发票抬头：青岛某某科技有限公司", text(root, R.id.tv_company));
        // 10.00 comes from issued()'s total of 10, formatted with two decimals.
        assertEquals("发票金额：10.00元", text(root, R.id.tv_total));
        assertEquals("共2个行程", text(root, R.id.invoice_num));
        // The trip grid has one cell per park order id in orderids.
        assertEquals(2, ((GridView) d.findViewById(R.id.gr_trip)).getAdapter().getCount());
        // The trip row opens the itinerary list, which again has one entry per order.
        d.findViewById(R.id.lt_trip).performClick();
        InvoiceTripActivity t = Robolectric.buildActivity(InvoiceTripActivity.class,
                waitForStarted(d, InvoiceTripActivity.class)).setup().get();
        ListView trips = (ListView) t.findViewById(R.id.iv_trip);
        waitUntil(() -> trips.getCount() == 2);
    }

    @Test
    public void resendAnswersWithTheStandInMessage() {
        Store.Invoice inv = issued(userWithTwoPaidOrders("13900001504"));
        InvoiceDetailActivity d = detailFromHistory();
        d.findViewById(R.id.btn_again).performClick();
        // The resend button shows an AlertDialog holding the address field that is filled next.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_layout_invoice_again_address)).setText("boss@example.com");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast("发票已重新发送至boss@example.com");
        // Resending stores the new address on the invoice itself, replacing the email it was
        // issued with.
        assertEquals("boss@example.com", inv.email);
    }
}
