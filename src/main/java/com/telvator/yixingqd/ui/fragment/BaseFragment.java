package com.telvator.yixingqd.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Field;

/**
 * Base fragment that lets subclasses supply their view from a hook instead of returning it.
 * onCreateView stores the inflater and container, calls onCreateView(Bundle), and returns whatever
 * setContentView recorded. View references are dropped in onDestroyView, and onDetach clears the
 * framework's child fragment manager field by reflection.
 */
public abstract class BaseFragment extends Fragment {
    private View                    contentView;
    protected LayoutInflater        inflater;
    private ViewGroup               container;
    private Context  context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context is cached here, so getActivity() must be non-null when onCreate
        // runs.
        context = getActivity().getApplicationContext();
    }

    public Context getApplicationContext(){
         return context;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        this.inflater = inflater;
        this.container = container;
        onCreateView(savedInstanceState);
        View view;
        // If the hook set no content view, the framework's default result is returned.
        if (contentView == null) {
            view = super.onCreateView(inflater, container, savedInstanceState);
        } else {
            view = contentView;
        }
        return view;
    }

    protected void onCreateView(Bundle savedInstanceState) {

    }

    public void setContentView(View view) {
        contentView = view;
    }

    /**
     * Inflates without attaching to the container, because the fragment manager attaches the
     * returned view; it relies on inflater, so it only works during onCreateView.
     */
    public void setContentView(int layoutResID) {
        ViewGroup viewGroup = (ViewGroup) inflater.inflate(layoutResID, container, false);
        setContentView(viewGroup);
    }


    /**
     * Returns null before a content view is set or after onDestroyView.
     */
    public View findViewById(int id) {
        if (contentView != null) {
            return contentView.findViewById(id);
        }
        return null;
    }

    public View getContentView() {
        return contentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView = null;
        container = null;
        inflater = null;
    }

    // 通过反射清空 mChildFragmentManager
    @Override
    public void onDetach() {
        super.onDetach();

        // Any reflection failure, such as an absent field, is rethrown as a RuntimeException and
        // fails the detach.
        try {
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

}
