/*
 * Plain holder filled by ShareBoard.createPlatform; ShareBoard reads mShowWord, mKeyword and
 * mIcon.
 */
package com.telvator.yixingqd.ui.uitool;

/**
 * 分享面板上的一个平台：显示文字与图标用资源名（没有该资源时直接显示文字本身），keyword 是平台名
 */
public class SharePlatform {
    public String mShowWord;
    public String mKeyword;
    public String mIcon;
    public String mGrayIcon;
    public int mIndex;
}
