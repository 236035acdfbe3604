/*
 * Drives the sign-up request, forgotten password and change password screens against the local
 * payments server, reaching each screen the way a user does, through the Intent the previous
 * screen started. The signed-in state the tests check is the token in the logindata preferences: a
 * changed token shows a reply from the server arrived, and an unchanged one shows nothing was
 * sent. Started Intents are read from a queue shared across the test, so each Intent is taken
 * once, in the order the screens started them.
 */
package com.sellevel.one;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;

public class AccountTest extends AppTestBase {

    // Guards job 2: the Login link opens NewAccount, whose request shows the server's msg.
    @Test
    public void newAccountRequestShowsServerMsg() {
        // The screen is built from the exact Intent the Login link produced, so the test also
        // covers the link itself.
        NewAccount screen = Robolectric.buildActivity(NewAccount.class, fromLogin(R.id.login_new_account)).setup().get();
        type(screen, R.id.newaccount, "01099999999");
        screen.findViewById(R.id.requst).performClick();
        // The request completes off the main thread; waitFor idles the main looper until the toast
        // appears, giving up after 400 rounds of 25 ms, about ten seconds.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("تم استلام طلبك وسيتم التواصل معك على الرقم 01099999999", ShadowToast.getTextOfLatestToast());
        // The button has to be enabled again once the reply is handled, or the user could not send
        // another request.
        assertTrue(screen.findViewById(R.id.requst).isEnabled());
    }

    // Guards job 2 against a reply that is not JSON: the user is told and the button comes back.
    @Test
    public void newAccountMalformedReplyShowsErrorAndReenables() throws Exception {
        // Set before the screen is built and clicked, so the request goes to a server that answers
        // 200 with a body that is not JSON; the failure therefore comes from reading the reply,
        // not from HTTP.
        replyToAll(200, "oops");
        NewAccount screen = Robolectric.buildActivity(NewAccount.class, fromLogin(R.id.login_new_account)).setup().get();
        type(screen, R.id.newaccount, "01099999999");
        screen.findViewById(R.id.requst).performClick();
        // dialogMessage returns null until an error dialog is showing, so this waits for the
        // dialog rather than a toast.
        waitFor(() -> dialogMessage() != null);
        assertEquals("لم يتم إرسال طلبك برجاء المحالولة لاحقا", dialogMessage());
        assertTrue(screen.findViewById(R.id.requst).isEnabled());
    }

    // Guards job 3: empty fields get setError one at a time, then the server's msg is shown.
    @Test
    public void forgetPasswordChecksFieldsThenShowsServerMsg() {
        Forget_Pass screen = Robolectric.buildActivity(Forget_Pass.class, fromLogin(R.id.login_forget)).setup().get();
        // Each click fills one more field; the first empty one of forgetcode, forgetphone and
        // socialnum, in that order, gets the error.
        screen.findViewById(R.id.send).performClick();
        assertNotNull(error(screen, R.id.forgetcode));
        type(screen, R.id.forgetcode, "1001");
        screen.findViewById(R.id.send).performClick();
        assertNotNull(error(screen, R.id.forgetphone));
        type(screen, R.id.forgetphone, "01001234567");
        screen.findViewById(R.id.send).performClick();
        assertNotNull(error(screen, R.id.socialnum));
        // No toast yet shows that no request went out while any field was empty.
        assertNull(ShadowToast.getTextOfLatestToast());

        type(screen, R.id.socialnum, "29001011234567");
        screen.findViewById(R.id.send).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // The phone typed into forgetphone comes back inside the server's message.
        assertEquals("سيتم إرسال كلمة المرور إلى رقم الهاتف المسجل 01001234567", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.findViewById(R.id.send).isEnabled());
    }

    // Guards job 15: the password changes on the server, the token rotates and Services opens.
    @Test
    public void changePasswordRotatesTokenAndOpensServices() {
        // The token saved by sign-in is kept so the test can show the change replaced it.
        signIn();
        String before = token();
        Change_Pass screen = openChangePass();
        fill(screen, "pos1001", "new1001", "new1001", "29001011234567");
        screen.findViewById(R.id.change).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("تم تغيير كلمة المرور بنجاح", ShadowToast.getTextOfLatestToast());
        assertNotEquals(before, token());
        assertEquals(Services.class.getName(), started(screen).getComponent().getClassName());
        // The old password field is cleared after success.
        assertEquals("", text(screen, R.id.old_pass));

        // Clearing logindata removes the stored token, so the wait below can only be met by a new
        // sign-in that uses the new password; if the server still expected pos1001, no token would
        // be saved and waitFor would time out.
        app.getSharedPreferences("logindata", 0).edit().clear().commit();
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        type(login, R.id.login_code, "1001");
        type(login, R.id.login_password, "new1001");
        login.findViewById(R.id.login_btn).performClick();
        waitFor(() -> token() != null);
    }

    // Guards Change_Pass's checks: empty fields, mismatched new passwords, a password without letters.
    @Test
    public void changePasswordValidatesFieldsWithoutSending() {
        signIn();
        String before = token();
        Change_Pass screen = openChangePass();
        // The first empty field of old_pass, new_pass, new_pass_sure and national_id gets the
        // error, one per click.
        screen.findViewById(R.id.change).performClick();
        assertNotNull(error(screen, R.id.old_pass));
        fill(screen, "pos1001", "", "", "");
        screen.findViewById(R.id.change).performClick();
        assertNotNull(error(screen, R.id.new_pass));
        fill(screen, "pos1001", "new1001", "", "");
        screen.findViewById(R.id.change).performClick();
        assertNotNull(error(screen, R.id.new_pass_sure));
        fill(screen, "pos1001", "new1001", "new1001", "");
        screen.findViewById(R.id.change).performClick();
        assertNotNull(error(screen, R.id.national_id));
        // All fields are filled here, so only the mismatch between the two new passwords is
        // refused.
        fill(screen, "pos1001", "new1001", "new1002", "29001011234567");
        screen.findViewById(R.id.change).performClick();
        assertEquals("كلمة المرور غير متطابقة", error(screen, R.id.new_pass_sure));
        // A password made only of digits is refused even when both copies match.
        fill(screen, "pos1001", "123456", "123456", "29001011234567");
        screen.findViewById(R.id.change).performClick();
        assertEquals("كلمة المرور يجب ان تحتوي علي حرف علي الاقل", error(screen, R.id.new_pass));
        assertNull(ShadowToast.getTextOfLatestToast());
        // An unchanged token, no toast and an enabled button show that none of these attempts
        // reached the server.
        assertEquals(before, token());
        assertTrue(screen.findViewById(R.id.change).isEnabled());
    }

    // Guards status 0: a wrong old password keeps the fresh token; a revoked one is refused, then the balance menu signs out.
    @Test
    public void changePasswordStatusZeroAndRevokedTokenSignsOut() throws Exception {
        signIn();
        String before = token();
        Change_Pass screen = openChangePass();
        fill(screen, "wrong", "new1001", "new1001", "29001011234567");
        screen.findViewById(R.id.change).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("كلمة المرور القديمة غير صحيحة", ShadowToast.getTextOfLatestToast());
        // A refused old password still rotates the token, and the new one is stored rather than
        // emptied.
        assertNotEquals(before, token());
        assertNotEquals("", token());
        assertNull(started(screen));

        ShadowToast.reset();
        // This call goes around the app, so the token it uses is sent to the server without any
        // reply reaching the preferences; the app's next request carries that same token, which
        // the server then refuses.
        try (InputStream spent = new URL("http://127.0.0.1:" + server.port() + "/api/balance?_token=" + token()).openStream()) {
            assertTrue("the rotated token was live", new String(spent.readAllBytes(), "UTF-8").contains("\"status\":1"));
        }
        fill(screen, "pos1001", "new1001", "new1001", "29001011234567");
        screen.findViewById(R.id.change).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // The refused token gives an expired-session toast and opens no screen.
        assertEquals("انتهت صلاحية الجلسة، برجاء تسجيل الدخول مرة أخرى", ShadowToast.getTextOfLatestToast());
        assertNull(started(screen));

        // After the refusal, the balance menu shows the services-stopped dialog, clears the token
        // and starts Login.
        shadowOf(screen).clickMenuItem(R.id.showbalance);
        waitFor(() -> dialogMessage() != null);
        assertEquals("تم إيقاف الخدمات , اتصال الانترنت غير مستقر", dialogMessage());
        assertNull(token());
        assertEquals(Login.class.getName(), started(screen).getComponent().getClassName());
    }

    /**
     * Builds Login, clicks the given link and returns the Intent that click started.
     */
    private Intent fromLogin(int link) {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        login.findViewById(link).performClick();
        return started(login);
    }

    /**
     * The Intent from Settings is read first, then the application's queue of started activities
     * is cleared, so later started(screen) calls see only what Change_Pass starts.
     */
    private Change_Pass openChangePass() {
        Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
        settings.findViewById(R.id.change_pass).performClick();
        Intent change = started(settings);
        shadowOf((Application) app).clearNextStartedActivities();
        return Robolectric.buildActivity(Change_Pass.class, change).setup().get();
    }

    /**
     * Sets all four fields on every call, so text left from a previous attempt never carries over.
     */
    private static void fill(Change_Pass screen, String old, String pass, String sure, String nationalId) {
        type(screen, R.id.old_pass, old);
        type(screen, R.id.new_pass, pass);
        type(screen, R.id.new_pass_sure, sure);
        type(screen, R.id.national_id, nationalId);
    }

    /**
     * Null when the field has no error, otherwise the error text.
     */
    private static String error(Activity screen, int id) {
        CharSequence error = ((EditText) screen.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }
}
