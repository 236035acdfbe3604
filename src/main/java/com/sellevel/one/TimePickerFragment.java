package com.sellevel.one;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.DatePicker;

import java.util.Calendar;

/**
 * Start date picker of the reports screen. The picked date is saved as ints in "Start Date Prefs"
 * under S_Year, S_Month (1-12) and S_Day, where reports_2, show_profit and show_reports read it.
 * TimePickerFragment_Limit saves the end date the same way under its own file and prefix.
 */
public class TimePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    private final String prefsName;
    private final String prefix;

    public TimePickerFragment() {
        this("Start Date Prefs", "S_");
    }

    TimePickerFragment(String prefsName, String prefix) {
        this.prefsName = prefsName;
        this.prefix = prefix;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        SharedPreferences prefs = getActivity().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        // Opens on the saved date, or on today when none was picked yet.
        final Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
        if (prefs.getInt(prefix + "Year", 0) != 0) {
            year = prefs.getInt(prefix + "Year", year);
            month = prefs.getInt(prefix + "Month", month + 1) - 1;
            day = prefs.getInt(prefix + "Day", day);
        }
        return new DatePickerDialog(getActivity(), this, year, month, day);
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // The picker's month is 0-11, the stored month is 1-12.
        SharedPreferences.Editor editor = getActivity().getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();
        editor.putInt(prefix + "Year", year);
        editor.putInt(prefix + "Month", month + 1);
        editor.putInt(prefix + "Day", day);
        editor.apply();
    }
}
