/*
 * Checks that the bill screen groups records by calendar month and orders both groups and records
 * newest first. Amounts appear with two decimals, and type 1 records carry a minus sign. Record
 * times are set on the server's store before the activity is built, so its first load already sees
 * them.
 */
package com.telvator.yixingqd.account;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.telvator.yixingqd.AppTestCase;
import com.telvator.yixingqd.R;
import com.telvator.yixingqd.ui.activity.BillActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.text.SimpleDateFormat;
import java.util.Date;

import backend.Store;

public class BillTest extends AppTestCase {

    /**
     * Returns the yyyy-MM label for the moment daysAgo days before the store's clock. Store.now()
     * counts seconds, so the offset is daysAgo × 86400 seconds (40 gives 3,456,000) and the result
     * is multiplied by 1000 for Date.
     */
    private static String month(int daysAgo) {
        return new SimpleDateFormat("yyyy-MM").format(new Date((Store.now() - daysAgo * 86400L) * 1000));
    }

    @Test
    public void billListsRecordsGroupedByMonth() {
        Store.User u = loggedIn("13600000021");
        for (Store.Bill seeded : u.bills) {                  // both seeded records in this month, spending newest
            // Type 1 records get the later time, 60 s ago against 120 s, so the first child of the
            // current month must be a type 1 record.
            seeded.time = Store.now() - (seeded.type == 1 ? 60 : 120);
        }
        // 40 days is longer than any month, so this record always lands in an earlier month group
        // than the seeded ones.
        server.store.addBill(u, "停车缴费", 1, 8, "余额").time = Store.now() - 40 * 86400L;
        BillActivity a = Robolectric.buildActivity(BillActivity.class).setup().get();
        ExpandableListView list = a.findViewById(R.id.bill_list);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        waitUntil(() -> adapter.getGroupCount() > 0);

        int last = adapter.getGroupCount() - 1;
        assertEquals(month(0), text(adapter.getGroupView(0, true, null, list), R.id.tv_date));
        View newest = adapter.getChildView(0, 0, false, null, list);
        assertEquals("停车缴费", text(newest, R.id.tv_bill_title));
        assertEquals("-10.00", text(newest, R.id.tv_amount));
        assertEquals("+60.00", text(adapter.getChildView(0, 1, false, null, list), R.id.tv_amount));
        // Groups run newest first, so the oldest month is the last group, and it holds only the
        // 40-day-old record.
        assertEquals(month(40), text(adapter.getGroupView(last, true, null, list), R.id.tv_date));
        assertEquals(1, adapter.getChildrenCount(last));
        assertEquals("-8.00", text(adapter.getChildView(last, 0, false, null, list), R.id.tv_amount));
    }
}
