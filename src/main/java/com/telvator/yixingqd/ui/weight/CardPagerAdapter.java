package com.telvator.yixingqd.ui.weight;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * PagerAdapter that binds pages like a list adapter: getView gets a page removed earlier (kept in
 * a ViewRecycleBin) to rebind, or null to inflate a new one. notifyDataSetChanged rebinds every
 * page on screen.
 */
public abstract class CardPagerAdapter extends PagerAdapter {

    private final ViewRecycleBin recycleBin = new ViewRecycleBin();

    public CardPagerAdapter() {
        recycleBin.setViewTypeCount(1);
    }

    public abstract View getView(int position, View convertView, ViewGroup container);

    @Override
    public void notifyDataSetChanged() {
        recycleBin.moveToScrap();
        super.notifyDataSetChanged();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = getView(position, recycleBin.getScrapView(position, 0), container);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
        recycleBin.addScrapView(view, position, 0);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * Every page counts as changed, so ViewPager destroys and rebinds the pages it shows.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
