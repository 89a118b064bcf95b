/*
 * Runs the mall from the home screen's tab to checkout and the order list. merchantList switches
 * to the mall tab and a category page, then digs through the fragment managers until that page's
 * merchant list has a bound first row. firstMerchant checks that row and opens the merchant's
 * detail from it. The tests then check the detail's title, distance, banner and map link, and pay
 * by balance to check the charge and the order list.
 */
package com.telvator.yixingqd.mall;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.telvator.yixingqd.AppTestCase;
import com.telvator.yixingqd.R;
import com.telvator.yixingqd.orders.RealTabHost;
import com.telvator.yixingqd.model.bean.MallInfoBean;
import com.telvator.yixingqd.ui.activity.AddressMapActivity;
import com.telvator.yixingqd.ui.activity.BaseTitleCompatActivity;
import com.telvator.yixingqd.ui.activity.CheckActivity;
import com.telvator.yixingqd.ui.activity.MainActivity;
import com.telvator.yixingqd.ui.activity.MallDetailActivity;
import com.telvator.yixingqd.ui.activity.MallOrderActivity;
import com.telvator.yixingqd.ui.fragment.MallFragment;
import com.telvator.yixingqd.ui.fragment.mall.CarWashFragment;
import com.telvator.yixingqd.ui.weight.FragmentTabHost;
import com.telvator.yixingqd.ui.weight.banner.Banner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.List;

import backend.Store;

@Config(shadows = {RealTabHost.class, RealTabHost.RealTabSpec.class})
public class MallTest extends AppTestCase {

    /** A category page of the mall tab (1 car wash, 2 repair and care), with its merchants listed. */
    private RecyclerView merchantList(MainActivity main, int type) {
        ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(3);
        // The mall tab is tab index 3. Its ViewPager page for category type is type - 1, so type 1
        // is page 0.
        waitUntil(() -> main.findViewById(R.id.vp_fg_mall_viewPager) != null);
        ((ViewPager) main.findViewById(R.id.vp_fg_mall_viewPager)).setCurrentItem(type - 1);
        // A one-element array lets the lambda below hand the found list back out.
        RecyclerView[] list = new RecyclerView[1];
        waitUntil(() -> {
            // Each category page is a CarWashFragment child of MallFragment, told apart only by
            // its "type" argument.
            for (Fragment mall : main.getSupportFragmentManager().getFragments()) {
                if (!(mall instanceof MallFragment)) continue;
                for (Fragment f : mall.getChildFragmentManager().getFragments()) {
                    // getView() is null until the page is created, so the page must exist and be
                    // laid out before its list is taken.
                    if (f instanceof CarWashFragment && f.getArguments().getInt("type") == type && f.getView() != null) {
                        list[0] = f.getView().findViewById(R.id.recycler_view);
                    }
                }
            }
            // Waits for adapter, items and a bound first row, so callers can use
            // findViewHolderForAdapterPosition(0) without a null check.
            return list[0] != null && list[0].getAdapter() != null && list[0].getAdapter().getItemCount() > 0
                    && list[0].findViewHolderForAdapterPosition(0) != null;
        });
        return list[0];
    }

    private MallDetailActivity firstMerchant(MainActivity main, int type, String name, int count) {
        RecyclerView list = merchantList(main, type);
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(name, text(first, R.id.tv_name));
        // Also asserts the category's total merchant count.
        assertEquals(count, list.getAdapter().getItemCount());
        // The click goes to the row's root_view, which starts MallDetailActivity with the
        // merchant.
        first.findViewById(R.id.root_view).performClick();
        Intent detail = waitForStarted(main, MallDetailActivity.class);
        return Robolectric.buildActivity(MallDetailActivity.class, detail).setup().get();
    }

    @Test
    public void mallTabListsMerchantsWhoseDetailShowsPicturesAndAddressOnTheMap() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MallDetailActivity detail = firstMerchant(main, 1, "洁车坊洗车", 2);
        View root = detail.getWindow().getDecorView();
        // The title shows the merchant name seen in the list row.
        assertEquals("洁车坊洗车", text(root, R.id.tv_act_mall_detail_top_title));
        // 7245 m from the point in Qingdao that the mall list asks around.
        assertEquals("7.25km   市南区宁夏路20号", text(root, R.id.tv_act_mall_detail_address));
        // Banner keeps its image URLs in a private field, read here by reflection. The first entry
        // is the backend base URL plus the merchant's picture path.
        Field images = Banner.class.getDeclaredField("imageUrls");
        images.setAccessible(true);
        assertEquals(baseUrl() + "HisI/html/M01.png",
                ((List<?>) images.get(root.findViewById(R.id.bn_act_mall_detail_top_banner))).get(0));

        // The address row starts the map screen with the merchant bean under "info". Its merchant
        // id, M01, matches the picture name.
        root.findViewById(R.id.rl_act_mall_detail_address).performClick();
        Intent map = waitForStarted(detail, AddressMapActivity.class);
        assertEquals("M01", ((MallInfoBean) map.getParcelableExtra("info")).getMerchantId());
    }

    @Test
    public void checkoutPaysByBalanceAndTheOrderShowsInMallOrders() throws Exception {
        Store.User user = loggedIn("13900000161");
        // A balance of 260 is enough for the 200.00 charged below.
        user.balance = 260;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The repair and care page's merchant takes 30 off 200 (满减).
        MallDetailActivity detail = firstMerchant(main, 2, "快修养护中心", 1);
        detail.findViewById(R.id.btn_act_mall_detail_buy).performClick();
        Intent check = waitForStarted(detail, CheckActivity.class);
        CheckActivity a = Robolectric.buildActivity(CheckActivity.class, check).setup().get();
        ((EditText) a.findViewById(R.id.et_act_check_input)).setText("230");
        // Typing 230 passes the 200 threshold once, so 30 is taken off and 230 becomes 200.00.
        assertEquals("¥200.00", text(a.getWindow().getDecorView(), R.id.tv_act_check_isOk));
        a.findViewById(R.id.btn_act_check_enter_pay).performClick();
        // The payment popup's confirm button is a private field of BaseTitleCompatActivity, so it
        // is read by reflection.
        Field ensure = BaseTitleCompatActivity.class.getDeclaredField("btnEnsurePay");
        ensure.setAccessible(true);
        View pay = (View) ensure.get(a);
        waitUntil(pay::isEnabled);   // the popup's balance has arrived
        // The popup shows the discounted 200.00, not the typed 230.
        assertEquals("200.00元", text(pay.getRootView(), R.id.tv_money));
        pay.performClick();
        // Payment is asynchronous; the store's new mall order marks it as done.
        waitUntil(() -> user.mallOrders.size() == 1);
        // 260 - 200 = 60, so the discounted amount was taken from the balance.
        assertEquals(60, user.balance, 0.001);   // charged the 200.00 shown

        MallOrderActivity orders = Robolectric.buildActivity(MallOrderActivity.class).setup().get();
        // The order list loads asynchronously, so this waits for a bound first row before reading
        // it.
        waitUntil(() -> {
            RecyclerView list = orders.findViewById(R.id.recycler_view);
            return list != null && list.findViewHolderForAdapterPosition(0) != null;
        });
        View row = ((RecyclerView) orders.findViewById(R.id.recycler_view)).findViewHolderForAdapterPosition(0).itemView;
        assertEquals("快修养护中心", text(row, R.id.tv_item_mall_order_name));
        // The order price is formatted with a space after the currency sign, unlike the checkout
        // labels.
        assertEquals("¥ 200.00", text(row, R.id.tv_item_mall_order_price));
    }
}
