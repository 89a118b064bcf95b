/*
 * Shows the user's messages as two swipeable tab pages, each a MessageListFragment created for one
 * message page type. initView finds the TabLayout and ViewPager, and initData then fills them, so
 * initData needs initView to have run first. There is no presenter, and the toolbar navigation
 * action closes the screen.
 */
package com.telvator.yixingqd.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

import com.telvator.yixingqd.R;
import com.telvator.yixingqd.adapter.TabPagerAdapter;
import com.telvator.yixingqd.presenter.RequestHandler;
import com.telvator.yixingqd.ui.fragment.MessageListFragment;

public class MessageListActivity extends BaseTitleCompatActivity  {

    private TabLayout mTabLayout;
    private ViewPager mViewPager;

    /**
     * Does nothing when given a null Context; otherwise it starts this screen with no extras.
     */
    public static void launchActivity(Context ctx) {
        if (null == ctx) return;
        Intent intent = new Intent(ctx, MessageListActivity.class);
        ctx.startActivity(intent);
    }

    @Override
    protected RequestHandler providePresenter() {
        return null;
    }
    @Override
    protected void initData(Bundle savedInstanceState) {
        mTabLayout.addTab(mTabLayout.newTab().setText("个人消息"), true);
        mTabLayout.addTab(mTabLayout.newTab().setText("活动通知"), false);

        // Pages are held in the order they are added: the personal page is index 0 and the notice
        // page is index 1.
        TabPagerAdapter mAdapter = new TabPagerAdapter(getSupportFragmentManager());
        mAdapter.addFragment(new MessageListFragment().newInstance(MessageListFragment.MESSAGE_PAGE_TYPE_PERSONAL), "个人消息");
        mAdapter.addFragment(new MessageListFragment().newInstance(MessageListFragment.MESSAGE_PAGE_TYPE_NOTICL), "活动通知");

        mViewPager.setAdapter(mAdapter);
        // With only two pages, a limit of 5 keeps both fragments alive while switching, so neither
        // page is rebuilt when it goes off screen.
        mViewPager.setOffscreenPageLimit(5);
        // This links the tabs to the pager, so selecting a tab turns the page and swiping moves
        // the tab indicator; the tab titles then come from the titles given to addFragment.
        mTabLayout.setupWithViewPager(mViewPager);

    }

    @Override
    protected void initView() {
        super.initView();
        mTabLayout = (TabLayout) findViewById(R.id.tb_act_msg_list_tab);
        mViewPager = (ViewPager) findViewById(R.id.vp_act_msg_list_pager);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_message_list;
    }

    @Override
    protected String getTitleString() {
        return "消息";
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
