/*
 * Shows a date picker dialog set to a given date (or today) and passes the chosen day to a host
 * that implements DateSelectListener. newInstance stores day, month and year in the fragment
 * arguments, onCreateDialog reads them back to build the dialog, and onDateSet turns the picked
 * values into a GregorianCalendar for the listener. The listener is taken from the context in
 * onAttach and cleared in onDetach, so a date is delivered only while the fragment is attached.
 */
package com.garrilor.cheerapplife.utils;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.DataFormatException;

/**
 * DatePicker handler
 */
public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    private DateSelectListener dateListener;

    public static DatePickerFragment newInstance(Date date) {

        DatePickerFragment fragment = new DatePickerFragment();

        Bundle args = new Bundle();
        GregorianCalendar calendar = new GregorianCalendar();
        calendar.setTime(date);
        args.putInt("dayKey", calendar.get(Calendar.DAY_OF_MONTH));
        // Calendar.MONTH is zero-based (January is 0), as are DatePickerDialog and the
        // GregorianCalendar constructor used in onDateSet, so the value passes through both
        // unchanged.
        args.putInt("monthKey", calendar.get(Calendar.MONTH));
        args.putInt("yearKey", calendar.get(Calendar.YEAR));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {


        // Use the current date as the default date in the picker
        final Calendar c = Calendar.getInstance();
        int year;
        int month;
        int day;

        Bundle args = this.getArguments();

        // Arguments exist only when the fragment was built through newInstance; otherwise the
        // picker opens on the current date.
        if (args != null) {
            year = args.getInt("yearKey");
            month = args.getInt("monthKey");
            day = args.getInt("dayKey");
        } else {
            day = c.get(Calendar.DAY_OF_MONTH);
            month = c.get(Calendar.MONTH);
            year = c.get(Calendar.YEAR);
        }

        // Create a new instance of DatePickerDialog and return it
        DatePickerDialog picker =  new DatePickerDialog(this.getActivity(),
                AlertDialog.THEME_HOLO_LIGHT, this, year, month, day);
        return picker;
    }

    public void onDateSet(DatePicker view, int year, int month, int day) {
        GregorianCalendar calendar = new GregorianCalendar(year, month, day);
        this.dateListener.onDateSelected(calendar);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof DateSelectListener) {
            this.dateListener = (DateSelectListener) context;
        } else {

            // The exception is created and caught at once, so it is only logged at INFO level;
            // attaching goes on and dateListener is not set.
            try {
                throw new DataFormatException(context.toString()
                        + " must implement DataPickerInterface");
            } catch (DataFormatException e) {
                Logger.getLogger("Test").log(Level.INFO, "DatePicker", e);
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.dateListener = null;
    }

    /**
     * Interface to notify the date selected
     */
    public interface DateSelectListener {
        void onDateSelected(GregorianCalendar date);
    }
}
