package com.telvator.yixingqd.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.telvator.yixingqd.adapter.TabPagerAdapter;
import com.telvator.yixingqd.event.CouponCountEvent;
import com.telvator.yixingqd.model.bean.TicketsBean;
import com.telvator.yixingqd.presenter.RequestHandler;
import com.telvator.yixingqd.ui.fragment.coupon.ExpiredCouponFragment;
import com.telvator.yixingqd.ui.fragment.coupon.UnUsedCouponFragment;
import com.telvator.yixingqd.ui.fragment.coupon.UsedCouponFragment;

import de.greenrobot.event.EventBus;

/**
 * 我的卡券：未使用、已使用、已过期三个标签页，标签上显示各自数量。
 * Started with "isShowAll" = false (from a payment screen, with the chosen coupon's "id"), it is a
 * picker instead: only the usable coupons, one of which can be selected; "确定" returns it as the
 * Parcelable extra "ticket" with RESULT_OK (a ticket without id when none is selected). Leaving
 * any other way returns nothing.
 */
public class CouponActivity extends BaseTitleCompatActivity {

    private static final String[] TITLES = {"未使用", "已使用", "已过期"};

    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    private boolean isShowAll = true;
    private String mSelectedId = "";
    private double mSelectedMoney;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate, which builds the views and the menu from it.
        isShowAll = getIntent().getBooleanExtra("isShowAll", true);
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * The page has no layout file of its own: the tabs and the pager are added to the content
     * area in code.
     */
    @Override
    protected void initView() {
        super.initView();
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        mTabLayout = new TabLayout(this);
        content.addView(mTabLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        mViewPager = new ViewPager(this);
        mViewPager.setId(View.generateViewId());
        content.addView(mViewPager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        viewContainer.addView(content, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        UnUsedCouponFragment unUsedFragment = new UnUsedCouponFragment();
        if (isShowAll) {
            adapter.addFragment(unUsedFragment, TITLES[0]);
            adapter.addFragment(new UsedCouponFragment(), TITLES[1]);
            adapter.addFragment(new ExpiredCouponFragment(), TITLES[2]);
        } else {
            // 选择卡券：只列出可用的卡券
            Bundle args = new Bundle();
            args.putBoolean("isShowAll", false);
            args.putString("id", getIntent().getStringExtra("id"));
            unUsedFragment.setArguments(args);
            unUsedFragment.setCallBack(new UnUsedCouponFragment.CallBack() {
                @Override
                public void onSelectChanged(String id, double money) {
                    mSelectedId = id;
                    mSelectedMoney = money;
                }
            });
            adapter.addFragment(unUsedFragment, TITLES[0]);
            mTabLayout.setVisibility(View.GONE);
        }
        mViewPager.setAdapter(adapter);
        // Every page stays alive once created, so switching tabs does not reload.
        mViewPager.setOffscreenPageLimit(TITLES.length);
        mTabLayout.setupWithViewPager(mViewPager);
    }

    @Override
    protected void initMenuView() {
        super.initMenuView();
        if (!isShowAll) {
            tvMenu.setVisibility(View.VISIBLE);
            tvMenu.setText("确定");
            tvMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TicketsBean ticket = new TicketsBean();
                    ticket.setId(mSelectedId);
                    ticket.setMoney(mSelectedMoney);
                    Intent intent = new Intent();
                    intent.putExtra("ticket", ticket);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
        }
    }

    /**
     * Each list posts the counts of all three kinds; a failed list posts empty ones, which leave
     * the bare titles.
     */
    public void onEventMainThread(CouponCountEvent event) {
        if (isFinishing() || !isShowAll) {
            return;
        }
        String[] counts = {event.getNotUsedCount(), event.getUsedCount(), event.getOverdueCount()};
        for (int i = 0; i < TITLES.length && i < mTabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = mTabLayout.getTabAt(i);
            if (tab != null) {
                tab.setText(TextUtils.isEmpty(counts[i]) ? TITLES[i] : TITLES[i] + "(" + counts[i] + ")");
            }
        }
    }

    @Override
    protected RequestHandler providePresenter() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    protected String getTitleString() {
        return isShowAll ? "我的卡券" : "选择卡券";
    }

    @Override
    protected int getToolBarNavigationIcon() {
        return 0;
    }

    @Override
    protected void onClickToolBarNavigationIcon() {
        finish();
    }
}
