/*
 * Compound view that shows one month as its localized name and year, with left and right buttons
 * that step one month back or forward. Every change goes through updateMonthText, which refreshes
 * the label and passes the calendar's current Date to the registered MonthChangeListener.
 * setObserver also reports the current month to the new observer at once.
 */
package com.garrilor.cheerapplife.utils.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrilor.cheerapplife.R;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class MonthSelector extends LinearLayout {

    /**
     * Starts at the moment the view was built, so the Date given to the observer carries that day
     * and time of day, not the first of the month.
     */
    private GregorianCalendar calendar;
    private TextView monthText;
    private MonthChangeListener observer;

    public MonthSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.view_month_selector, this);
        initViews();
    }

    private void initViews() {

        // configure layout elements
        ImageButton leftBtn = (ImageButton) findViewById(R.id.view_month_selector_left_btn);
        ImageButton rightBtn = (ImageButton) findViewById(R.id.view_month_selector_right_btn);
        this.monthText = (TextView) findViewById(R.id.view_month_selector_textView);

        // create the calendar and update the labels
        this.calendar = new GregorianCalendar();
        this.calendar.setTime(new Date()); // current date
        updateMonthText();

        // add listeners to change the calendar
        leftBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                previousMonth();
            }
        });
        rightBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                nextMonth();
            }
        });
    }

    public void setObserver(MonthChangeListener observer) {
        this.observer = observer;
        updateMonthText();
    }

    private void updateMonthText() {
        String month = this.calendar.getDisplayName(Calendar.MONTH ,
                Calendar.LONG, Locale.getDefault());
        this.monthText.setText(String.format("%s %s", month, this.calendar.get(Calendar.YEAR)));

        if (this.observer != null) {
            this.observer.onMonthChanged(this.calendar.getTime());
        }
    }

    private void nextMonth() {

        // Calendar.add keeps the day of month where it can and clamps it otherwise, e.g. the 31st
        // moved one month forward into a 30-day month becomes the 30th; December rolls over to
        // January of the next year.
        this.calendar.add(Calendar.MONTH, 1);
        updateMonthText();
    }

    private void previousMonth() {

        this.calendar.add(Calendar.MONTH, -1);
        updateMonthText();
    }

    public interface MonthChangeListener {
        void onMonthChanged(Date calendar);
    }
}
