/*
 * Provides a screen where the user types a parking-space number on a custom plate keyboard instead
 * of the system soft keyboard. Input is capped at 7 uppercase characters, and the custom keyboard
 * hides itself once that length is reached. The query button builds a signed URL from the number
 * and opens ImageActivity. initData also sends a signed request through ApiRequest with a loading
 * indicator. initData uses mEditText, so it relies on initView having already run.
 */
package com.telvator.yixingqd.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.telvator.yixingqd.R;
import com.telvator.yixingqd.util.Logger;
import com.telvator.yixingqd.util.PlateKeyboardHelper;
import com.telvator.yixingqd.config.ApiUrls;
import com.telvator.yixingqd.model.bean.ParkOrderDetail;
import com.telvator.yixingqd.presenter.RequestHandler;
import com.telvator.yixingqd.net.ApiRequest;
import com.telvator.yixingqd.net.BaseRequest;
import com.telvator.yixingqd.net.ResponseCallback;
import com.telvator.yixingqd.net.UrlSigner;

import java.lang.reflect.Method;
import java.util.HashMap;

public class ReverseSearchCarActivity extends BaseTitleCompatActivity implements View.OnClickListener{

    //反向寻车Activity
    private EditText mEditText;     //车位号输入框
    private Button mButton;             //查询按钮
    private PlateKeyboardHelper keyboardUtil;

    /**
     * Does nothing when the context is null; otherwise it starts the activity with the given url
     * stored as the "url" extra.
     */
    public static void openActivity(Context derivedContext, String url) {
        if(derivedContext!=null){
            Intent intent = new Intent(derivedContext,ReverseSearchCarActivity.class);
            intent.putExtra("url",url);
            derivedContext.startActivity(intent);
        }
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.btn_act_reverse_search_car:
                // An empty number stops here with a toast and sends no request.
                String parkNumber = mEditText.getText().toString();
                if(TextUtils.isEmpty(parkNumber)){
                    ToastShort("请输入车位号");
                    return;
                }
                requestImageData(parkNumber);
                break;
        }
    }

    //请求url,获取图片
    private void requestImageData(String parkNumber) {
        // The parking-space number is sent as the orderId parameter. UrlSigner builds the signed
        // URL from ApiUrls.carInterUrl, and the result is logged at debug level.
        HashMap<String,String> params = new HashMap<String,String>();
        params.put("action","canclereservecar");
        params.put("orderId",parkNumber);
        String url = UrlSigner.buildSignedUrl(ApiUrls.carInterUrl, params);
        Logger.logDebug("url:" + url);
        ImageActivity.openActivity(this,"");
    }

    private void requestOrderNum() {
        // Only the action parameter is set, and the signed URL is built the same way as in
        // requestImageData.
        HashMap<String,String> params = new HashMap<String,String>();
        params.put("action","canclereservecar");
        String url = UrlSigner.buildSignedUrl(ApiUrls.carInterUrl, params);
        Logger.logDebug("url:" + url);

        // The response body is parsed into ParkOrderDetail before it reaches the callback.
        BaseRequest<ParkOrderDetail> request = new ApiRequest<>(this,
                url, ParkOrderDetail.class, new ResponseCallback<ParkOrderDetail>() {
            @Override
            public void onErrorResponse(String errMsg) {

            }

            @Override
            public void onResponse(ParkOrderDetail response) {


            }
        });
        request.setShowLoading(true);
        request.send();
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The helper is bound to mEditText, which must already be set by initView; the filters
        // from setData apply to whatever the helper types into the field.
        keyboardUtil = new PlateKeyboardHelper(this, mEditText,false);
        setData();

        requestOrderNum();
    }

    @Override
    protected void initView() {
        super.initView();

        mEditText = (EditText) findViewById(R.id.ed_act_reverse_search_car_input);
        mButton = (Button) findViewById(R.id.btn_act_reverse_search_car);

        //设置自定义软键盘
        disableShowSoftInput(mEditText);


    }

    /**
     * 设置位数限制
     */
    private void setData(){
        // AllCaps runs before LengthFilter, so lowercase input is upper-cased, and anything past
        // the seventh character is dropped.
        mEditText.setFilters(new InputFilter[]{new InputFilter.AllCaps(), new InputFilter.LengthFilter(7)});
    }


    /**
     * On SDK 10 and lower, clearing the input type stops the system keyboard. On newer versions,
     * two method names are tried by reflection, and each failure is caught, so a name missing on a
     * given platform is simply skipped.
     */
    public void disableShowSoftInput(EditText editText) {
        int currentVersion = Build.VERSION.SDK_INT;

        if (currentVersion <= 10) {
            editText.setInputType(InputType.TYPE_NULL);
        } else {
            Class<EditText> cls = EditText.class;
            Method setShowSoftInputOnFocus;
            try {
                setShowSoftInputOnFocus = cls.getMethod("setShowSoftInputOnFocus", boolean.class);
                setShowSoftInputOnFocus.setAccessible(true);
                setShowSoftInputOnFocus.invoke(editText, false);
            } catch (Exception e) {
                // method not available on this platform version
            }
            try {
                setShowSoftInputOnFocus = cls.getMethod("setSoftInputShownOnFocus", boolean.class);
                setShowSoftInputOnFocus.setAccessible(true);
                setShowSoftInputOnFocus.invoke(editText, false);
            } catch (Exception e) {
                // method not available on this platform version
            }
        }
    }

    @Override
    protected void setListener() {
        super.setListener();
        mButton.setOnClickListener(this);
        // Returning false lets the EditText still handle the touch for focus and cursor placement
        // after the custom keyboard is shown.
        mEditText.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                keyboardUtil.showKeyboard();
                return false;
            }
        });
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Seven is the length cap set in setData, so a complete entry closes the custom
                // keyboard automatically.
                if(!TextUtils.isEmpty(s) && s.length() == 7){
                    if(keyboardUtil != null && keyboardUtil.isKeyboardVisible()){
                        keyboardUtil.hideKeyboard();
                    }
                }
            }
        });
    }

    @Override
    protected String getTitleString() {
        return getResources().getString(R.string.string_reverse_search_car);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_reverse_search_car;
    }

    @Override
    protected int getToolBarNavigationIcon() {
        return 0;
    }

    @Override
    protected RequestHandler providePresenter() {
        // No presenter is used; this screen sends its requests directly through ApiRequest.
        return null;
    }

    @Override
    protected void onClickToolBarNavigationIcon() {
        finish();
    }
}
