package com.telvator.yixingqd.ui.weight.banner.listener;

/**
 * 轮播图点击
 */
public interface BannerClickListener {

    /**
     * @param position index of the clicked picture in the list given to Banner.setImages, from 0
     */
    void OnBannerClick(int position);
}
