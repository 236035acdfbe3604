package com.sellevel.one;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;

/**
 * End date picker of the reports screen; it cannot go past today. The picked date is saved as ints
 * in "End Date Prefs" under E_Year, E_Month (1-12) and E_Day.
 */
public class TimePickerFragment_Limit extends TimePickerFragment {

    public TimePickerFragment_Limit() {
        super("End Date Prefs", "E_");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        DatePickerDialog dialog = (DatePickerDialog) super.onCreateDialog(savedInstanceState);
        // No end date after today
        dialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        return dialog;
    }
}
