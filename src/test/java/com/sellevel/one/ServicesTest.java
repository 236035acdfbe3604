/*
 * Signs in and drives the Services home screen and the SecondDrawermain host: group buttons open
 * lists whose rows start SecondDrawermain with extras naming the screen to show, and the options
 * menu asks for the balance, opens help or signs out. Balance and help requests change the stored
 * token, so tests compare token() before and after to tell when a request has finished. Failure
 * paths use a revoked token or a stopped server and check the dialog shown and the sign-out.
 */
package com.sellevel.one;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.sellevel.one.fragments.Card;
import com.sellevel.one.fragments.Game;
import com.sellevel.one.fragments.OnlineFragment;
import com.sellevel.stub.PaymentsServer;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ServicesTest extends AppTestBase {

    /**
     * Builds Services from the intent Login started after signIn, the way a signed-in user reaches
     * it.
     */
    private Services services() {
        return Robolectric.buildActivity(Services.class, started(signIn())).setup().get();
    }

    /**
     * Opens a group's list with its button, idles so the list is shown, clicks one row and returns
     * what the activity started, which the coming-soon test expects to be null.
     */
    private static Intent pick(Activity activity, int group, int list, int row) {
        activity.findViewById(group).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView rows = activity.findViewById(list);
        rows.performItemClick(rows.getAdapter().getView(row, null, rows), row, row);
        return started(activity);
    }

    /**
     * Searches the whole decor view; null means no snackbar is showing yet, which the tests poll
     * on.
     */
    private static String snackbar(Activity activity) {
        TextView bar = activity.getWindow().getDecorView().findViewById(R.id.snackbar_text);
        return bar == null ? null : bar.getText().toString();
    }

    private SharedPreferences login() {
        return app.getSharedPreferences("logindata", Context.MODE_PRIVATE);
    }

    /**
     * Sign-out must start Login with CLEAR_TASK, dropping the screens under it, and must leave
     * logindata with no keys at all.
     */
    private void assertSignedOut(Activity activity) {
        Intent next = started(activity);
        assertEquals(Login.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(login().getAll().isEmpty());
    }

    @Test // job 4: every group's entries open SecondDrawermain with the extras its screen reads
    public void groupEntriesOpenTheirScreens() {
        Services services = services();
        // ets and the from, BillsKey or GameKey extras tell SecondDrawermain what to show; bills
        // row 1 sends ets 4 with BillsKey egy, while bills row 3 sends ets 0 with from link.
        Intent card = pick(services, R.id.btn_etisalat, R.id.listView, 1);
        assertEquals(SecondDrawermain.class.getName(), card.getComponent().getClassName());
        assertEquals(1, card.getIntExtra("ets", -1));
        assertEquals("etisalat", card.getStringExtra("from"));
        Intent bill = pick(services, R.id.btn_vodafone, R.id.voda_listView, 2);
        assertEquals(2, bill.getIntExtra("ets", -1));
        assertEquals("voda", bill.getStringExtra("from"));
        Intent topup = pick(services, R.id.btn_orange, R.id.orange_listView, 0);
        assertEquals(0, topup.getIntExtra("ets", -1));
        assertEquals("mobinil", topup.getStringExtra("from"));
        Intent egy = pick(services, R.id.btn_bills, R.id.bills_listView, 1);
        assertEquals(4, egy.getIntExtra("ets", -1));
        assertEquals("egy", egy.getStringExtra("BillsKey"));
        Intent link = pick(services, R.id.btn_bills, R.id.bills_listView, 3);
        assertEquals(0, link.getIntExtra("ets", -1));
        assertEquals("link", link.getStringExtra("from"));
        Intent game = pick(services, R.id.btn_games, R.id.games_listView, 4);
        assertEquals(3, game.getIntExtra("ets", -1));
        assertEquals(4, game.getIntExtra("GameKey", -1));
        SecondDrawermain host = Robolectric.buildActivity(SecondDrawermain.class, card).setup().get();
        assertTrue(host.getFragmentManager().findFragmentById(R.id.second_container) instanceof Card);
        // The online button starts no activity; it puts OnlineFragment into services_container,
        // visible after an idle.
        services.findViewById(R.id.btn_online).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(services.getFragmentManager().findFragmentById(R.id.services_container) instanceof OnlineFragment);
    }

    @Test // job 9: bill rows not yet offered only say "coming soon"
    public void rowsNotOfferedSayComingSoon() {
        Services services = services();
        // Bill rows 4 to 7 start nothing and show the coming-soon dialog; confirm closes each one
        // before the next row.
        for (int row = 4; row <= 7; row++) {
            assertNull(pick(services, R.id.btn_bills, R.id.bills_listView, row));
            assertEquals("قريبا , الخدمة غير متاحة حاليا", dialogMessage());
            confirm();
        }
    }

    @Test // job 13: the balance comes from the server, and the rotated token is kept for the next ask
    public void balanceFromServerRotatesToken() {
        Services services = services();
        // The stored balance is set to 5, so a snackbar showing 1000.0 proves the value came from
        // the server.
        login().edit().putFloat("balance", 5f).commit();
        String first = token();
        shadowOf(services).clickMenuItem(R.id.showbalance);
        waitFor(() -> snackbar(services) != null);
        assertEquals("رصيدك الحالي : 1000.0", snackbar(services));
        // A second ask must change the token again; waiting for that change shows the second
        // request ended without signing out or starting a screen.
        assertNotEquals(first, token());
        String second = token();
        assertNotNull(second);
        shadowOf(services).clickMenuItem(R.id.showbalance);
        waitFor(() -> !second.equals(token()));
        assertNull(started(services));
        assertEquals("1001", login().getString("username", null));
        assertEquals(1000.0, server.balance("1001"), 0.001);
    }

    @Test // job 13 on Card and Game: the stored balance is shown, not asked
    public void cardAndGameShowStoredBalance() {
        signIn();
        login().edit().putFloat("balance", 250f).commit();
        Intent card = new Intent(app, SecondDrawermain.class).putExtra("ets", 1).putExtra("from", "etisalat");
        Intent game = new Intent(app, SecondDrawermain.class).putExtra("ets", 3).putExtra("GameKey", 0);
        for (Intent intent : new Intent[] {card, game}) {
            SecondDrawermain host = Robolectric.buildActivity(SecondDrawermain.class, intent).setup().get();
            assertTrue(shadowOf(host).clickMenuItem(R.id.showbalance));
            waitFor(() -> snackbar(host) != null);
            assertEquals("رصيدك الحالي : 250.0", snackbar(host));
        }
    }

    @Test // job 14: sign out from Services and from the Game screen clears logindata and opens Login
    public void signOutClearsLoginData() {
        // Covers both menus: sign out from Services, sign in again, then sign out from the Game
        // screen (ets 3).
        Services services = services();
        shadowOf(services).clickMenuItem(R.id.action_signout);
        assertSignedOut(services);
        started(signIn());
        Intent game = new Intent(app, SecondDrawermain.class).putExtra("ets", 3).putExtra("GameKey", 2);
        SecondDrawermain host = Robolectric.buildActivity(SecondDrawermain.class, game).setup().get();
        shadowOf(host).clickMenuItem(R.id.action_signout);
        assertSignedOut(host);
    }

    @Test // job 17: the help screen shows the server's help text and keeps the rotated token
    public void helpShowsServerText() {
        Services services = services();
        String before = token();
        shadowOf(services).clickMenuItem(R.id.action_help);
        Intent help = started(services);
        assertEquals(CustomerService.class.getName(), help.getComponent().getClassName());
        CustomerService screen = Robolectric.buildActivity(CustomerService.class, help).setup().get();
        // The token change marks the end of the help request, so the text is read only after it.
        waitFor(() -> !before.equals(token()));
        assertTrue(text(screen, R.id.help_content).startsWith("مرحبا بك في خدمة عملاء سيلفيل.\nللاستفسار"));
        assertTrue(token().length() > 0);
    }

    @Test // status 0: a balance asked with a revoked token signs out to Login
    public void revokedTokenSignsOut() {
        Services services = services();
        // An unknown token makes the balance ask fail with status 0; waiting until logindata is
        // empty marks the sign-out before Login and the dialog are checked.
        login().edit().putString("token", "revoked").commit();
        shadowOf(services).clickMenuItem(R.id.showbalance);
        waitFor(() -> login().getAll().isEmpty());
        assertSignedOut(services);
        assertEquals("تم إيقاف الخدمات , اتصال الانترنت غير مستقر", dialogMessage());
    }

    @Test // a balance ask that cannot reach the server says to check the connection
    public void unreachableServerShowsConnectionError() throws Exception {
        Services services = services();
        // A new server on a free port replaces the field before the old one stops; the balance ask
        // must then show the connection dialog and keep the token.
        PaymentsServer gone = server;
        server = PaymentsServer.start(0);
        gone.stop();
        shadowOf(services).clickMenuItem(R.id.showbalance);
        waitFor(() -> dialogMessage() != null);
        assertEquals("برجاء التأكد من أتصالك بالأنترنت", dialogMessage());
        assertTrue(token().length() > 0);
    }
}
