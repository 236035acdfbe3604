/*
 * Robolectric tests run each kind of sale end to end: line top-up, voucher card, online top-up
 * from Services and game card, plus a refused sale, the phone input checks and unusable server
 * replies. A sale signs in, opens a SecondDrawermain or Services screen, fills its fields, presses
 * the charge button and confirms the dialog. next then waits for the started receipt intent, which
 * open turns into a receipt activity. The receipt is compared with the single operation that the
 * stub PaymentsServer recorded and with the balance of account "1001". The static helpers
 * platform, open, pick, next and onlineTab are also used by CommissionPreviewTest.
 */
package com.sellevel.one.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;

import com.sellevel.one.AppTestBase;
import com.sellevel.one.Final_Result;
import com.sellevel.one.R;
import com.sellevel.one.Result;
import com.sellevel.one.SecondDrawermain;
import com.sellevel.one.Services;
import com.sellevel.stub.PaymentsServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class SalesTest extends AppTestBase {

    @Test
    public void topUpChargesTheLineAndShowsTheReceipt() {
        home();
        SecondDrawermain screen = platform(0, "from", "voda");
        typePhones(screen, R.id.phonenum, R.id.phonesure, "01012345678");
        type(screen, R.id.chargevalue, "50");
        screen.findViewById(R.id.charge).performClick();
        // The confirmation dialog must show the number before any request is sent.
        assertTrue(dialogMessage().contains("01012345678"));
        confirm();
        // open asserts that the started intent targets Final_Result before building it, so a sale
        // that lands on another screen fails here.
        Final_Result receipt = open(Final_Result.class, next(screen));
        PaymentsServer.Op op = onlyOperation();
        assertEquals(7, op.serviceId);
        assertEquals("01012345678", op.requestClient);
        // A sale of 50 takes the balance from 1000 to 948.6, a charge of 51.4.
        assertEquals(948.6, server.balance("1001"), 0.001);
        assertEquals("01012345678", text(receipt, R.id.phonenumber));
        assertEquals("50.0", text(receipt, R.id.bill_value));
        // The transaction number on the receipt is the server's operation id, written as text.
        assertEquals(String.valueOf(op.id), text(receipt, R.id.tranzactionnum));
    }

    @Test
    public void voucherCardIsChargedAndShowsPinAndSerial() {
        home();
        SecondDrawermain screen = platform(1, "from", "etisalat");
        pick(screen, R.id.cardvalue, "10");
        screen.findViewById(R.id.chargecard).performClick();
        confirm();
        Result receipt = open(Result.class, next(screen));
        PaymentsServer.Op op = onlyOperation();
        assertEquals(1, op.serviceId);
        // A card of 10 takes the balance from 1000 to 989.5, a charge of 10.5.
        assertEquals(989.5, server.balance("1001"), 0.001);
        assertEquals(op.requestClient, text(receipt, R.id.serialnumber));
        // The card pin shown must be exactly 14 digits.
        assertTrue(text(receipt, R.id.charge_code).matches("\\d{14}"));
        assertEquals("10.0", text(receipt, R.id.bill_value));
    }

    @Test
    public void linkWalletTopUpFromServicesShowsTheReceipt() {
        Services services = onlineTab(home());
        typePhones(services, R.id.link_packet, R.id.link_packet_sure, "0225678901");
        type(services, R.id.charge_value, "20");
        services.findViewById(R.id.charge_online).performClick();
        confirm();
        Final_Result receipt = open(Final_Result.class, next(services));
        PaymentsServer.Op op = onlyOperation();
        assertEquals(1, op.serviceId);
        // An online top-up of 20 takes the balance from 1000 to 979.5, a charge of 20.5.
        assertEquals(979.5, server.balance("1001"), 0.001);
        assertEquals("0225678901", text(receipt, R.id.phonenumber));
        assertEquals("20.0", text(receipt, R.id.bill_value));
    }

    @Test
    public void gameCardIsChargedForTheChosenService() {
        home();
        // The integer "GameKey" 8 picks the game whose sale the server records under service 17.
        SecondDrawermain screen = platform(3, "GameKey", 8);
        pick(screen, R.id.current_value, "Points 50");
        screen.findViewById(R.id.chargecard).performClick();
        confirm();
        Result receipt = open(Result.class, next(screen));
        PaymentsServer.Op op = onlyOperation();
        assertEquals(17, op.serviceId);
        // The game sale of 50 costs exactly 50: 1000 becomes 950.
        assertEquals(950, server.balance("1001"), 0.001);
        // The receipt's customer-name field carries the operation's requestType.
        assertEquals(op.requestType, text(receipt, R.id.caustomername));
        assertEquals(op.requestClient, text(receipt, R.id.serialnumber));
        assertEquals("50.0", text(receipt, R.id.bill_value));
    }

    // Guards a sale the server refuses (above the balance): its message shows, nothing is charged.
    @Test
    public void refusedSaleShowsTheServerMessageAndChargesNothing() {
        home();
        SecondDrawermain screen = platform(0, "from", "etisalat");
        typePhones(screen, R.id.phonenum, R.id.phonesure, "01112345678");
        // 2000 is above the 1000 balance, so the server refuses it.
        type(screen, R.id.chargevalue, "2000");
        screen.findViewById(R.id.charge).performClick();
        confirm();
        // The refusal arrives asynchronously, so the test waits for the server's message in the
        // dialog instead of reading it at once.
        waitFor(() -> "رصيدك غير كاف لإتمام العملية".equals(dialogMessage()));
        // No receipt activity is started for a refused sale.
        assertNull(started(screen));
        assertEquals(1000, server.balance("1001"), 0.001);
        assertTrue(server.operations().isEmpty());
    }

    // Guards the phone checks of Recharge and OnlineFragment: empty fields, mismatch and empty value send nothing.
    @Test
    public void phoneChecksStopTheChargeBeforeAnyRequest() {
        Services services = onlineTab(home());
        // The same rule sequence runs on the recharge screen and on the online tab, each with its
        // own field and button ids.
        checkPhoneRules(platform(0, "from", "mobinil"), R.id.phonenum, R.id.phonesure, R.id.chargevalue, R.id.charge);
        checkPhoneRules(services, R.id.link_packet, R.id.link_packet_sure, R.id.charge_value, R.id.charge_online);
        assertEquals(1000, server.balance("1001"), 0.001);
        assertTrue(server.operations().isEmpty());
    }

    // Guards a reply the sale screens cannot use (unknown status, fields missing): the error shows and the screen is free again.
    @Test
    public void unusableReplyShowsTheErrorAndFreesEverySaleScreen() throws Exception {
        Services services = onlineTab(home());
        // From here on, every request gets a reply that has status 2 and a token but none of the
        // sale fields.
        replyToAll(200, "{\"status\":2,\"_token\":\"t\"}");
        SecondDrawermain card = platform(1, "from", "etisalat");
        pick(card, R.id.cardvalue, "10");
        // Card, game, recharge and online screens are each checked in turn, so all four sale paths
        // recover from the same reply.
        sellAndExpectTheLoadError(card, R.id.chargecard, R.id.progressBarcard);
        SecondDrawermain game = platform(3, "GameKey", 8);
        pick(game, R.id.current_value, "Points 50");
        sellAndExpectTheLoadError(game, R.id.chargecard, R.id.progressBarcard);
        SecondDrawermain recharge = platform(0, "from", "voda");
        typePhones(recharge, R.id.phonenum, R.id.phonesure, "01012345678");
        type(recharge, R.id.chargevalue, "50");
        sellAndExpectTheLoadError(recharge, R.id.charge, R.id.progressBar);
        typePhones(services, R.id.link_packet, R.id.link_packet_sure, "0225678901");
        type(services, R.id.charge_value, "20");
        sellAndExpectTheLoadError(services, R.id.charge_online, R.id.progressBar);
    }

    /**
     * After the load-error dialog, the charge button must be enabled again and the progress bar
     * INVISIBLE, so the screen can take another sale; no next activity may have started.
     */
    private static void sellAndExpectTheLoadError(Activity screen, int button, int progress) {
        screen.findViewById(button).performClick();
        confirm();
        waitFor(() -> "حدث خطأ أثناء التحميل".equals(dialogMessage()));
        assertTrue(screen.findViewById(button).isEnabled());
        assertEquals(View.INVISIBLE, screen.findViewById(progress).getVisibility());
        assertNull(started(screen));
    }

    /**
     * Three steps, each with a click. With a value but no phones, a phone prompt appears. With a
     * mismatched confirmation, the wrong icon shows. With matching phones but an empty value, the
     * correct icon and a value prompt show. No request may reach the server at any step.
     */
    private void checkPhoneRules(Activity screen, int phone, int sure, int value, int charge) {
        type(screen, value, "10");
        screen.findViewById(charge).performClick();
        assertEquals("برجاء إدخال رقم الهاتف", dialogMessage());
        type(screen, phone, "01212345678");
        type(screen, sure, "01212345679");
        screen.findViewById(charge).performClick();
        // getCreatedFromResId tells which drawable resource the ImageView was given, which is how
        // the wrong and correct icons are told apart.
        assertEquals(R.drawable.wrong, shadowOf(((ImageView) screen.findViewById(R.id.imageView)).getDrawable()).getCreatedFromResId());
        type(screen, sure, "01212345678");
        type(screen, value, "");
        screen.findViewById(charge).performClick();
        assertEquals(R.drawable.correct, shadowOf(((ImageView) screen.findViewById(R.id.imageView)).getDrawable()).getCreatedFromResId());
        assertEquals("برجاء إدخال قيمة الشحن", dialogMessage());
        // The looper is idled so any work posted by the clicks has run before the test asserts
        // that no activity was started.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(started(screen));
    }

    private Services home() {
        return open(Services.class, started(signIn()));
    }

    static Services onlineTab(Services services) {
        services.findViewById(R.id.btn_online).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return services;
    }

    /**
     * The intent carries an int "ets" extra that selects the screen, plus one extra under key. An
     * Integer value is put as an int extra; any other value is cast to String, so a value of
     * another type throws ClassCastException.
     */
    static SecondDrawermain platform(int ets, String key, Object value) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SecondDrawermain.class).putExtra("ets", ets).setAction("com.elbadr.recharge")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (value instanceof Integer) {
            intent.putExtra(key, (Integer) value);
        } else {
            intent.putExtra(key, (String) value);
        }
        return open(SecondDrawermain.class, intent);
    }

    /**
     * The intent's component must name the requested class before the activity is built; an intent
     * with no component makes getComponent() return null and the call fails there.
     */
    static <T extends Activity> T open(Class<T> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void typePhones(Activity screen, int phone, int sure, String number) {
        type(screen, phone, number);
        type(screen, sure, number);
    }

    /**
     * Scans the spinner's items for one equal to label and selects it, so the last match wins if
     * labels repeat. The looper is idled so selection listeners run, and the final assertion fails
     * when no item matched.
     */
    static void pick(Activity screen, int spinner, String label) {
        Spinner values = screen.findViewById(spinner);
        for (int i = 0; i < values.getCount(); i++) {
            if (label.equals(values.getItemAtPosition(i))) {
                values.setSelection(i);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(label, values.getSelectedItem());
    }

    static Intent next(Activity screen) {
        // A one-element array lets the lambda store the intent it found, since a lambda cannot
        // assign a local variable.
        Intent[] got = new Intent[1];
        waitFor(() -> (got[0] = started(screen)) != null);
        return got[0];
    }

    /**
     * Fails unless the server holds exactly one operation, so a doubled request is caught.
     */
    private PaymentsServer.Op onlyOperation() {
        assertEquals(1, server.operations().size());
        return server.operations().get(0);
    }
}
