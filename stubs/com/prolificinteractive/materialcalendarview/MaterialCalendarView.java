// Stand-in for the app's modified material-calendarview (not served by any registry; the served
// 1.4.3 differs in the signatures the app calls): a month grid of DayViews. A horizontal fling,
// or the arrows of the top bar, turns the month within the minimum and maximum dates. Decorators
// may disable days; a tap on an enabled day selects or deselects it (selection mode 1 single,
// 2 multiple) and tells the OnDateSelectedListener. Selection set in code (setDateSelected,
// setSelectedDate, clearSelection) tells no listener. setDayRemainCard shows each listed day's
// remaining cards over the total under its number.
package com.prolificinteractive.materialcalendarview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prolificinteractive.materialcalendarview.bean.DayCardInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Every change to the selection, decorators, card counts or date range ends in refresh(), which
 * rebuilds all 42 cells from the first of the shown month back to the Sunday on or before it.
 * Cells outside that month are hidden, and a day is enabled only inside the minimum and maximum
 * dates and when no matching decorator disables it through the one shared facade, which is reset
 * before each day. turnMonth() refuses a month lying wholly outside the range.
 */
public class MaterialCalendarView extends LinearLayout {
    public static final int SELECTION_MODE_NONE = 0;
    public static final int SELECTION_MODE_SINGLE = 1;
    public static final int SELECTION_MODE_MULTIPLE = 2;
    private static final String[] WEEK_DAYS = {"日", "一", "二", "三", "四", "五", "六"};

    private final LinearLayout topBar;
    private final TextView title;
    private final DayView[] cells = new DayView[42];
    private final Calendar month = Calendar.getInstance();
    private final Set<CalendarDay> selected = new HashSet<>();
    private final List<DayViewDecorator> decorators = new ArrayList<>();
    private final Map<CalendarDay, String> remains = new HashMap<>();
    private final DayViewFacade facade = new DayViewFacade();
    private final GestureDetector flings;
    private CalendarDay minDate;
    private CalendarDay maxDate;
    private int selectionMode = SELECTION_MODE_SINGLE;
    private OnDateSelectedListener dateListener;
    private OnMonthChangedListener monthListener;

    public MaterialCalendarView(Context context) {
        this(context, null);
    }

    public MaterialCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        int cellHeight = (int) (44 * getResources().getDisplayMetrics().density);
        topBar = new LinearLayout(context);
        title = new TextView(context);
        title.setGravity(Gravity.CENTER);
        topBar.addView(arrow("<", -1));
        topBar.addView(title, new LayoutParams(0, cellHeight, 1));
        topBar.addView(arrow(">", 1));
        addView(topBar);
        LinearLayout header = new LinearLayout(context);
        for (String name : WEEK_DAYS) {
            TextView tv = new TextView(context);
            tv.setText(name);
            tv.setGravity(Gravity.CENTER);
            header.addView(tv, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        addView(header);
        for (int row = 0; row < 6; row++) {
            LinearLayout line = new LinearLayout(context);
            for (int col = 0; col < 7; col++) {
                final DayView cell = new DayView(context);
                cell.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onDayClicked(cell);
                    }
                });
                cells[row * 7 + col] = cell;
                line.addView(cell, new LayoutParams(0, cellHeight, 1));
            }
            addView(line);
        }
        flings = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (Math.abs(velocityX) <= Math.abs(velocityY)) {
                    return false;
                }
                return turnMonth(velocityX < 0 ? 1 : -1);
            }
        });
        month.set(Calendar.DAY_OF_MONTH, 1);
        refresh();
    }

    private View arrow(String text, final int step) {
        TextView tv = new TextView(getContext());
        tv.setText(text);
        tv.setPadding(24, 0, 24, 0);
        tv.setGravity(Gravity.CENTER);
        tv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                turnMonth(step);
            }
        });
        return tv;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        flings.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    /** Shows the next (step 1) or previous (step -1) month, if the date range allows it. */
    private boolean turnMonth(int step) {
        Calendar next = (Calendar) month.clone();
        next.add(Calendar.MONTH, step);
        Calendar last = (Calendar) next.clone();
        last.set(Calendar.DAY_OF_MONTH, next.getActualMaximum(Calendar.DAY_OF_MONTH));
        if ((minDate != null && last.getTimeInMillis() < minDate.getCalendar().getTimeInMillis())
                || (maxDate != null && next.getTimeInMillis() > maxDate.getCalendar().getTimeInMillis())) {
            return false;
        }
        month.setTimeInMillis(next.getTimeInMillis());
        refresh();
        if (monthListener != null) {
            monthListener.onMonthChanged(this, CalendarDay.from(month));
        }
        return true;
    }

    private void onDayClicked(DayView cell) {
        CalendarDay day = cell.getDate();
        if (day == null || selectionMode == SELECTION_MODE_NONE) {
            return;
        }
        boolean nowSelected = !selected.contains(day);
        if (selectionMode == SELECTION_MODE_SINGLE) {
            selected.clear();
        }
        if (nowSelected) {
            selected.add(day);
        } else {
            selected.remove(day);
        }
        refresh();
        if (dateListener != null) {
            dateListener.onDateSelected(cell, this, day, nowSelected);
        }
    }

    private void refresh() {
        title.setText(CalendarUtils.CalendarTostr(getContext(), month, "yyyy-MM"));
        Calendar c = (Calendar) month.clone();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.DAY_OF_MONTH, Calendar.SUNDAY - c.get(Calendar.DAY_OF_WEEK));
        int shownMonth = month.get(Calendar.MONTH);
        for (DayView cell : cells) {
            CalendarDay day = CalendarDay.from(c);
            if (day.getMonth() != shownMonth) {
                cell.setVisibility(INVISIBLE);
            } else {
                long millis = c.getTimeInMillis();
                boolean inRange = (minDate == null || millis >= minDate.getCalendar().getTimeInMillis())
                        && (maxDate == null || millis <= maxDate.getCalendar().getTimeInMillis());
                facade.reset();
                for (DayViewDecorator decorator : decorators) {
                    if (decorator.shouldDecorate(day, shownMonth)) {
                        decorator.decorate(facade);
                    }
                }
                cell.setVisibility(VISIBLE);
                cell.bind(day, inRange && !facade.areDaysDisabled(), selected.contains(day), remains.get(day));
            }
            c.add(Calendar.DAY_OF_MONTH, 1);
        }
    }

    public void setSelectionMode(int mode) {
        selectionMode = mode;
    }

    public void setTopbarVisible(boolean visible) {
        topBar.setVisibility(visible ? VISIBLE : GONE);
    }

    public void addDecorator(DayViewDecorator decorator) {
        decorators.add(decorator);
        refresh();
    }

    public void setOnDateChangedListener(OnDateSelectedListener listener) {
        dateListener = listener;
    }

    public void setOnMonthChangedListener(OnMonthChangedListener listener) {
        monthListener = listener;
    }

    public void clearSelection() {
        selected.clear();
        refresh();
    }

    /** Makes exactly these days the selection. */
    public void setDateSelected(List<CalendarDay> days) {
        selected.clear();
        selected.addAll(days);
        refresh();
    }

    /** Makes the calendar's day the only selected day. */
    public void setSelectedDate(Calendar calendar) {
        selected.clear();
        if (calendar != null) {
            selected.add(CalendarDay.from(calendar));
        }
        refresh();
    }

    /** Shows, under each listed day, its remaining cards over total. */
    public void setDayRemainCard(List<DayCardInfo> days, int total) {
        remains.clear();
        if (days != null) {
            for (DayCardInfo info : days) {
                remains.put(CalendarDay.from(new Date(info.getCard_starttime())), info.getRemaining_number() + "/" + total);
            }
        }
        refresh();
    }

    public State state() {
        return new State();
    }

    public class State {
        public StateBuilder edit() {
            return new StateBuilder();
        }
    }

    public class StateBuilder {
        private CalendarDay min;
        private CalendarDay max;

        public StateBuilder setMinimumDate(Date date) {
            min = CalendarDay.from(date);
            return this;
        }

        public StateBuilder setMaximumDate(Date date) {
            max = CalendarDay.from(date);
            return this;
        }

        public void commit() {
            minDate = min;
            maxDate = max;
            refresh();
        }
    }
}
