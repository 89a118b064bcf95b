package com.telvator.yixingqd.mall;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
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

    /** The car-wash page of the mall tab, with the merchants listed. */
    private RecyclerView carWashList(MainActivity main) {
        ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(3);
        RecyclerView[] list = new RecyclerView[1];
        waitUntil(() -> {
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                if (f instanceof CarWashFragment && f.getArguments().getInt("type") == 1 && f.getView() != null) {
                    list[0] = f.getView().findViewById(R.id.recycler_view);
                }
            }
            return list[0] != null && list[0].getAdapter() != null && list[0].getAdapter().getItemCount() > 0
                    && list[0].findViewHolderForAdapterPosition(0) != null;
        });
        return list[0];
    }

    private MallDetailActivity firstMerchant(MainActivity main) {
        RecyclerView list = carWashList(main);
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("洁车坊洗车", text(first, R.id.tv_name));
        assertEquals(2, list.getAdapter().getItemCount());
        first.findViewById(R.id.root_view).performClick();
        Intent detail = waitForStarted(main, MallDetailActivity.class);
        return Robolectric.buildActivity(MallDetailActivity.class, detail).setup().get();
    }

    @Test
    public void mallTabListsMerchantsWhoseDetailShowsPicturesAndAddressOnTheMap() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MallDetailActivity detail = firstMerchant(main);
        View root = detail.getWindow().getDecorView();
        assertEquals("洁车坊洗车", text(root, R.id.tv_act_mall_detail_top_title));
        assertEquals(true, text(root, R.id.tv_act_mall_detail_address).endsWith("   市南区宁夏路20号"));
        Field images = Banner.class.getDeclaredField("imageUrls");
        images.setAccessible(true);
        assertEquals(baseUrl() + "HisI/html/M01.png",
                ((List<?>) images.get(root.findViewById(R.id.bn_act_mall_detail_top_banner))).get(0));

        root.findViewById(R.id.rl_act_mall_detail_address).performClick();
        Intent map = waitForStarted(detail, AddressMapActivity.class);
        assertEquals("M01", ((MallInfoBean) map.getParcelableExtra("info")).getMerchantId());
    }

    @Test
    public void checkoutPaysByBalanceAndTheOrderShowsInMallOrders() throws Exception {
        Store.User user = loggedIn("13900000161");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MallDetailActivity detail = firstMerchant(main);
        detail.findViewById(R.id.btn_act_mall_detail_buy).performClick();
        Intent check = waitForStarted(detail, CheckActivity.class);
        CheckActivity a = Robolectric.buildActivity(CheckActivity.class, check).setup().get();
        ((EditText) a.findViewById(R.id.et_act_check_input)).setText("50");
        assertEquals("¥40.00", text(a.getWindow().getDecorView(), R.id.tv_act_check_isOk));
        a.findViewById(R.id.btn_act_check_enter_pay).performClick();
        Field ensure = BaseTitleCompatActivity.class.getDeclaredField("btnEnsurePay");
        ensure.setAccessible(true);
        View pay = (View) ensure.get(a);
        waitUntil(pay::isEnabled);   // the popup's balance has arrived
        pay.performClick();
        waitUntil(() -> user.mallOrders.size() == 1);
        assertEquals(60, user.balance, 0.001);

        MallOrderActivity orders = Robolectric.buildActivity(MallOrderActivity.class).setup().get();
        waitUntil(() -> {
            RecyclerView list = orders.findViewById(R.id.recycler_view);
            return list != null && list.findViewHolderForAdapterPosition(0) != null;
        });
        View row = ((RecyclerView) orders.findViewById(R.id.recycler_view)).findViewHolderForAdapterPosition(0).itemView;
        assertEquals("洁车坊洗车", text(row, R.id.tv_item_mall_order_name));
        assertEquals("¥ 40.00", text(row, R.id.tv_item_mall_order_price));
    }
}
