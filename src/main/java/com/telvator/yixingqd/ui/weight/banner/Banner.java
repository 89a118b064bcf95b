/*
 * Shows a full-size ViewPager with one ImageView per picture and a centred row of dots near the
 * bottom edge. start() builds the pages through the BannerImageLoader, wires clicks to the
 * BannerClickListener by index, rebuilds the dots and starts automatic play. Play is a Runnable on
 * a main-thread Handler that moves the pager one page and posts itself again; onPageSelected keeps
 * the dots in step. setImages, setImageLoader and setOnBannerClickListener take effect only when
 * start() or update() runs next.
 */
package com.telvator.yixingqd.ui.weight.banner;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.telvator.yixingqd.util.FormatUtil;
import com.telvator.yixingqd.ui.weight.banner.listener.BannerClickListener;
import com.telvator.yixingqd.ui.weight.banner.loader.BannerImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 轮播图：一组图片左右滑动，定时自动切换，底部圆点指示当前页。
 * Usage: setImages(list).setImageLoader(loader).setOnBannerClickListener(l).start();
 * update(list) replaces the pictures later.
 */
public class Banner extends FrameLayout implements ViewPager.OnPageChangeListener {

    private static final int DEFAULT_DELAY_TIME = 2000;

    /**
     * setImages copies the entries into this list, so later changes to the caller's list do not
     * reach the banner until setImages or update runs again.
     */
    private final List<Object> imageUrls = new ArrayList<>();
    private final List<View> indicatorViews = new ArrayList<>();
    private ViewPager viewPager;
    private LinearLayout indicatorLayout;
    private BannerImageLoader imageLoader;
    private BannerClickListener listener;
    private int delayTime = DEFAULT_DELAY_TIME;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Records that play is wanted, apart from whether a post is queued; detaching drops the post
     * but keeps this true, so attaching again resumes play.
     */
    private boolean autoPlaying;

    private final Runnable autoPlayTask = new Runnable() {
        @Override
        public void run() {
            int count = imageUrls.size();
            // With zero or one picture nothing moves and the task does not post itself again, so
            // play stops until startAutoPlay is called.
            if (count > 1) {
                // After the last picture the banner starts again from the first.
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % count);
                // Re-posting makes the loop; delayTime is read at each step, so setDelayTime also
                // affects a banner that is already playing.
                handler.postDelayed(this, delayTime);
            }
        }
    };

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        viewPager = new ViewPager(context);
        viewPager.addOnPageChangeListener(this);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        indicatorLayout = new LinearLayout(context);
        indicatorLayout.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        params.bottomMargin = FormatUtil.dpToPx(getContext(), 8);
        addView(indicatorLayout, params);
    }

    public Banner setImages(List<?> imageUrls) {
        this.imageUrls.clear();
        if (imageUrls != null) {
            this.imageUrls.addAll(imageUrls);
        }
        return this;
    }

    public Banner setImageLoader(BannerImageLoader imageLoader) {
        this.imageLoader = imageLoader;
        return this;
    }

    public Banner setOnBannerClickListener(BannerClickListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * @param delayTime ms each picture stays before the next one
     */
    public Banner setDelayTime(int delayTime) {
        this.delayTime = delayTime;
        return this;
    }

    /**
     * Builds the pages and the dots from the current pictures and starts the automatic play.
     */
    public Banner start() {
        // Each call builds fresh pages and a new adapter; with no loader set, the pages stay
        // empty.
        List<View> pages = new ArrayList<>();
        for (int i = 0; i < imageUrls.size(); i++) {
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            if (imageLoader != null) {
                imageLoader.displayImage(getContext(), imageUrls.get(i), imageView);
            }
            // A final copy per page, so each click listener reports its own index.
            final int position = i;
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.OnBannerClick(position);
                    }
                }
            });
            pages.add(imageView);
        }
        viewPager.setAdapter(new BannerPagerAdapter(pages));
        initIndicator();
        startAutoPlay();
        return this;
    }

    /**
     * 更新图片
     */
    public void update(List<?> imageUrls) {
        setImages(imageUrls);
        start();
    }

    public void startAutoPlay() {
        autoPlaying = true;
        // Removing first keeps repeated calls from queueing several tasks, which would switch
        // pages faster than delayTime.
        handler.removeCallbacks(autoPlayTask);
        handler.postDelayed(autoPlayTask, delayTime);
    }

    public void stopAutoPlay() {
        autoPlaying = false;
        handler.removeCallbacks(autoPlayTask);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (autoPlaying) {
            handler.removeCallbacks(autoPlayTask);
            handler.postDelayed(autoPlayTask, delayTime);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Without this, the handler would keep stepping a view that is no longer on screen.
        handler.removeCallbacks(autoPlayTask);
        super.onDetachedFromWindow();
    }

    private void initIndicator() {
        indicatorLayout.removeAllViews();
        indicatorViews.clear();
        // A single picture needs no dots.
        if (imageUrls.size() < 2) {
            return;
        }
        int size = FormatUtil.dpToPx(getContext(), 6);
        for (int i = 0; i < imageUrls.size(); i++) {
            View dot = new View(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.leftMargin = FormatUtil.dpToPx(getContext(), 3);
            params.rightMargin = FormatUtil.dpToPx(getContext(), 3);
            indicatorLayout.addView(dot, params);
            indicatorViews.add(dot);
        }
        // This marks the dot of the page that the pager shows at the moment.
        selectIndicator(viewPager.getCurrentItem());
    }

    private void selectIndicator(int position) {
        for (int i = 0; i < indicatorViews.size(); i++) {
            // Each dot gets a new drawable on each call, so no two dots share one drawable.
            GradientDrawable drawable = new GradientDrawable();
            drawable.setShape(GradientDrawable.OVAL);
            // 当前页白色，其余半透明
            drawable.setColor(i == position ? 0xFFFFFFFF : 0x80FFFFFF);
            indicatorViews.get(i).setBackgroundDrawable(drawable);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        selectIndicator(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    private static class BannerPagerAdapter extends PagerAdapter {
        private final List<View> pages;

        BannerPagerAdapter(List<View> pages) {
            this.pages = pages;
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key, so an identity match is
            // enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The page views are built in start; here they are only added to the pager, and
            // destroyItem removes them.
            View view = pages.get(position);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
