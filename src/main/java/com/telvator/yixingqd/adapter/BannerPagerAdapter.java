/*
 * Feeds a fixed list of ParkStateView pages to a ViewPager. Each view is its own page key:
 * instantiateItem attaches the list view and returns it, isViewFromObject matches by identity, and
 * destroyItem detaches it again.
 */
package com.telvator.yixingqd.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.telvator.yixingqd.ui.weight.ParkStateView;

import java.util.List;

public class BannerPagerAdapter extends PagerAdapter {

    private List<ParkStateView> views;

    public BannerPagerAdapter(List<ParkStateView> views) {
        this.views = views;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return views == null ? 0 : views.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(views.get(position));
        return views.get(position);
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE makes the pager drop and rebuild every page on
        // notifyDataSetChanged, so a changed list shows at once.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
