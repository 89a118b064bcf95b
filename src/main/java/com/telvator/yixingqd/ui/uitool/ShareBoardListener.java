package com.telvator.yixingqd.ui.uitool;

/**
 * 分享面板点击
 */
public interface ShareBoardListener {

    /**
     * @param platform the JShare platform name of the tapped item (its keyword)
     */
    void onclick(SharePlatform snsPlatform, String platform);
}
