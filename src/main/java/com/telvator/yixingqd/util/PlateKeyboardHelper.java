/*
 * Drives an on-screen KeyboardView that types into one EditText and switches between two layouts,
 * letterKeyboard and symbolKeyboard. With firstCharIsProvince set, the letter layout serves the
 * first character and the symbol layout the rest. The constructor picks the starting layout from
 * the current text and cursor. onKey edits the Editable at the cursor for delete and plain input,
 * and also handles hide, shift, layout switching and cursor moves. The activity's layout must
 * contain R.id.keyboard_view.
 */
package com.telvator.yixingqd.util;

import android.app.Activity;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.telvator.yixingqd.R;
import com.telvator.yixingqd.TransportationApp;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PlateKeyboardHelper {

    /**
     * Records which layout should be showing; the mode-change branch of onKey reads it to pick the
     * direction of the switch.
     */
    public boolean showingSymbols = false;
    /**
     * The current case of the letter keys. It starts false, so the letter keys in the layout must
     * start lowercase.
     */
    public boolean uppercase = false;
    private KeyboardView keyboardView;
    private Keyboard letterKeyboard;
    private Keyboard symbolKeyboard;
    private EditText editText;
    /**
     * Turns on the rule that the first character comes from letterKeyboard and later ones from
     * symbolKeyboard.
     */
    private boolean firstCharIsProvince = false; //只输入省份

    public PlateKeyboardHelper(Activity activity, EditText nEditText, boolean isEnableChinese) {
        this.editText = nEditText;
        this.firstCharIsProvince = isEnableChinese;
        letterKeyboard = new Keyboard(activity, R.xml.qwerty);
        symbolKeyboard = new Keyboard(activity, R.xml.symbols);
        keyboardView = (KeyboardView) activity.findViewById(R.id.keyboard_view);

        // If getText is null, no layout is set at all. In province mode, empty text shows letters.
        // A cursor at 0 with a non-Chinese first character also shows letters, so a first
        // character can be typed before it. Any other case shows symbols.
        if (editText.getText() != null) {
            if (firstCharIsProvince && editText.getText().length() == 0) {
                showingSymbols = false;
                keyboardView.setKeyboard(letterKeyboard);
            } else if (firstCharIsProvince && editText.getSelectionStart() == 0 && !startsWithChinese(editText.getText())) {
                showingSymbols = false;
                keyboardView.setKeyboard(letterKeyboard);
            } else {
                showingSymbols = true;
                // Outside province mode, key 29 of symbolKeyboard is relabelled, so that layout
                // must have at least 30 keys.
                if (!firstCharIsProvince) {
                    //按键盘模式更换
                    symbolKeyboard.getKeys().get(29).label = "完成";
                }
                keyboardView.setKeyboard(symbolKeyboard);
            }
        }
        keyboardView.setEnabled(true);
        keyboardView.setPreviewEnabled(false);
        // keyListener is a field initializer, which Java runs before the constructor body, so it
        // is already set here.
        keyboardView.setOnKeyboardActionListener(keyListener);
    }

    private KeyboardView.OnKeyboardActionListener keyListener = new KeyboardView.OnKeyboardActionListener() {

        @Override
        public void swipeUp() {
        }

        @Override
        public void swipeRight() {
        }

        @Override
        public void swipeLeft() {
        }

        @Override
        public void swipeDown() {
        }

        @Override
        public void onText(CharSequence arg0) {
        }

        @Override
        public void onRelease(int arg0) {
        }

        @Override
        public void onPress(int arg0) {
        }

        @Override
        public void onKey(int key, int[] arg1) {
            Editable editable = editText.getText();
            Logger.logError(editable.toString());
            Logger.logError("" + key);
            Logger.logError(Character.toString((char) key));
            // Every edit below uses this cursor position; with a selection, only its start counts.
            int start = editText.getSelectionStart();

            if (key == Keyboard.KEYCODE_CANCEL) { // 隐藏键盘
                hideKeyboard();

            } else if (key == Keyboard.KEYCODE_DELETE) { // 回退
                // With the cursor at 0 nothing is deleted. In province mode, emptying the text
                // brings back letterKeyboard for the first character.
                if (editable != null && editable.length() > 0) {
                    if (start > 0) {
                        editable.delete(start - 1, start);
                    }
                    if (firstCharIsProvince && editable.length() == 0) {
                        keyboardView.setKeyboard(letterKeyboard);
                    }
                }

            } else if (key == Keyboard.KEYCODE_SHIFT) { // 大小写切换
                // toggleCase changes key labels and codes in place. In province mode
                // letterKeyboard is then shown again, even if symbols were showing.
                toggleCase();
                if (firstCharIsProvince) {
                    keyboardView.setKeyboard(letterKeyboard);
                }
            } else if (key == Keyboard.KEYCODE_MODE_CHANGE) {// 数字与字母及符号切换
                // Outside province mode this key hides the keyboard and then still changes the
                // layout below.
                if (!firstCharIsProvince) {
                    hideKeyboard();
                }

                // Trace in province mode: non-empty text shows a toast and changes nothing; empty
                // text with symbols showing returns to letters; empty text with letters showing is
                // refused with a toast. Outside province mode the flag goes false, or symbols are
                // shown.
                if ((editable.length() > 0) && firstCharIsProvince) { //第一位是省份
                    Toast.makeText(TransportationApp.getContext(), "只能第一位是省份", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (showingSymbols) {
                    showingSymbols = false;
                    if (firstCharIsProvince)
                        keyboardView.setKeyboard(letterKeyboard);
                } else {
                    if (firstCharIsProvince && (editable.length() == 0)) {
                        Toast.makeText(TransportationApp.getContext(), "第一位需要输入省份", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    showingSymbols = true;
                    keyboardView.setKeyboard(symbolKeyboard);
                }
            } else if (key == 57419) { //<-
                if (start > 0) {
                    editText.setSelection(start - 1);
                }
            } else if (key == 57421) {//->
                if (start < editText.length()) {
                    editText.setSelection(start + 1);
                }
            } else { // 输入
                // The key code becomes the character, so 65 inserts "A". In either mode, text
                // reaching length 1 switches to symbolKeyboard.
                editable.insert(start, Character.toString((char) key));
                if (editable.length() == 1) {
                    showingSymbols = true;
                    keyboardView.setKeyboard(symbolKeyboard);
                }
            }
        }
    };

    /**
     * Flips uppercase and rewrites each letter key's label and primary code. 'a' - 'A' is 32, so
     * 'Q' (81) becomes 'q' (113) and back.
     */
    private void toggleCase() {
        Logger.logError("changeKey");
        List<Keyboard.Key> keyList = letterKeyboard.getKeys();
        if (uppercase) {
            uppercase = false;
            for (Keyboard.Key key : keyList) {
                // isLetter also accepts a label that is a run of the alphabet, such as "abc", or
                // an empty label, so such keys are converted too.
                if (key.label != null && isLetter(key.label.toString())) {
                    key.label = key.label.toString().toLowerCase();
                    key.codes[0] = key.codes[0] + ('a' - 'A');
                }
            }
        } else {
            uppercase = true;
            for (Keyboard.Key key : keyList) {
                if (key.label != null && isLetter(key.label.toString())) {
                    key.label = key.label.toString().toUpperCase();
                    key.codes[0] = key.codes[0] - 'a' + 'A';
                }
            }
        }
    }

    /**
     * Forces a layout whatever the province mode or the current text.
     */
    public void setSymbolMode(boolean On) {
        if (On) {
            showingSymbols = true;
            keyboardView.setKeyboard(symbolKeyboard);
        } else {
            showingSymbols = false;
            keyboardView.setKeyboard(letterKeyboard);
        }
    }

    public boolean isKeyboardVisible() {
        return keyboardView.getVisibility() == View.VISIBLE;
    }

    public void showKeyboard() {
        int visibility = keyboardView.getVisibility();
        if (visibility == View.GONE || visibility == View.INVISIBLE) {
            keyboardView.setVisibility(View.VISIBLE);
        }
    }

    public void hideKeyboard() {
        int visibility = keyboardView.getVisibility();
        if (visibility == View.VISIBLE) {
            // INVISIBLE keeps the view's space in the layout, unlike GONE; showKeyboard undoes
            // either state.
            keyboardView.setVisibility(View.INVISIBLE);
        }

    }

    private boolean isLetter(String str) {
        String wordStr = "abcdefghijklmnopqrstuvwxyz";
        return wordStr.indexOf(str.toLowerCase()) > -1;
    }

    /**
     * Tests only the first character, against U+4E00 to U+9FA5. An empty editable makes
     * subSequence throw, so callers must pass non-empty text.
     */
    public boolean startsWithChinese(Editable editable) {
        String regex = "[\u4e00-\u9fa5]";
        Pattern p1 = Pattern.compile(regex);
        Matcher isWrod = p1.matcher(editable.subSequence(0, 1).toString());
        if (isWrod.matches()) {
            return true;
        } else {
            return false;
        }
    }
}
