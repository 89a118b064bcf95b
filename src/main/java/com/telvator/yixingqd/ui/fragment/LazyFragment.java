package com.telvator.yixingqd.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

/**
 * Fragment that builds its real content only when it first becomes visible to the user. Until
 * then an empty FrameLayout stands in for the view. A fragment shown by a tab host is visible at
 * once; a page of a ViewPager adapter is built when it becomes the current page.
 * Subclasses put their work in the *Lazy hooks, which run only after onCreateViewLazy.
 */
public class LazyFragment extends BaseFragment {

    // True once onCreateViewLazy has run for the current view.
    private boolean isInit = false;
    // True between onFragmentStartLazy and onFragmentStopLazy.
    private boolean isStart = false;
    private Bundle savedInstanceState;
    private FrameLayout layout;

    @Override
    protected final void onCreateView(Bundle savedInstanceState) {
        super.onCreateView(savedInstanceState);
        if (getUserVisibleHint()) {
            isInit = true;
            onCreateViewLazy(savedInstanceState);
        } else {
            // Not visible yet: keep an empty holder; the content goes into it later.
            this.savedInstanceState = savedInstanceState;
            layout = new FrameLayout(getActivity());
            layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            super.setContentView(layout);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Visible for the first time after the holder view was made: build the content now.
        if (isVisibleToUser && !isInit && getContentView() != null) {
            isInit = true;
            onCreateViewLazy(savedInstanceState);
            onResumeLazy();
        }
        if (isInit && getContentView() != null) {
            if (isVisibleToUser) {
                isStart = true;
                onFragmentStartLazy();
            } else {
                isStart = false;
                onFragmentStopLazy();
            }
        }
    }

    /**
     * While the empty holder is in place, the layout is inflated into it instead of replacing
     * the fragment's view.
     */
    @Override
    public void setContentView(int layoutResID) {
        if (isLazyHolderShown()) {
            layout.removeAllViews();
            layout.addView(inflater.inflate(layoutResID, layout, false));
        } else {
            super.setContentView(layoutResID);
        }
    }

    @Override
    public void setContentView(View view) {
        if (isLazyHolderShown()) {
            layout.removeAllViews();
            layout.addView(view);
        } else {
            super.setContentView(view);
        }
    }

    private boolean isLazyHolderShown() {
        return layout != null && getContentView() == layout;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (isInit && !isStart && getUserVisibleHint()) {
            isStart = true;
            onFragmentStartLazy();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (isInit && isStart && getUserVisibleHint()) {
            isStart = false;
            onFragmentStopLazy();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isInit) {
            onResumeLazy();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (isInit) {
            onPauseLazy();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (isInit) {
            onDestroyViewLazy();
        }
        isInit = false;
        isStart = false;
        layout = null;
    }

    /**
     * 真正的视图创建，在第一次可见时调用
     */
    protected void onCreateViewLazy(Bundle savedInstanceState) {
    }

    /**
     * 页面可见（切换到当前页或onStart）
     */
    protected void onFragmentStartLazy() {
    }

    /**
     * 页面不可见（切换走或onStop）
     */
    protected void onFragmentStopLazy() {
    }

    protected void onResumeLazy() {
    }

    protected void onPauseLazy() {
    }

    protected void onDestroyViewLazy() {
    }

    /**
     * True when the fragment has no host activity any more or the host is finishing; callbacks
     * that arrive late use it to leave the views alone.
     */
    protected boolean isFinishing() {
        Activity activity = getActivity();
        return activity == null || activity.isFinishing();
    }

    protected void ToastShort(int res) {
        ToastShort(getString(res));
    }

    protected void ToastShort(String txt) {
        Toast.makeText(getActivity(), txt, Toast.LENGTH_SHORT).show();
    }
}
