/*
 * Walks a bill from SecondDrawermain through Identify_Result to the Bill_result receipt against
 * the local payments server, building each screen from the Intent the previous one started. The
 * results are checked on the screens and on the server, through the point of sale's balance, the
 * paid flag of the bill and the list of recorded operations. Each test first drains the sign-in
 * Intent so that later started() calls return the bill screens' Intents.
 */
package com.sellevel.one;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class BillsTest extends AppTestBase {

    private SecondDrawermain billScreen(String key, String value) {
        // ets is 2 for the "from" extra and 4 for the BillsKey extra, matching the two ways the
        // bill screen is opened.
        Intent intent = new Intent(app, SecondDrawermain.class).setAction("com.elbadr.recharge")
                .putExtra("ets", key.equals("from") ? 2 : 4).putExtra(key, value);
        return Robolectric.buildActivity(SecondDrawermain.class, intent).setup().get();
    }

    private Identify_Result inquire(String key, String value, String phone) {
        SecondDrawermain screen = billScreen(key, value);
        type(screen, R.id.mobnumbill, phone);
        screen.findViewById(R.id.charge).performClick();
        Intent[] next = new Intent[1];
        // started() removes the Intent from the queue, so it is captured in the array inside the
        // lambda; reading it a second time would return the next one or null.
        waitFor(() -> (next[0] = started(screen)) != null);
        assertEquals(Identify_Result.class.getName(), next[0].getComponent().getClassName());
        return Robolectric.buildActivity(Identify_Result.class, next[0]).setup().get();
    }

    private Bill_result pay(Identify_Result bill) {
        bill.findViewById(R.id.charge).performClick();
        // Payment is sent only after the positive button of the confirmation dialog is pressed.
        confirm();
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = started(bill)) != null);
        return Robolectric.buildActivity(Bill_result.class, next[0]).setup().get();
    }

    // job 7: an etisalat bill from SecondDrawermain ets 2 is inquired, paid after confirm, receipted
    @Test
    public void mobileBillIsInquiredPaidAndReceipted() {
        started(signIn());
        Identify_Result bill = inquire("from", "etisalat", "01112345678");
        assertEquals("محمد علي حسن", text(bill, R.id.caustomername));
        assertEquals("123.0", text(bill, R.id.net_value));
        Bill_result receipt = pay(bill);
        assertEquals("فاتورة اتصالات", text(receipt, R.id.serviceprovider));
        assertEquals("123.0", text(receipt, R.id.total));
        assertEquals("1001", text(receipt, R.id.currentuser));
        assertTrue(server.billPaid("01112345678"));
        // The seeded balance of 1000 less the 123 bill gives 877, and exactly one operation is
        // recorded.
        assertEquals(877.0, server.balance("1001"), 0.001);
        assertEquals(1, server.operations().size());
    }

    // job 8: an ADSL bill from BillsFragment's row (ets 4, BillsKey, no "from") is paid the same way
    @Test
    public void landlineBillFromBillsKeyIsPaid() {
        started(signIn());
        Identify_Result bill = inquire("BillsKey", "adsl", "0225678901");
        assertEquals("نادية فتحي السيد", text(bill, R.id.caustomername));
        Bill_result receipt = pay(bill);
        assertEquals("فواتير", text(receipt, R.id.serviceprovider));
        assertEquals("143.0", text(receipt, R.id.total));
        assertTrue(server.billPaid("0225678901"));
        // 1000 less the 143 ADSL bill leaves 857.
        assertEquals(857.0, server.balance("1001"), 0.001);
    }

    // the commission preview shows deduction and commission only when the setting is "checked"
    @Test
    public void commissionLineFollowsTheSetting() {
        started(signIn());
        Identify_Result hidden = inquire("BillsKey", "adsl", "0225678901");
        assertEquals(View.GONE, hidden.findViewById(R.id.balanceinq).getVisibility());
        new SharedPreferances().save(app, "checked");
        // Rebuilding the screen with the same Intent after saving "checked" shows the setting is
        // read when the screen is created.
        Identify_Result shown = Robolectric.buildActivity(Identify_Result.class, hidden.getIntent()).setup().get();
        assertEquals(View.VISIBLE, shown.findViewById(R.id.balanceinq).getVisibility());
        // The deduction is the bill of 143 less the commission of 1.5, giving 141.5.
        assertEquals("سيتم خصم:141.5", text(shown, R.id.youget));
        assertEquals("عمولتك :1.5", text(shown, R.id.youhave));
    }

    // a short number is refused on the screen; an unknown one gets the server's message and opens nothing
    @Test
    public void badPhonesAreRefused() {
        started(signIn());
        SecondDrawermain screen = billScreen("from", "voda");
        type(screen, R.id.mobnumbill, "0101");
        screen.findViewById(R.id.charge).performClick();
        // Checked without waitFor, so a short number is refused on the screen before any request
        // goes out.
        assertEquals("رقم الهاتف غير صحيح", dialogMessage());
        type(screen, R.id.mobnumbill, "01000000000");
        screen.findViewById(R.id.charge).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("لا توجد فاتورة مستحقة لهذا الرقم", ShadowToast.getTextOfLatestToast());
        assertNull(started(screen));
        // The typed number stays in the field and the button stays enabled, so the user can
        // correct the number and try again; no operation reaches the server.
        assertEquals("01000000000", text(screen, R.id.mobnumbill));
        assertTrue(screen.findViewById(R.id.charge).isEnabled());
        assertTrue(server.operations().isEmpty());
    }

    // a reply lacking fields shows the error and unlocks the button, on payment (keeping the new token) and on inquiry
    @Test
    public void unreadableRepliesShowTheErrorAndLetTheUserRetry() throws Exception {
        started(signIn());
        Identify_Result bill = inquire("from", "etisalat", "01112345678");
        // Switched after the inquiry, so only the payment gets a reply that has status, msg and
        // _token but lacks the receipt fields.
        replyToAll(200, "{\"status\":1,\"msg\":\"x\",\"_token\":\"t2\"}");
        bill.findViewById(R.id.charge).performClick();
        confirm();
        waitFor(() -> dialogMessage() != null);
        assertEquals("حدث خطأ أثناء التحميل", dialogMessage());
        assertTrue(bill.findViewById(R.id.charge).isEnabled());
        // The token from the unusable reply is still saved.
        assertEquals("t2", token());
        // Dismissing the old dialog makes dialogMessage null again; otherwise the next waitFor
        // would pass at once on the stale dialog.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        SecondDrawermain screen = billScreen("from", "voda");
        type(screen, R.id.mobnumbill, "01000000000");
        screen.findViewById(R.id.charge).performClick();
        waitFor(() -> dialogMessage() != null);
        assertEquals("حدث خطأ أثناء التحميل", dialogMessage());
        assertTrue(screen.findViewById(R.id.charge).isEnabled());
        // The progress bar is hidden again after the failed inquiry.
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.progressBar3).getVisibility());
    }
}
