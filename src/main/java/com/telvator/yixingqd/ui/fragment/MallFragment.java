/*
 * Builds a tabbed mall screen. When the lazy view is created, it inflates the layout and looks up
 * the tab strip, the pager and the "my mall" text. It then fills the pager with three
 * CarWashFragment pages titled from the mall_title string array and links the tabs to the pager.
 * Tapping the text opens the order screen for a logged-in user; otherwise it shows a prompt and
 * opens the login screen.
 */
package com.telvator.yixingqd.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.telvator.yixingqd.R;
import com.telvator.yixingqd.session.TransportConfig;
import com.telvator.yixingqd.ui.activity.LoginActivity;
import com.telvator.yixingqd.ui.activity.MallOrderActivity;
import com.telvator.yixingqd.ui.fragment.mall.CarWashFragment;

import java.util.ArrayList;
import java.util.List;

public class MallFragment extends LazyFragment {

    private TabLayout mTabLayout;
    private String[] mPagesText;
    private ViewPager mViewPager;
    private MallPageAdapter mTabAdapter;
    private TextView mMall;
    /**
     * initView must run first, because initData and setListener both use the views it looks up.
     */
    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
        setContentView(R.layout.fragment_mall);
        initView();
        initData();
        setListener();
    }

    @Override
    protected void onDestroyViewLazy() {
        super.onDestroyViewLazy();
    }

    private void initData() {
        // Titles are loaded before the adapter exists because getPageTitle indexes this array by
        // page position, so it needs one entry per page (three here).
        mPagesText = getResources().getStringArray(R.array.mall_title);
        // The adapter is installed before the tabs are linked, so the tab strip builds its tabs
        // from the three page titles.
        setupViewPager(mViewPager);
        //将tabLayout与viewPager连接起来
        mTabLayout.setupWithViewPager(mViewPager);
    }

    private void initView() {
        mTabLayout = (TabLayout) findViewById(R.id.tabLayout);
        mViewPager = (ViewPager) findViewById(R.id.vp_fg_mall_viewPager);
        mMall = (TextView) findViewById(R.id.tv_fm_mall_my_mall);
    }
    private void setListener() {
        mMall.setOnClickListener(mOnClickListener);
    }

    private  View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            int i = view.getId();
            if(i == R.id.tv_fm_mall_my_mall) {
                // Only a logged-in session goes straight to the order list; anyone else gets a
                // toast and the login screen.
                if(TransportConfig.getInstance(getContext()).isLoggedIn())
                    MallOrderActivity.openActivity(getContext());
                else {
                    ToastShort(getString(R.string.please_frist_login));
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                }
            }
        }
    };

    /**
     * 为ViewPager设置包含三个CarWashFragment的Adapter
     */
    private void setupViewPager(ViewPager viewPager) {
        // The child fragment manager ties the pages to this fragment rather than to the hosting
        // activity.
        mTabAdapter = new MallPageAdapter(getChildFragmentManager());
        // The loop runs for i = 1, 2, 3, so the pages get the "type" arguments 1, 2 and 3 in tab
        // order, matching title indices 0, 1 and 2.
        for (int i = 1; i < 4; i ++) {
            Fragment fragment = new CarWashFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("type",i);
            fragment.setArguments(bundle);
            mTabAdapter.addFragment(fragment);;
        }

        viewPager.setAdapter(mTabAdapter);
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
    }

    @Override
    protected void onPauseLazy() {
        super.onPauseLazy();
    }

    /**
     * 自定义Adapter
     */
    private class MallPageAdapter extends FragmentPagerAdapter {
        /**
         * Pages are built ahead of time and kept here in insertion order; the list size is the
         * page count.
         */
        private final List<Fragment> mFragments = new ArrayList<>();

        public MallPageAdapter(FragmentManager fm) {
            super(fm);
        }

        public void addFragment(Fragment fragment) {
            mFragments.add(fragment);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            // The pre-built instance is returned; FragmentPagerAdapter calls this only when the
            // fragment for that position is not already held by its manager.
            return mFragments.get(position);
        }

        /**
         * 重写这个方法，将设置每个Tab的标题
         */
        @Override
        public CharSequence getPageTitle(int position) {
            return mPagesText[position];
        }
    }
}
