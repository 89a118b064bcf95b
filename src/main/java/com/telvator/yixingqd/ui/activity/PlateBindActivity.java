/*
 * Binds a licence plate to the logged-in user's account. The plate is typed on an in-app keyboard,
 * and the system soft keyboard is suppressed. The user picks fuel or new-energy in a radio group
 * and a yellow or blue plate colour with two buttons. These choices are stored in carType and
 * plateType, which binding() later reads to pick a validator and build the presenter request. The
 * radio listener also switches the entry between 7 and 8 characters. It posts a handler task that
 * moves the separator dot to match. The presenter's bind response saves the returned plate list,
 * broadcasts a ToggleEvent, and for one result code hands the list back to the caller and closes.
 */
package com.telvator.yixingqd.ui.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvator.yixingqd.R;
import com.telvator.yixingqd.event.ToggleEvent;
import com.telvator.yixingqd.util.PlateKeyboardHelper;
import com.telvator.yixingqd.util.PlateNumberValidator;
import com.telvator.yixingqd.session.TransportConfig;
import com.telvator.yixingqd.model.bean.CommonBean;
import com.telvator.yixingqd.model.bean.PlateBean;
import com.telvator.yixingqd.model.bean.PlateInfo;
import com.telvator.yixingqd.presenter.PlateCallback;
import com.telvator.yixingqd.presenter.SimpleDataPresenter;
import com.telvator.yixingqd.ui.weight.PinEntryView;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Method;
import java.util.ArrayList;

public class PlateBindActivity extends BaseTitleCompatActivity<SimpleDataPresenter> implements View.OnClickListener, PlateCallback {

    private PinEntryView mPlate;
    private Button mConfirmBtn;
    private TextView mDot;
    private RadioGroup mCarTypeGrp;
    private TextView mTypeYellow;
    private TextView mTypeBlue;
    private LinearLayout mTypeLt;

    private int carType = 0;// 0 燃油 1 新能源
    private int plateType = 1;//0 黄色车牌 1 蓝色车牌

    /**
     * Custom plate keyboard bound to the entry's EditText. The touch listener and the back-key
     * listener show and hide it.
     */
    public PlateKeyboardHelper keyboardUtil;
    /**
     * Holds half the display width, not the full width, e.g. 1080 px wide gives 540. The dot
     * offsets are measured from this midpoint.
     */
    private int mScreenWidth;
    /**
     * Cached left margins for the dot in 7- and 8-character mode. Zero means not yet computed.
     */
    private int mSevenOffset;
    private int mEightOffset;
    private RelativeLayout.LayoutParams mDotParams;
    private Handler mHandler;

    @Override
    protected SimpleDataPresenter providePresenter() {
        return new SimpleDataPresenter(this, this);
    }

    @Override
    protected String getTitleString() {
        return getString(R.string.binding);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_plate_bind;
    }

    @Override
    protected int getToolBarNavigationIcon() {
        return 0;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Without a login there is no mobile number to bind against, so the screen toasts and
        // closes straight away.
        if (!TransportConfig.getInstance(this).isLoggedIn()) {
            ToastShort(R.string.please_frist_login);
            finish();
            return;
        }
        WindowManager manager = this.getWindowManager();
        DisplayMetrics outMetrics = new DisplayMetrics();
        manager.getDefaultDisplay().getMetrics(outMetrics);
        mScreenWidth = outMetrics.widthPixels / 2;
    }

    @Override
    protected void initView() {
        super.initView();
        mTypeLt = (LinearLayout) findViewById(R.id.lt_type);
        mCarTypeGrp = (RadioGroup) findViewById(R.id.grp_car_type);
        mCarTypeGrp.setOnCheckedChangeListener(checkedChangeListener);
        mTypeBlue = (TextView) findViewById(R.id.btn_type_blue);
        mTypeBlue.setSelected(true);
        mTypeBlue.setOnClickListener(this);
        mTypeYellow = (TextView) findViewById(R.id.btn_type_yellow);
        mTypeYellow.setOnClickListener(this);
        mConfirmBtn = (Button) findViewById(R.id.btn_confirm);
        mConfirmBtn.setOnClickListener(this);
        mDot = (TextView) findViewById(R.id.tv_act_plate_bind_dot);

        //输入框
        mPlate = (PinEntryView) findViewById(R.id.edt_plate);
        // Starts in fuel mode with 7 cells and the "鲁B" prefix already filled in. The length
        // filter matches the cell count, so the text can never be longer than the boxes shown.
        mPlate.setDigits(7);
        mPlate.setText("鲁B");
        mPlate.getEditText().setFilters(new InputFilter[]{new InputFilter.AllCaps(), new InputFilter.LengthFilter(7)});
        // Stops the system keyboard from opening on focus, so the custom keyboard is the only
        // input.
        disableShowSoftInput(mPlate.getEditText());
        keyboardUtil = new PlateKeyboardHelper(this, mPlate.getEditText(), true);
        keyboardUtil.showKeyboard();
        mPlate.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                keyboardUtil.showKeyboard();
                // Returning false lets PinEntryView still handle the touch after the keyboard is
                // shown.
                return false;
            }
        });
        mPlate.getEditText().setOnKeyListener(backListener);
        mPlate.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        mDotParams = (RelativeLayout.LayoutParams) mDot.getLayoutParams();
        mHandler = new Handler();
        // Posting defers the first dot placement to a later main-thread message instead of running
        // it inside initView.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                setSevenParams();
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_confirm:
                binding();
                break;
            // The two colour buttons only swap backgrounds and the blue selected state. The
            // plateType value set here is what binding() sends for fuel plates.
            case R.id.btn_type_yellow:
                mTypeYellow.setBackgroundResource(R.drawable.bg_yellow);
                mTypeBlue.setSelected(false);
                mTypeBlue.setBackgroundResource(R.drawable.bg_gray);
                plateType = 0;
                break;


            case R.id.btn_type_blue:
                mTypeBlue.setBackgroundResource(R.drawable.bg_blue);
                mTypeBlue.setSelected(true);
                mTypeYellow.setBackgroundResource(R.drawable.bg_gray);
                plateType = 1;
                break;
        }
    }

    @Override
    protected void onClickToolBarNavigationIcon() {
        finish();
    }

    /**
     * 车牌绑定
     */
    private void binding() {
        // An empty entry only toasts. Otherwise carType picks the validator, and any validation
        // failure stops before a request is sent.
        if (!TextUtils.isEmpty(mPlate.getText().toString())) {
            String plateNum = mPlate.getText().toString();
            if (carType == 0) {
                boolean valid = PlateNumberValidator.isValidNormalPlate(plateNum);
                if (!valid) {
                    ToastShort("请输入正确的车牌号");
                    return;
                }
                // For fuel plates the colour is sent as "0" (yellow) or "1" (blue).
                presenter.addPlate(TransportConfig.getInstance(this).getMobile(), plateNum, String.valueOf(plateType));
            } else {
                boolean valid = PlateNumberValidator.isValidNewEnergyPlate(plateNum);
                if (!valid) {
                    ToastShort("请输入正确的车牌号");
                    return;
                }
                // New-energy plates send an empty plate-type string. plateType keeps its last
                // value but is ignored on this path.
                presenter.addPlate(TransportConfig.getInstance(this).getMobile(), plateNum, "");
            }
        } else {
            ToastShort("请输入车牌号");
        }
    }


    RadioGroup.OnCheckedChangeListener checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Reads the group's current checked id rather than the checkedId argument. Both
            // branches restart the entry: clear it, refill the two-character prefix, and put the
            // cursor at index 2 so typing continues after it.
            switch (mCarTypeGrp.getCheckedRadioButtonId()) {
                case R.id.btn_energy:
                    mPlate.clearText();
                    mPlate.setDigits(8);
                    mPlate.setText("鲁B");
                    mPlate.getEditText().setSelection(2);
                    keyboardUtil.setSymbolMode(true);
                    // The 8-character limit must be set together with setDigits(8). Otherwise the
                    // filter would still cut input at 7.
                    mPlate.getEditText().setFilters(new InputFilter[]{new InputFilter.AllCaps(), new InputFilter.LengthFilter(8)});
                    // The plate-colour row is hidden for new-energy plates because their request
                    // does not use a colour.
                    mTypeLt.setVisibility(View.GONE);
                    carType = 1;
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            setEightParams();
                        }
                    });

                    break;
                case R.id.btn_gasoline:
                    mPlate.clearText();
                    mPlate.setDigits(7);
                    mPlate.setText("鲁B");
                    mPlate.getEditText().setSelection(2);
                    keyboardUtil.setSymbolMode(true);
                    mPlate.getEditText().setFilters(new InputFilter[]{new InputFilter.AllCaps(), new InputFilter.LengthFilter(7)});
                    mTypeLt.setVisibility(View.VISIBLE);
                    carType = 0;
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            setSevenParams();
                        }
                    });
                    break;
            }

        }
    };


    /**
     * 获取车辆信息回调
     *
     * @param bean 车辆信息实体
     */
    @Override
    public void responsePlate(PlateBean bean) {

    }

    @Override
    public void responseBind(CommonBean commonBean) {
        // Skips responses that arrive while the activity is finishing, or that are null.
        if (!this.isFinishing() && commonBean != null) {
            ArrayList<PlateInfo> carInfo = commonBean.getCarInfo();
            savePlateArray(carInfo);
            // Every non-null response saves the returned plate list and posts a ToggleEvent with
            // the user's uid, whatever the result code.
            EventBus.getDefault().post(new ToggleEvent(true, TransportConfig.getInstance(this).getUid()));
            ToastShort(commonBean.getErrmsg());
            // Only result 3 returns the plate list to the caller under "plate_bind" with RESULT_OK
            // and closes. Any other result leaves the user on the screen after the toast.
            if (commonBean.getResult() == 3) {
                Intent intent = new Intent();
                intent.putParcelableArrayListExtra("plate_bind", carInfo);
                setResult(RESULT_OK, intent);
                finish();
            }

        }
    }

    @Override
    public void onErrorResponse(String error) {
        ToastShort("网络错误，请稍后再试...");
    }

    public void showLoading() {

    }

    public void hideLoading() {

    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 系统输入键盘不弹出
     *
     * @param editText
     */
    public void disableShowSoftInput(EditText editText) {
        // API 10 and below have no way to turn off the keyboard on focus, so input type is set to
        // TYPE_NULL instead.
        if (Build.VERSION.SDK_INT <= 10) {
            editText.setInputType(InputType.TYPE_NULL);
        } else {
            Class<EditText> cls = EditText.class;
            Method method;
            // Each setter name is tried by reflection in its own try block, so a missing first
            // method does not skip the second. Failures are ignored, and no further fallback runs.
            try {
                method = cls.getMethod("setShowSoftInputOnFocus", boolean.class);
                method.setAccessible(true);
                method.invoke(editText, false);
            } catch (Exception e) {
            }

            try {
                method = cls.getMethod("setSoftInputShownOnFocus", boolean.class);
                method.setAccessible(true);
                method.invoke(editText, false);
            } catch (Exception e) {
            }
        }
    }

    /**
     * 重写物理返回按钮
     */
    private View.OnKeyListener backListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            //监听到返回按钮点击事件
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                // 隐藏或退出软键盘
                if (keyboardUtil != null && keyboardUtil.isKeyboardVisible()) {
                    keyboardUtil.hideKeyboard();
                } else {
                    finish();
                }
                return true;// 不执行父类点击事件
            }
            return false;// 继续执行父类其他点击事件
        }
    };

    @Override
    public void onGetPlateError(String error) {
    }

    private void setEightParams() {
        if (mEightOffset == 0) {
            // Offset = half width − (2 × dp_32 + 2.5 × dp_10) − dp_10. With dp_32 = 96 px, dp_10 =
            // 30 px and a half width of 540, that is 540 − 267 − 30 = 243.
            mEightOffset = mScreenWidth - ((int) (getResources().getDimension(R.dimen.dp_32) * 2.0 + getResources().getDimension(R.dimen.dp_10) * 2.5)) - (int) getResources().getDimension(R.dimen.dp_10);
        }
        mDotParams.leftMargin = mEightOffset;
        mDot.setLayoutParams(mDotParams);
    }

    private void setSevenParams() {
        if (mSevenOffset == 0) {
            // Same formula with 1.5 × dp_32 and 2 × dp_10. With the same values it gives 540 − 204
            // − 30 = 306, so the dot sits further right in 7-character mode.
            mSevenOffset = mScreenWidth - ((int) (getResources().getDimension(R.dimen.dp_32) * 1.5 + getResources().getDimension(R.dimen.dp_10) * 2.0)) - (int) getResources().getDimension(R.dimen.dp_10);
        }
        mDotParams.leftMargin = mSevenOffset;
        mDot.setLayoutParams(mDotParams);
    }
}
