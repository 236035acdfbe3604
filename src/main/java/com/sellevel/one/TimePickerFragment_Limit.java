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
 * End date picker of the reports screen; it cannot go past today. The picked date is saved as ints
 * in "End Date Prefs" under E_Year, E_Month (1-12) and E_Day.
 */
public class TimePickerFragment_Limit extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        SharedPreferences prefs = getActivity().getSharedPreferences("End Date Prefs", Context.MODE_PRIVATE);
        // Opens on the saved date, or on today when none was picked yet.
        final Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
        if (prefs.getInt("E_Year", 0) != 0) {
            year = prefs.getInt("E_Year", year);
            month = prefs.getInt("E_Month", month + 1) - 1;
            day = prefs.getInt("E_Day", day);
        }
        DatePickerDialog dialog = new DatePickerDialog(getActivity(), this, year, month, day);
        // No end date after today
        dialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        return dialog;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // The picker's month is 0-11, the stored month is 1-12.
        SharedPreferences.Editor editor = getActivity().getSharedPreferences("End Date Prefs", Context.MODE_PRIVATE).edit();
        editor.putInt("E_Year", year);
        editor.putInt("E_Month", month + 1);
        editor.putInt("E_Day", day);
        editor.apply();
    }
}
