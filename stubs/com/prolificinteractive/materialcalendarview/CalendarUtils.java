// Stand-in for the app's modified material-calendarview (not served by any registry; the served
// 1.4.3 differs in the signatures the app calls): date text helper.
package com.prolificinteractive.materialcalendarview;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class CalendarUtils {
    /** The calendar's date in the given SimpleDateFormat pattern, e.g. "yyyy年MM月". */
    public static String CalendarTostr(Context context, Calendar calendar, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(calendar.getTime());
    }
}
