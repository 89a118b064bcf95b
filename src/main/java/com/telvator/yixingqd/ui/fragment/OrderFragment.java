/*
 * Shows the order screen as three tabs over a ViewPager. Each page is a ParkOrderFragment made by
 * newInstance with 0, 1 or 3. Whenever the fragment is resumed or shown again while
 * TransportationApp's located flag is set, it clears the flag and posts an ORDER_REFRESH
 * EventMessage on EventBus. The order fragments receive that message by subscribing to EventBus.
 */
package com.telvator.yixingqd.ui.fragment;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

import com.telvator.yixingqd.R;
import com.telvator.yixingqd.TransportationApp;
import com.telvator.yixingqd.event.EventMessage;
import com.telvator.yixingqd.util.Logger;
import com.telvator.yixingqd.adapter.TabPagerAdapter;

import de.greenrobot.event.EventBus;

public class OrderFragment extends LazyFragment implements ViewPager.OnPageChangeListener {

    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    private ParkOrderFragment parkOrderFragment;
    private ParkOrderFragment chargeOrderFragment;
    private ParkOrderFragment ShareParkOrderFragment;

    private void initView() {

        mTabLayout = (TabLayout) findViewById(R.id.tabLayout);
        mViewPager = (ViewPager) findViewById(R.id.vp_fg_order_viewPager);
        initTabLayout();
    }

    /**
     * setupWithViewPager rebuilds the tab row from the adapter, replacing the three tabs added
     * just above. setupViewPager must therefore run first, so the adapter exists when the tabs are
     * linked.
     */
    private void initTabLayout() {

        TabLayout.Tab tab = mTabLayout.newTab();
        tab.setText("停车订单");
        mTabLayout.addTab(tab, true);
        TabLayout.Tab tab2 = mTabLayout.newTab();
        tab2.setText("共享车位订单");
        mTabLayout.addTab(tab2, false);
        TabLayout.Tab tab3 = mTabLayout.newTab();
        tab3.setText("包月车位订单");
        mTabLayout.addTab(tab3, false);
        setupViewPager(mViewPager);
        mTabLayout.setupWithViewPager(mViewPager);

    }

    private void setupViewPager(ViewPager viewpager) {
        parkOrderFragment = new ParkOrderFragment();
        chargeOrderFragment = new ParkOrderFragment();
        ShareParkOrderFragment = new ParkOrderFragment();
        TabPagerAdapter adapter = new TabPagerAdapter(getChildFragmentManager());
        adapter.addFragment(new ParkOrderFragment().newInstance(0), "停车订单");
        adapter.addFragment(new ParkOrderFragment().newInstance(1), "共享车位订单");
        adapter.addFragment(new ParkOrderFragment().newInstance(3), "包月车位订单");
        viewpager.setAdapter(adapter);
        // A limit of 5 is more than the three pages need, so all order pages stay alive once
        // created, and none is rebuilt when swiping.
        viewpager.setOffscreenPageLimit(5);
    }

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
        setContentView(R.layout.fragment_order);
        initView();
    }

    @Override
    protected void onFragmentStartLazy() {
        super.onFragmentStartLazy();
    }

    @Override
    protected void onFragmentStopLazy() {
        super.onFragmentStopLazy();
    }

    @Override
    protected void onResumeLazy() {
        super.onResumeLazy();
        // The flag is cleared before posting, so one set of the flag triggers one refresh even if
        // resume and show events both follow.
        if (!isHidden()&&TransportationApp.isLocated()) {
            TransportationApp.setLocated(false);
            refreshData();
        }
    }

    @Override
    protected void onPauseLazy() {
        super.onPauseLazy();
    }

    @Override
    protected void onDestroyViewLazy() {
        super.onDestroyViewLazy();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Logger.logError("onHiddenChanged" + TransportationApp.isLocated() + hidden);
        if (!hidden && TransportationApp.isLocated()) {
            TransportationApp.setLocated(false);
            refreshData();
        }
    }

    /**
     * Posts an ORDER_REFRESH message that subscribers receive through EventBus; this fragment
     * itself does not register.
     */
    private void refreshData() {
        EventMessage eventMessage = new EventMessage();
        eventMessage.type = EventMessage.EventType.ORDER_REFRESH;
        EventBus.getDefault().post(eventMessage);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }


    @Override
    public void onPageSelected(int position) {

    }


    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
