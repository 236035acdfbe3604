/*
 * Robolectric tests check the commission preview panels on the sale screens once the preview
 * setting is on, and check that the figures agree with what the stub payments server records. Each
 * test turns the switch on in Settings through switchPreview. It then opens SecondDrawermain
 * screens with SalesTest's platform helper, where an "ets" extra picks the screen and a second
 * extra names the operator or game. A value goes in by typing or by spinner pick, and
 * assertPreview compares the deducted and commission labels. The platform, pick and next helpers
 * come from SalesTest, so both classes open screens the same way.
 */
package com.sellevel.one.fragments;

import static com.sellevel.one.fragments.SalesTest.next;
import static com.sellevel.one.fragments.SalesTest.pick;
import static com.sellevel.one.fragments.SalesTest.platform;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.sellevel.one.AppTestBase;
import com.sellevel.one.R;
import com.sellevel.one.SecondDrawermain;
import com.sellevel.one.Services;
import com.sellevel.one.Settings;
import com.sellevel.stub.PaymentsServer;

import org.junit.Test;
import org.robolectric.Robolectric;

public class CommissionPreviewTest extends AppTestBase {

    @Test
    public void previewsShowTheStoredRatesAndMatchWhatTheServerRecords() {
        // The switch is turned on before any screen is built, because
        // panelsStayHiddenUnlessTheSettingIsOn shows that a screen's panels follow the switch
        // state at the time that screen opens.
        switchPreview();
        // The Services screen opened after sign-in is kept so its online tab can be checked later
        // in the same test.
        Services services = SalesTest.open(Services.class, started(signIn()));
        SecondDrawermain recharge = platform(0, "from", "mobinil");
        assertEquals(View.VISIBLE, recharge.findViewById(R.id.balanceinq).getVisibility());
        // enter focuses the value field, types 100, then moves focus to the phone field, so any
        // update tied to leaving the value field has run before the labels are read.
        enter(recharge, R.id.chargevalue, "100", R.id.phonenum);
        assertPreview(recharge, R.id.youget, R.id.youhave, "99.6", "1.8");

        SecondDrawermain card = platform(1, "from", "etisalat");
        pick(card, R.id.cardvalue, "10");
        assertPreview(card, R.id.yougetcard, R.id.youhavecard, "10.3", "0.2");

        // Game screens take an integer "GameKey" extra rather than a string operator name.
        SecondDrawermain game = platform(3, "GameKey", 0);
        pick(game, R.id.current_value, "E-Pin 100");
        assertPreview(game, R.id.yougetcard, R.id.youhavecard, "97.0", "3.0");

        SalesTest.onlineTab(services);
        enter(services, R.id.charge_value, "100", R.id.link_packet);
        assertPreview(services, R.id.youget, R.id.youhave, "98.0", "2.0");

        // The first recharge screen now completes a real sale of the previewed 100, so the
        // server's figures can be set against the preview above.
        type(recharge, R.id.phonenum, "01212345678");
        type(recharge, R.id.phonesure, "01212345678");
        recharge.findViewById(R.id.charge).performClick();
        confirm();
        next(recharge);
        PaymentsServer.Op op = server.operations().get(0);
        // The recorded commission 1.8 and after-commission 99.6 must equal the previewed 1.8 and
        // 99.6.
        assertEquals(1.8, op.commission, 0.001);
        assertEquals(99.6, op.afterCommission, 0.001);
        // 898.6 is 101.4 below the untouched balance of 1000 that SalesTest asserts when nothing
        // is charged.
        assertEquals(898.6, server.balance("1001"), 0.001);
    }

    // Guards the built-in rates used when login stored none (Recharge and Card add 10% on top).
    @Test
    public void builtInRatesApplyWhenNoRateIsStored() {
        // This test never calls signIn, so no rate is stored.
        switchPreview();
        SecondDrawermain recharge = platform(0, "from", "link");
        enter(recharge, R.id.chargevalue, "100", R.id.phonenum);
        // Worked case: 100 plus 10% is the amount due of 110.0 asserted below; 110.0 less the 2.0
        // commission gives the 108.0 deducted.
        assertPreview(recharge, R.id.youget, R.id.youhave, "108.0", "2.0");
        assertEquals("القيمة المستحقة :110.0", text(recharge, R.id.total_value_recharge));
        SecondDrawermain card = platform(1, "from", "voda");
        pick(card, R.id.cardvalue, "100");
        // Same rule for a card of 100: 110 less the 1.9 commission gives 108.1.
        assertPreview(card, R.id.yougetcard, R.id.youhavecard, "108.1", "1.9");
    }

    // Guards screens opened without the operator type: they open and a value leaves the preview blank.
    @Test
    public void screensWithoutAnOperatorTypeStillTakeAValue() {
        // "ets" doubles as the only extra here, so neither "from" nor "GameKey" is present.
        SecondDrawermain card = platform(1, "ets", 1);
        pick(card, R.id.cardvalue, "10");
        assertPreview(card, R.id.yougetcard, R.id.youhavecard, "", "");
        SecondDrawermain recharge = platform(0, "ets", 0);
        enter(recharge, R.id.chargevalue, "100", R.id.phonenum);
        assertPreview(recharge, R.id.youget, R.id.youhave, "", "");
    }

    // Guards that the panels show only while the setting is "checked".
    @Test
    public void panelsStayHiddenUnlessTheSettingIsOn() {
        // Before switchPreview runs, the setting is still off, so the recharge panel is GONE.
        assertEquals(View.GONE, platform(0, "from", "voda").findViewById(R.id.balanceinq).getVisibility());
        Settings settings = switchPreview();
        assertEquals(View.VISIBLE, platform(1, "from", "voda").findViewById(R.id.cardinq).getVisibility());
        // A second click turns the setting back off, so the game screen opened afterwards hides
        // its panel.
        settings.findViewById(R.id.comission_switch).performClick();
        assertEquals(View.GONE, platform(3, "GameKey", 2).findViewById(R.id.cardinq).getVisibility());
    }

    /**
     * Builds Settings, clicks the commission switch and idles the main looper so work posted by
     * the click runs before any later screen is created; the activity is returned so a caller can
     * click the switch again.
     */
    private static Settings switchPreview() {
        Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
        settings.findViewById(R.id.comission_switch).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return settings;
    }

    private static void enter(Activity screen, int field, String value, int next) {
        screen.findViewById(field).requestFocus();
        type(screen, field, value);
        screen.findViewById(next).requestFocus();
    }

    /**
     * Each label is a fixed caption followed by the value, so an empty expected value matches a
     * label with nothing after its caption.
     */
    private static void assertPreview(Activity screen, int deducted, int commission, String total, String earned) {
        assertEquals("سيتم خصم : " + total, text(screen, deducted));
        assertEquals("عمولتك : " + earned, text(screen, commission));
    }
}
