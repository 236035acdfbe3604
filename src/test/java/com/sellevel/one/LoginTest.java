/*
 * Drives the Login screen under Robolectric against the base class's payments server and checks
 * what a sign-in leaves behind: account data, the next screen, commission rates and the
 * device-token registration. The registration tests take the RegistrationService intent that
 * sign-in queued, run it by hand, then poll the RegisteredGCM preference until the server has
 * answered. Steps within a test depend on order, because the queued-service list and the
 * preferences carry over from one step to the next.
 */
package com.sellevel.one;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.google.android.gms.iid.InstanceID;

import notifications.GCMInstanceIDListener;
import notifications.RegistrationService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

public class LoginTest extends AppTestBase {

    @Test
    public void loginStoresAccountAndOpensServices() {
        // The assertions expect sign-in to leave account 1001 with a balance of 1000 in logindata;
        // the float check allows 0.01 of rounding.
        Login login = signIn();
        assertEquals("1001", app.getSharedPreferences("logindata", Context.MODE_PRIVATE).getString("username", null));
        assertEquals(1000f, app.getSharedPreferences("logindata", Context.MODE_PRIVATE).getFloat("balance", 0f), 0.01f);
        Intent next = started(login);
        assertNotNull(next);
        assertEquals(Services.class.getName(), next.getComponent().getClassName());
        // Sign-in must also have stored the first commission entry (keys ending in 0) and the
        // outlet name in the user file.
        SharedPreferences comission = app.getSharedPreferences("comission", Context.MODE_PRIVATE);
        assertEquals(1.9f, comission.getFloat("value0", 0f), 0.001f);
        assertEquals(1.4f, comission.getFloat("tax0", 0f), 0.001f);
        assertEquals("منفذ النور للاتصالات", app.getSharedPreferences("user", Context.MODE_PRIVATE).getString("user", null));
        assertTrue(login.isFinishing());
    }

    // Guards job 23: login starts RegistrationService once, and a token refresh sends the new token again.
    @Test
    public void deviceTokenRegisteredAfterLoginAndOnRefresh() throws Exception {
        signIn();
        // After the queued intent runs, the server's token for 1001 must equal the one InstanceID
        // returns for the same sender id and scope.
        runRegistration(startedService());
        assertEquals(InstanceID.getInstance(app).getToken("YOUR_GCM_SENDER_ID", "GCM", null), server.deviceToken("1001"));

        // Signing out and in again must not queue a second RegistrationService, so the next
        // started service is null.
        new signout(app).SignOut();
        signIn();
        assertNull("registered once only", shadowOf((Application) app).getNextStartedService());

        // A new token is written where InstanceID keeps it, then GCMInstanceIDListener gets the
        // refresh intent with start id 1.
        app.getSharedPreferences("com.google.android.gms.iid", Context.MODE_PRIVATE).edit().putString("token", "refreshed42").commit();
        Robolectric.buildService(GCMInstanceIDListener.class, new Intent("com.google.android.gms.iid.InstanceID")).create().startCommand(0, 1);
        // The refresh must clear the registered flag before the service runs; the newly queued
        // service must then push refreshed42 to the server.
        assertFalse(registered());
        runRegistration(startedService());
        assertEquals("refreshed42", server.deviceToken("1001"));
    }

    // Guards job 23 when the server refuses the token: once the retries are spent the failure is stored.
    @Test
    public void deviceTokenRefusedStoresNotRegistered() throws Exception {
        signIn();
        Intent intent = startedService();
        // The wait checks that the key exists rather than its value, since registered() also
        // returns false when nothing has been written yet.
        replyToAll(403, "{}");
        handle(intent);
        waitFor(() -> app.getSharedPreferences("RegisteredGCM", Context.MODE_PRIVATE).contains("Registered"));
        assertFalse(registered());
    }

    // Guards Login's error paths: empty fields, a wrong password and an unreachable server.
    @Test
    public void loginRejectsEmptyFieldsWrongPasswordAndNetworkFailure() {
        // With both fields empty only the code field gets an error; with the code filled the
        // password field does, and neither case opens a dialog.
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        login.findViewById(R.id.login_btn).performClick();
        assertNotNull(((EditText) login.findViewById(R.id.login_code)).getError());
        type(login, R.id.login_code, "1001");
        login.findViewById(R.id.login_btn).performClick();
        assertNotNull(((EditText) login.findViewById(R.id.login_password)).getError());
        assertNull(dialogMessage());

        // A wrong password must show the credentials dialog, store no token, start nothing and
        // leave the button enabled; confirm closes the dialog before the next case.
        type(login, R.id.login_password, "wrong");
        login.findViewById(R.id.login_btn).performClick();
        waitFor(() -> dialogMessage() != null);
        assertEquals("كود المنفذ أو كلمة المرور غير صحيحة", dialogMessage());
        assertNull(token());
        assertNull(started(login));
        assertTrue(login.findViewById(R.id.login_btn).isEnabled());
        confirm();

        // With the server stopped, even the password pos1001 must end in the connection dialog
        // with no token stored.
        server.stop();
        type(login, R.id.login_password, "pos1001");
        login.findViewById(R.id.login_btn).performClick();
        waitFor(() -> dialogMessage() != null);
        assertEquals("برجاء التأكد من أتصالك بالأنترنت", dialogMessage());
        assertNull(token());
        assertTrue(login.findViewById(R.id.login_btn).isEnabled());
    }

    /**
     * Takes the next queued service from the shadow application and fails unless it is
     * RegistrationService; each call consumes one entry.
     */
    private Intent startedService() {
        Intent service = shadowOf((Application) app).getNextStartedService();
        assertNotNull(service);
        assertEquals(RegistrationService.class.getName(), service.getComponent().getClassName());
        return service;
    }

    /** Runs the IntentService as the system would, then waits for the server's answer. */
    private void runRegistration(Intent intent) {
        handle(intent);
        waitFor(this::registered);
    }

    /**
     * create() only runs onCreate, so the protected onHandleIntent is called through reflection to
     * make the service do its work.
     */
    private void handle(Intent intent) {
        RegistrationService service = Robolectric.buildIntentService(RegistrationService.class, intent).create().get();
        ReflectionHelpers.callInstanceMethod(service, "onHandleIntent", ReflectionHelpers.ClassParameter.from(Intent.class, intent));
    }

    /**
     * False both when registration failed and when nothing has been stored yet.
     */
    private boolean registered() {
        return app.getSharedPreferences("RegisteredGCM", Context.MODE_PRIVATE).getBoolean("Registered", false);
    }
}
