/*
 * Shows one image from the "url" extra in a zoomable PhotoView, loaded with Glide. openActivity
 * puts the url into the intent, and initData reads it back and starts the load.
 */
package com.telvator.yixingqd.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;

import com.telvator.yixingqd.R;
import com.telvator.yixingqd.presenter.RequestHandler;
import com.telvator.yixingqd.ui.weight.photoView.PhotoView;

/**
 * 功能描述：反向寻车图片
 *
 */
public class ImageActivity extends BaseTitleCompatActivity {

    private PhotoView mPhotoView;
    private String image = "http://img.warting.com/allimg/2016/0906/1-160Z6151133.jpg";
    private String url;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_image;
    }

    @Override
    protected RequestHandler providePresenter() {
        return null;
    }

    @Override
    protected String getTitleString() {
        return getResources().getString(R.string.string_reverse_search_car);
    }

    @Override
    protected int getToolBarNavigationIcon() {
        return 0;
    }

    /**
     * setData draws into mPhotoView, so initView must already have run when this method is called.
     */
    @Override
    protected void initData(Bundle savedInstanceState) {
        Intent intent = getIntent();
        if (intent != null) {
            url = intent.getStringExtra("url");
        }
        setData();
    }


    @Override
    protected void initView() {
        super.initView();
        mPhotoView = (PhotoView) findViewById(R.id.pv_act_image_photo);
    }

    @Override
    protected void onClickToolBarNavigationIcon() {
        finish();
    }

    private void setData() {
        // The same drawable is used while the image loads and when loading fails, so a failed load
        // looks the same as the loading state.
        DrawableTypeRequest<String> imageRequest = Glide.with(this).load(url);
        imageRequest.placeholder(R.mipmap.ic_banner_icon);
        imageRequest.error(R.mipmap.ic_banner_icon);
        imageRequest.into(mPhotoView);
    }

    /**
     * 打开图片页面
     *
     * @param context 上下文
     * @param url     url
     */
    public static void openActivity(Context context, String url) {

        // A null context is ignored, and no screen opens.
        if (context != null) {
            Intent intent = new Intent(context, ImageActivity.class);
            intent.putExtra("url", url);
            context.startActivity(intent);
        }
    }
}
