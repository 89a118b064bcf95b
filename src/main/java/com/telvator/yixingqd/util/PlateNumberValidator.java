package com.telvator.yixingqd.util;

import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * Checks a plate number as typed (upper case, no middle dot): the province character, the
 * letter of the issuing city, then 5 letters or digits for an ordinary plate ("鲁B12345", 7
 * characters) or 6 for a new-energy plate ("鲁BD12345", 8 characters).
 */
public class PlateNumberValidator {

    private static final String PROVINCE = "[京津沪渝冀豫云辽黑湘皖鲁新苏浙赣鄂桂甘晋蒙陕吉闽贵粤青藏川宁琼]";
    private static final Pattern NORMAL = Pattern.compile("^" + PROVINCE + "[A-Z][A-Z0-9]{5}$");
    private static final Pattern NEW_ENERGY = Pattern.compile("^" + PROVINCE + "[A-Z][A-Z0-9]{6}$");

    public static boolean isValidNormalPlate(String plate) {
        return !TextUtils.isEmpty(plate) && NORMAL.matcher(plate).matches();
    }

    public static boolean isValidNewEnergyPlate(String plate) {
        return !TextUtils.isEmpty(plate) && NEW_ENERGY.matcher(plate).matches();
    }
}
