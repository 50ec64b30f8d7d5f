/*
 * Combines a date picker and a 24-hour time picker from the time_view layout into one date value.
 * setDateType decides whether the time picker is shown and whether getTime reads it. setTime fills
 * both pickers from a Date. setMaxMinDate limits the selectable days from text bounds. getTime
 * rebuilds a Date from the pickers with seconds and milliseconds at zero. dateType starts at 0, so
 * the time is used until type 1 is set.
 */
package com.gallarix.hxkh.View;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import com.gallarix.hxkh.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Date and time picker of PickTimeDialog. Date type 0 picks a date and a time of day, 1 only a
 * date (the time reads 00:00).
 */
public class TimeView extends LinearLayout {
    private DatePicker dp_date;
    private TimePicker tp_time;
    private int dateType;

    public TimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.time_view, this, true);
        dp_date = findViewById(R.id.dp_date);
        tp_time = findViewById(R.id.tp_time);
        // 24-hour mode means the picked hour reads 0..23 with no AM/PM step.
        tp_time.setIs24HourView(true);
    }

    public void setDateType(int dateType) {
        this.dateType = dateType;
        // Type 1 hides the time picker; getTime then ignores it too.
        tp_time.setVisibility(dateType == 1 ? GONE : VISIBLE);
    }

    public void setTime(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Calendar and DatePicker both count months from 0, so the month passes through unchanged.
        dp_date.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        tp_time.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        tp_time.setCurrentMinute(calendar.get(Calendar.MINUTE));
    }

    /**
     * Limits the dates to startDate .. endDate, each "yyyy-MM-dd HH:mm" or "yyyy-MM-dd"; an empty
     * one leaves that side open.
     */
    public void setMaxMinDate(String startDate, String endDate) {
        Date min = parse(startDate);
        Date max = parse(endDate);
        if (min != null) {
            // A date-only bound parses to midnight in the default time zone, so that whole day
            // stays selectable as the minimum.
            dp_date.setMinDate(min.getTime());
        }
        if (max != null) {
            dp_date.setMaxDate(max.getTime());
        }
    }

    private static Date parse(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        try {
            // A text of exactly 10 characters, in the form yyyy-MM-dd, is parsed as a date only;
            // anything longer uses the time form.
            return new SimpleDateFormat(text.length() > 10 ? "yyyy-MM-dd HH:mm" : "yyyy-MM-dd").parse(text);
        } catch (ParseException e) {
            e.printStackTrace();
            // Unparseable text gives null, which leaves that side of the range open just like
            // empty text.
            return null;
        }
    }

    public Date getTime() {
        Calendar calendar = Calendar.getInstance();
        // clear() resets every field first, so seconds and milliseconds are 0 instead of taken
        // from the current moment, e.g. a pick of 08:30 gives exactly 08:30:00.000.
        calendar.clear();
        if (dateType == 1) {
            // Date-only mode fixes the time at 00:00 whatever the hidden time picker holds.
            calendar.set(dp_date.getYear(), dp_date.getMonth(), dp_date.getDayOfMonth(), 0, 0);
        } else {
            calendar.set(dp_date.getYear(), dp_date.getMonth(), dp_date.getDayOfMonth(), tp_time.getCurrentHour(), tp_time.getCurrentMinute());
        }
        return calendar.getTime();
    }
}
