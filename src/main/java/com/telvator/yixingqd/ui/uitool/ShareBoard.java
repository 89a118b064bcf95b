/*
 * A popup built entirely in code: a four-column grid of platforms above a cancel row, shown at the
 * bottom of the activity's window. addPlatform appends to the list that the inner adapter reads
 * and refreshes the grid. A tap dismisses the popup and hands the platform and its keyword to the
 * listener set with setShareBoardListener. Icons and labels are looked up by resource name each
 * time an item is bound, and a label with no matching string resource is shown as plain text.
 */
package com.telvator.yixingqd.ui.uitool;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telvator.yixingqd.util.FormatUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 分享面板：屏幕底部弹出，列出各分享平台，点击后关闭面板并回调 ShareBoardListener
 */
public class ShareBoard extends PopupWindow {

    private final Activity mActivity;
    private final List<SharePlatform> mPlatforms = new ArrayList<>();
    /**
     * Field initializers run before the constructor body, so the adapter already exists when
     * createContentView hands it to the grid.
     */
    private final PlatformAdapter mAdapter = new PlatformAdapter();
    private ShareBoardListener mListener;

    public ShareBoard(Activity activity) {
        super(activity);
        mActivity = activity;
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // With focus, outside touches and a background drawable set, a tap outside the popup or
        // the back key dismisses it.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        setContentView(createContentView(activity));
    }

    /**
     * No field is checked; a null icon name gives an empty icon, and a null word gives an empty
     * label.
     */
    public static SharePlatform createPlatform(String showWord, String keyword, String icon, String grayIcon, int index) {
        SharePlatform platform = new SharePlatform();
        platform.mShowWord = showWord;
        platform.mKeyword = keyword;
        platform.mIcon = icon;
        platform.mGrayIcon = grayIcon;
        platform.mIndex = index;
        return platform;
    }

    public void addPlatform(SharePlatform platform) {
        mPlatforms.add(platform);
        // Notifying the adapter lets a board that is already showing pick up the new item.
        mAdapter.notifyDataSetChanged();
    }

    public void setShareBoardListener(ShareBoardListener listener) {
        mListener = listener;
    }

    public void show() {
        // Anchored to the decor view with Gravity.BOTTOM and no offset, the full-width popup sits
        // at the bottom of the screen.
        showAtLocation(mActivity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    private View createContentView(Context context) {
        // The same 16dp value serves as the top padding, the grid's row spacing and the cancel
        // row's vertical padding.
        int padding = FormatUtil.dpToPx(context, 16);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(0, padding, 0, 0);

        GridView gridView = new GridView(context);
        gridView.setNumColumns(4);
        gridView.setVerticalSpacing(padding);
        gridView.setAdapter(mAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The popup is dismissed before the callback runs; the position maps straight into
                // mPlatforms because the adapter shows the list in the same order.
                dismiss();
                SharePlatform platform = mPlatforms.get(position);
                if (mListener != null) {
                    mListener.onclick(platform, platform.mKeyword);
                }
            }
        });
        root.addView(gridView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView cancel = new TextView(context);
        cancel.setText("取消");
        cancel.setGravity(Gravity.CENTER);
        cancel.setPadding(0, padding, 0, padding);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        root.addView(cancel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return root;
    }

    /**
     * 按资源名取 id，找不到返回 0
     */
    private int getResId(String name, String type) {
        if (name == null || name.length() == 0) {
            return 0;
        }
        // Resources.getIdentifier returns 0 when no resource of that name and type exists in the
        // app's package.
        return mActivity.getResources().getIdentifier(name, type, mActivity.getPackageName());
    }

    private class PlatformAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mPlatforms.size();
        }

        @Override
        public Object getItem(int position) {
            return mPlatforms.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The convertView argument is not used: every call builds a new item from the platform
            // at this position.
            SharePlatform platform = mPlatforms.get(position);
            Context context = parent.getContext();
            LinearLayout item = new LinearLayout(context);
            item.setOrientation(LinearLayout.VERTICAL);
            item.setGravity(Gravity.CENTER_HORIZONTAL);

            ImageView icon = new ImageView(context);
            int iconId = getResId(platform.mIcon, "drawable");
            // If no drawable is found, the ImageView stays empty but still takes its 48dp square,
            // so the grid cells keep lining up.
            if (iconId != 0) {
                icon.setImageResource(iconId);
            }
            int size = FormatUtil.dpToPx(context, 48);
            item.addView(icon, new LinearLayout.LayoutParams(size, size));

            TextView label = new TextView(context);
            int wordId = getResId(platform.mShowWord, "string");
            // If mShowWord names a string resource, the label shows that resource's text; any
            // other word is shown exactly as stored.
            label.setText(wordId != 0 ? context.getString(wordId) : platform.mShowWord);
            label.setGravity(Gravity.CENTER);
            item.addView(label, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            return item;
        }
    }
}
