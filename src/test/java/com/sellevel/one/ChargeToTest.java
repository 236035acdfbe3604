/*
 * Opens ChargeTo from the Services menu after a real sign-in and moves balance from point of sale
 * 1001 to an agent picked from the list, confirming each charge in its dialog. Balances and
 * operations are then checked on the local payments server, whose seeded balance for 1001 is 1000.
 */
package com.sellevel.one;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ChargeToTest extends AppTestBase {

    private ChargeTo openCharge() {
        // Services is built from the Intent sign-in started, and ChargeTo from the one the menu
        // item started.
        Services services = Robolectric.buildActivity(Services.class, started(signIn())).setup().get();
        shadowOf(services).clickMenuItem(R.id.action_charge);
        ChargeTo charge = Robolectric.buildActivity(ChargeTo.class, started(services)).setup().get();
        ListView agents = charge.findViewById(R.id.agents);
        // The agent list gets its adapter only once the server's list arrives, so the tests wait
        // for it before tapping a row.
        waitFor(() -> agents.getAdapter() != null);
        return charge;
    }

    private static void chargeRow(ChargeTo charge, int position) {
        ListView agents = charge.findViewById(R.id.agents);
        // Tapping a row opens the confirmation dialog; after confirm, idling the main looper lets
        // the click handlers run.
        agents.performItemClick(null, position, position);
        confirm();
        shadowOf(Looper.getMainLooper()).idle();
    }

    // job 16: agents listed and filtered, the tapped one charged after confirm with the server's message
    @Test
    public void balanceMovesToTheFilteredAgent() {
        ChargeTo charge = openCharge();
        ListView agents = charge.findViewById(R.id.agents);
        assertEquals(5, agents.getAdapter().getCount());
        type(charge, R.id.inputSearch, "الموزع");
        // Typing into the search box filters the rows, leaving the single agent 2004.
        waitFor(() -> agents.getAdapter().getCount() == 1);
        assertTrue(String.valueOf(agents.getAdapter().getItem(0)).startsWith("2004 | "));
        type(charge, R.id.value, "100");
        chargeRow(charge, 0);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("تم شحن 100.00 جنيه إلى خالد إبراهيم الموزع بنجاح", ShadowToast.getTextOfLatestToast());
        // 1001 goes from 1000 to 900 and agent 2004 from 1200 to 1300, and the value field is
        // cleared for the next charge.
        assertEquals(900.0, server.balance("1001"), 0.001);
        assertEquals(1300.0, server.balance("2004"), 0.001);
        assertEquals("", text(charge, R.id.value));
    }

    // bank and post transfers refuse an empty receipt number without sending anything
    @Test
    public void transferNeedsAReceiptNumber() {
        ChargeTo charge = openCharge();
        EditText receipt = charge.findViewById(R.id.chick);
        type(charge, R.id.value, "50");
        // Spinner positions 1 and 2 are the two transfer ways; clearing the error after each pass
        // makes the next assert see a freshly set error.
        for (int way = 1; way <= 2; way++) {
            pay(charge, way);
            chargeRow(charge, 2);
            assertEquals("يجب إدخال رقم الإيصال", String.valueOf(receipt.getError()));
            receipt.setError(null);
        }
        assertTrue(server.operations().isEmpty());
        type(charge, R.id.chick, "555");
        // The spinner is still on position 2 from the loop, so this charge of 50 to agent 2003 is
        // a post transfer: 1001 drops from 1000 to 950, 2003 rises from 2500 to 2550, and the
        // receipt number appears in the recorded request type.
        chargeRow(charge, 2);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(950.0, server.balance("1001"), 0.001);
        assertEquals(2550.0, server.balance("2003"), 0.001);
        assertEquals("شحن رصيد (تحويل بالبريد - إيصال 555)", server.operations().get(0).requestType);
    }

    private static void pay(ChargeTo charge, int way) {
        ((Spinner) charge.findViewById(R.id.payway)).setSelection(way);
        // Idling the looper for 100 ms lets the spinner deliver its selection callback before the
        // row is tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
}
