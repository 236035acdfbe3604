/*
 * Opens Settings from the Services menu and checks that each switch or font choice is written to
 * preferences at once and shows again when the screen is rebuilt. After each round of changes,
 * assertScreensShow builds a fresh top-up host and receipt screen, so their visibility reflects
 * what those screens read from the stored preferences when created.
 */
package com.sellevel.one;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SettingsTest extends AppTestBase {

    private static boolean checked(Settings settings, int id) {
        return ((CompoundButton) settings.findViewById(id)).isChecked();
    }

    /**
     * Checks the balance inquiry button on the top-up screen (ets 0) and the print button on
     * Final_Result against the same visibility.
     */
    private void assertScreensShow(int visibility) {
        Intent topup = new Intent(app, SecondDrawermain.class).putExtra("ets", 0).putExtra("from", "etisalat");
        SecondDrawermain host = Robolectric.buildActivity(SecondDrawermain.class, topup).setup().get();
        assertEquals(visibility, host.findViewById(R.id.balanceinq).getVisibility());
        Intent receipt = new Intent(app, Final_Result.class).putExtra("service", "شحن اتصالات").putExtra("transaction", "1");
        Final_Result result = Robolectric.buildActivity(Final_Result.class, receipt).setup().get();
        assertEquals(visibility, result.findViewById(R.id.print_recharge).getVisibility());
    }

    private String pref(String file, String key) {
        return app.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, null);
    }

    @Test // job 21: each choice is stored at once, shown again on reopening, and read by the top-up and receipt screens
    public void choicesAreStoredAndReadByScreens() {
        Services services = Robolectric.buildActivity(Services.class, started(signIn())).setup().get();
        shadowOf(services).clickMenuItem(R.id.action_settings);
        Intent open = started(services);
        assertEquals(Settings.class.getName(), open.getComponent().getClassName());
        Settings settings = Robolectric.buildActivity(Settings.class, open).setup().get();
        // Before any choice both controls are GONE; after print, big font and commission view are
        // turned on they must be VISIBLE.
        assertScreensShow(View.GONE);
        settings.findViewById(R.id.print_switch).performClick();
        settings.findViewById(R.id.font_big).performClick();
        settings.findViewById(R.id.comission_switch).performClick();
        // Choices are stored as strings in two files: true or false, big or small, checked or
        // unchecked.
        assertEquals("true", pref("myprefs", "printchek"));
        assertEquals("big", pref("myprefs", "font"));
        assertEquals("checked", pref("comission_view", "status"));
        assertScreensShow(View.VISIBLE);

        // Rebuilding from the same intent must restore all three controls from storage; clicking
        // each again flips it back, and both screens return to GONE.
        Settings again = Robolectric.buildActivity(Settings.class, open).setup().get();
        assertTrue(checked(again, R.id.print_switch) && checked(again, R.id.font_big) && checked(again, R.id.comission_switch));
        again.findViewById(R.id.print_switch).performClick();
        again.findViewById(R.id.font_small).performClick();
        again.findViewById(R.id.comission_switch).performClick();
        assertEquals("false", pref("myprefs", "printchek"));
        assertEquals("small", pref("myprefs", "font"));
        assertEquals("unchecked", pref("comission_view", "status"));
        assertScreensShow(View.GONE);
    }
}
