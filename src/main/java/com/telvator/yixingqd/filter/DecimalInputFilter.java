/*
 * Input filter for an amount field. It allows only digits and one dot, at most two decimal places,
 * and no leading zero followed by another digit; when limitToMax is set, it also caps the value at
 * 50000. zeroInput remembers across calls that the field began with "0", so further digits are
 * dropped until a dot is typed.
 */
package com.telvator.yixingqd.filter;

import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;

import com.telvator.yixingqd.util.Logger;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 输入框内容校验
 * 1.输入的金额保留小数点后两位
 * 2.同时限制输入总金额为50000
 */

public class DecimalInputFilter implements InputFilter {
    private boolean zeroInput = false;
    private boolean limitToMax = false;

    public DecimalInputFilter(boolean limitToMax) {
        this.limitToMax = limitToMax;
    }

    Pattern numberPattern = Pattern.compile("([0-9]|\\.)*");

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String sourceStr = source.toString();
        String destStr = dest.toString();

        // Deletions arrive with an empty source; returning "" lets them through and clears the
        // leading-zero state.
        if (TextUtils.isEmpty(sourceStr)) {
            if (zeroInput) {
                zeroInput = false;
            }
            return "";
        }
        Logger.logError("isZero = " + zeroInput);
        Matcher m = numberPattern.matcher(source);
        if (zeroInput && m.matches()) {
            if (".".equals(sourceStr))
                zeroInput = false;
            else return "";
        }

        if (destStr.contains(".")) {
            if (!m.matches())
                return "";
            else {
                if (".".equals(sourceStr))
                    return "";
                else {
                    // 获得小数位数
                    int subLen = dend - destStr.indexOf(".");
                    // Typing at the end of "1.23" gives dend 4 and a dot index of 1, so subLen is
                    // 3 and the insertion is refused; for an insertion dstart equals dend, so the
                    // returned slice is empty.
                    if (subLen > 2)
                        return dest.subSequence(dstart, dend);
                }
            }
        } else {
            if (m.matches()) {
                if (".".equals(sourceStr) && TextUtils.isEmpty(destStr))
                    return "";
                if ("0".equals(sourceStr) && TextUtils.isEmpty(destStr)) {
                    zeroInput = true;
                    Logger.logError("isZero = " + zeroInput);
                }
            } else {
                return "";
            }
        }
        String result = destStr + sourceStr;
        double resultD;
        try {
            // The check parses the old text with the new characters appended at its end, whatever
            // the cursor position.
            resultD = Double.parseDouble(result);
        } catch (NumberFormatException e) {
            return "";
        }
        // With dest "5000" and source "1", 50001 exceeds the cap and is refused, while "50000"
        // itself passes.
        if (resultD > 5_0000 && limitToMax) {
            return dest.subSequence(dstart, dend);
        }
        return dest.subSequence(dstart, dend) + sourceStr;
    }
}
