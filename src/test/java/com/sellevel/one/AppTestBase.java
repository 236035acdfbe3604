package com.sellevel.one;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.sellevel.stub.PaymentsServer;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

/** Starts the payments stand-in on 127.0.0.1 for each test and drives the app's screens against it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected PaymentsServer server;
    protected Context app;
    private HttpServer broken;

    @Before
    public void startServer() throws Exception {
        server = PaymentsServer.start(0);
        System.setProperty("payments.domain", "http://127.0.0.1:" + server.port() + "/");
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopServer() {
        server.stop();
        if (broken != null) {
            broken.stop(0);
        }
    }

    /** Points the app at a server that answers every request with this code and body, as a faulty server does. */
    protected void replyToAll(int code, String body) throws IOException {
        broken = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        broken.createContext("/", ex -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(code, bytes.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(bytes);
            }
        });
        broken.start();
        System.setProperty("payments.domain", "http://127.0.0.1:" + broken.getAddress().getPort() + "/");
    }

    /** Idles the main looper until the condition holds, so Volley's answers arrive. */
    protected static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        assertTrue("timed out waiting for the screen to change", condition.getAsBoolean());
    }

    /** Signs in through the Login screen with the seeded point of sale, as a user does. */
    protected Login signIn() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        type(login, R.id.login_code, "1001");
        type(login, R.id.login_password, "pos1001");
        login.findViewById(R.id.login_btn).performClick();
        waitFor(() -> token() != null);
        return login;
    }

    protected String token() {
        return app.getSharedPreferences("logindata", Context.MODE_PRIVATE).getString("token", null);
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The next started activity still unread; the queue is shared by the whole test, oldest first. */
    protected static Intent started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Presses the positive button of the newest dialog, such as a confirm dialog. */
    protected static void confirm() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** The message of the newest dialog, such as ShowError's, or null when none is showing. */
    protected static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null || !dialog.isShowing() ? null : String.valueOf(shadowOf(dialog).getMessage());
    }
}
