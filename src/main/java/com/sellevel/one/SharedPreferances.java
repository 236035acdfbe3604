package com.sellevel.one;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stores the commission preview setting set in Settings. The value is "checked" when the
 * commission panels are shown and "unchecked" when they are hidden; nothing stored means hidden.
 */
public class SharedPreferances {

    static final String PREFS_NAME = "comission_view";
    static final String KEY = "status";

    // Saves "checked" or "unchecked"
    public void save(Context context, String status) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(KEY, status);
        editor.apply();
    }

    // Returns the stored value, or null when nothing was saved yet
    public String getValue(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getString(KEY, null);
    }
}
