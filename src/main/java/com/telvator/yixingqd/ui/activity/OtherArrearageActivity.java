/*
 * Takes a plate number for another car on a custom plate keyboard and returns it to the caller.
 * initView sets up the eight-cell PinEntryView with a two-character prefix, blocks the system
 * keyboard and shows PlateKeyboardHelper's keyboard instead. On confirm, onClick checks the plate
 * by length and returns it under "plate". The back key first hides the custom keyboard and only
 * then closes the screen.
 */
package com.telvator.yixingqd.ui.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.telvator.yixingqd.R;
import com.telvator.yixingqd.presenter.RequestHandler;
import com.telvator.yixingqd.util.PlateKeyboardHelper;
import com.telvator.yixingqd.util.PlateNumberValidator;
import com.telvator.yixingqd.ui.weight.PinEntryView;

import java.lang.reflect.Method;

public class OtherArrearageActivity extends BaseTitleCompatActivity implements View.OnClickListener{
    private PinEntryView mPlate;
    private Button mConfirmBtn;
    public PlateKeyboardHelper keyboardUtil;



    @Override
    protected RequestHandler providePresenter() {
        return null;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    /**
     * Keeps the system soft keyboard from appearing when the field gets focus, so only the plate
     * keyboard is used. Up to API level 10 it clears the input type; later versions call the
     * hidden setter by reflection.
     */
    public void disableShowSoftInput(EditText edit) {

        int currentSdk = android.os.Build.VERSION.SDK_INT;
        if (currentSdk <= 10) {
            edit.setInputType(InputType.TYPE_NULL);
        } else {
            // the hidden method has different names across platform versions
            try {
                Method method = EditText.class.getMethod(
                        "setShowSoftInputOnFocus", boolean.class);
                method.setAccessible(true);
                // Each attempt swallows its own failure, so whichever method name exists takes
                // effect and the other is skipped quietly.
                method.invoke(edit, false);
            } catch (Exception e) {
            }

            try {
                Method method2 = EditText.class.getMethod(
                        "setSoftInputShownOnFocus", boolean.class);
                method2.setAccessible(true);
                method2.invoke(edit, false);
            } catch (Exception e) {
            }
        }
    }
    @Override
    protected void initView() {
        super.initView();
        mPlate = (PinEntryView) findViewById(R.id.edt_plate);
        mConfirmBtn = (Button) findViewById(R.id.btn_confirm);
        mConfirmBtn.setOnClickListener(this);
        // Eight cells hold both normal plates and the longer new-energy plates.
        mPlate.setDigits(8);

        mPlate.setText("鲁B");
        int width = (int) getResources().getDimension(R.dimen.dp_35);
        mPlate.setDigitWidth(width);
        // Places the cursor after the two prefilled characters, so typing starts at the third
        // cell.
        mPlate.getEditText().setSelection(2);
        // AllCaps upper-cases typed letters, and LengthFilter caps input at the same 8 characters
        // as the cells.
        mPlate.getEditText().setFilters(new InputFilter[]{new InputFilter.AllCaps(),new InputFilter.LengthFilter(8)});



        disableShowSoftInput(mPlate.getEditText());
        // The keyboard is shown right away, so the user can type without first tapping the field.
        keyboardUtil = new PlateKeyboardHelper(this, mPlate.getEditText(), true);
        keyboardUtil.showKeyboard();
        //设置手机键盘监听
        mPlate.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                    keyboardUtil.showKeyboard();
                // Returns false so the view still handles the touch normally after the keyboard is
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
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_other_arrearage;
    }

    @Override
    protected String getTitleString() {
        return "其他车辆补缴";
    }

    @Override
    protected int getToolBarNavigationIcon() {
        return 0;
    }

    @Override
    protected void onClickToolBarNavigationIcon() {
        finish();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_confirm) {
            if (TextUtils.isEmpty(mPlate.getText().toString())) {
                ToastShort("请输入车牌号");
            } else {
                String plate = mPlate.getText().toString();
                // Length chooses the rule: a 7-character plate such as the prefix plus five
                // characters is checked as a normal plate, and an 8-character plate as a
                // new-energy one.
                if(plate.length()<8){
                    if(!PlateNumberValidator.isValidNormalPlate(plate)){
                        ToastShort("请输入正确的车牌号");
                        return;
                    }

                }else {
                    if(!PlateNumberValidator.isValidNewEnergyPlate(plate)){
                        ToastShort("请输入正确的车牌号");
                        return;
                    }
                }

                Intent data = new Intent();
                // The returned plate is trimmed; the caller reads it from the "plate" extra.
                data.putExtra("plate", plate.trim());
                setResult(RESULT_OK, data);
                finish();
            }
        }
    }

    private View.OnKeyListener backListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Only the key-down event of the back key is handled and consumed; all other keys
            // return false so normal editing still works.
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                if (keyboardUtil != null && keyboardUtil.isKeyboardVisible()) {
                    keyboardUtil.hideKeyboard();
                } else {
                    finish();
                }
                return true;
            }
            return false;
        }
    };
}
