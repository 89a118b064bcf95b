/*
 * Formats the current time and parses date strings using caller-supplied SimpleDateFormat
 * patterns, creating a new formatter on each call. parseCalendar builds on parseDate and turns
 * that method's failures into null.
 */
package com.symetor.companybank.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * 日期工具类
 */
public class DateUtils {

    private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    private static SimpleDateFormat sdfTime = new SimpleDateFormat("");
    public static String defaultDate = "";
    public static String defaultTime = "";

    /**
     * An invalid pattern throws inside the try, so this prints the stack trace and returns null
     * instead of a string.
     */
    public static String formatNow(String partner) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(partner);
            GregorianCalendar c = new GregorianCalendar();
            String nowTime = sdf.format(c.getTime());
            return nowTime;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }

    }

    /**
     * 将指定的日期字符串解析为一个日历对象
     *
     * @param txt    要解析的日期字符串
     * @param format 日期格式化字符串
     * @return 解析失败会返回null
     */
    public static Calendar parseCalendar(String txt, String format) {
        try {
            Date mDate = parseDate(txt, format);
            // When parseDate fails it returns null; setTime(null) then throws, and the catch below
            // turns that into a null result.
            Calendar c = Calendar.getInstance();
            c.setTime(mDate);
            return c;
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * 将指定的日期字符串解析为一个Date对象
     *
     * @param txt    要解析的日期字符串
     * @param format 日期格式化字符串
     * @return 字符串解析为日期对象，解析失败返回null
     */
    public static Date parseDate(String txt, String format) {
        DateFormat sdf = new SimpleDateFormat(format);
        Date mDate = null;
        try {
            // Only ParseException is caught here, leaving mDate null. An invalid format throws
            // from the constructor above, and a null txt throws from parse.
            mDate = sdf.parse(txt);
        } catch (ParseException ex) {

        }
        return mDate;
    }

    public static String toText(int value) {
        // Both branches give the plain decimal text, with no zero padding: 7 gives "7" and 12
        // gives "12".
        return value < 10 ? "" + value : value + "";
    }

}
