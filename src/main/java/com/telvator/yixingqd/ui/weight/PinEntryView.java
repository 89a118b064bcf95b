/*
 * Shows a row of boxes, one character each, over a zero-width EditText that holds the text and
 * receives the keys. Every text change and focus change calls updateDigits, which copies the
 * characters into the boxes and highlights the next box to fill. When the text reaches the box
 * count, the OnPinEnteredListener gets it. addDigitViews rebuilds all children and must run after
 * the EditText exists, because it re-adds the EditText as the last child and sets its length
 * limit. A tap focuses the EditText and, unless setShowSysKeyboard(false) was called, opens the
 * system keyboard.
 */
package com.telvator.yixingqd.ui.weight;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.telvator.yixingqd.util.FormatUtil;

/**
 * 分格输入框（车牌号）：一排方格，每格显示一个字符。
 * The text lives in a hidden EditText (getEditText), which keyboards type into; the boxes only
 * show it, one character each, and the box of the next character is highlighted.
 */
public class PinEntryView extends ViewGroup {

    private static final int ACCENT_COLOR = 0xFF2A8CFF;
    private static final int BORDER_COLOR = 0xFFCCCCCC;

    /**
     * The box count, which is also the EditText length limit that addDigitViews sets.
     */
    private int digits = 7;
    private int digitWidth;
    private int digitHeight;
    private int digitSpacing;
    private int digitTextColor = Color.BLACK;
    private boolean showSysKeyboard = true;
    private EditText editText;
    private OnPinEnteredListener onPinEnteredListener;

    public PinEntryView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        digitWidth = FormatUtil.dpToPx(getContext(), 32);
        digitHeight = FormatUtil.dpToPx(getContext(), 40);
        digitSpacing = FormatUtil.dpToPx(getContext(), 10);

        editText = new EditText(context);
        editText.setBackgroundColor(Color.TRANSPARENT);
        editText.setTextColor(Color.TRANSPARENT);
        editText.setCursorVisible(false);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateDigits();
                // This fires on each change that leaves exactly digits characters, so replacing a
                // character of a full entry reports again.
                if (s.length() == digits && onPinEnteredListener != null) {
                    onPinEnteredListener.onPinEntered(s.toString());
                }
            }
        });
        editText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(android.view.View v, boolean hasFocus) {
                // The highlight is shown only while the EditText has focus, so gaining or losing
                // focus must redraw the boxes.
                updateDigits();
            }
        });
        // This runs last because it adds the EditText created above as the final child.
        addDigitViews();
    }

    /**
     * 设置格数
     */
    public void setDigits(int digits) {
        this.digits = digits;
        // All children are rebuilt, and the EditText keeps its text, which then shows in the new
        // boxes.
        addDigitViews();
    }

    /**
     * @param digitWidth box width in px
     */
    public void setDigitWidth(int digitWidth) {
        this.digitWidth = digitWidth;
        // Only the layout changes here; the boxes and their text stay as they are.
        requestLayout();
    }

    /**
     * @param colorRes colour resource of the characters
     */
    public void setDigitTextColor(int colorRes) {
        // This takes a colour resource id, not a colour value; it is resolved here and applied to
        // every box at once.
        this.digitTextColor = ContextCompat.getColor(getContext(), colorRes);
        updateDigits();
    }

    /**
     * false: a tap only focuses the field and the system keyboard stays hidden (the screen brings
     * its own keyboard).
     */
    public void setShowSysKeyboard(boolean showSysKeyboard) {
        this.showSysKeyboard = showSysKeyboard;
    }

    public EditText getEditText() {
        return editText;
    }

    public Editable getText() {
        return editText.getText();
    }

    public void setText(String text) {
        editText.setText(text);
    }

    public void clearText() {
        editText.setText("");
    }

    public void addTextChangedListener(TextWatcher watcher) {
        editText.addTextChangedListener(watcher);
    }

    public void setOnPinEnteredListener(OnPinEnteredListener listener) {
        this.onPinEnteredListener = listener;
    }

    /**
     * The boxes are children 0..digits-1; the hidden EditText is always the last child.
     */
    private void addDigitViews() {
        removeAllViews();
        for (int i = 0; i < digits; i++) {
            TextView digit = new TextView(getContext());
            digit.setGravity(Gravity.CENTER);
            digit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            digit.setBackgroundDrawable(createDigitBackground());
            addView(digit);
        }
        // The limit keeps typing from going past the last box.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(digits)});
        addView(editText);
        updateDigits();
    }

    private StateListDrawable createDigitBackground() {
        GradientDrawable normal = new GradientDrawable();
        normal.setColor(Color.WHITE);
        normal.setCornerRadius(FormatUtil.dpToPx(getContext(), 2));
        normal.setStroke(FormatUtil.dpToPx(getContext(), 1), BORDER_COLOR);
        GradientDrawable selected = new GradientDrawable();
        selected.setColor(Color.WHITE);
        selected.setCornerRadius(FormatUtil.dpToPx(getContext(), 2));
        selected.setStroke(FormatUtil.dpToPx(getContext(), 1), ACCENT_COLOR);
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_selected}, selected);
        drawable.addState(new int[]{}, normal);
        return drawable;
    }

    private void updateDigits() {
        CharSequence text = editText.getText();
        int length = text == null ? 0 : text.length();
        // With 7 boxes and the text "AB", boxes 0 and 1 show A and B and box 2 is highlighted;
        // with all 7 filled, min(7, 6) keeps the highlight on the last box.
        for (int i = 0; i < digits && i < getChildCount(); i++) {
            TextView digit = (TextView) getChildAt(i);
            // The colour is set on every pass, so a new colour from setDigitTextColor shows at
            // once.
            digit.setTextColor(digitTextColor);
            digit.setText(i < length ? String.valueOf(text.charAt(i)) : "");
            // 下一个要输入的格子高亮
            digit.setSelected(editText.hasFocus() && i == Math.min(length, digits - 1));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With the defaults, 7 boxes of 32 dp plus 6 gaps of 10 dp give 284 dp, before padding.
        int width = digitWidth * digits + digitSpacing * (digits - 1);
        setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(digitHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
        for (int i = 0; i < digits; i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(digitWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(digitHeight, MeasureSpec.EXACTLY));
        }
        // The EditText is measured zero wide but as tall as a box, which matches the bounds that
        // onLayout gives it.
        editText.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(digitHeight, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The row of boxes is centred in the view.
        int rowWidth = digitWidth * digits + digitSpacing * (digits - 1);
        // The row is centred when the view is wider than it, and otherwise starts at the left
        // padding; a 400 px view with a 284 px row gives a left edge of 58.
        int left = Math.max(getPaddingLeft(), (getWidth() - rowWidth) / 2);
        int top = getPaddingTop();
        for (int i = 0; i < digits; i++) {
            int x = left + i * (digitWidth + digitSpacing);
            getChildAt(i).layout(x, top, x + digitWidth, top + digitHeight);
        }
        // No width: the EditText takes focus and keys but shows nothing and catches no touch.
        editText.layout(left, top, left, top + digitHeight);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            editText.requestFocus();
            // Moving the caret to the end makes new keys append after what is already entered.
            editText.setSelection(editText.getText().length());
            if (showSysKeyboard) {
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(editText, 0);
            }
        }
        // Consuming every event, including ACTION_DOWN, is what lets the ACTION_UP reach this
        // method.
        return true;
    }

    public interface OnPinEnteredListener {
        void onPinEntered(String pin);
    }
}
