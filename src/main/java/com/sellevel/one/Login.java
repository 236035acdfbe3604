/*
 * Takes a point-of-sale code and password and checks that neither is blank. It then posts them
 * through a Volley queue that this activity owns. The click handler copies the trimmed fields into
 * e_pos and e_password, and getParams and saveLogin read them later, so they must be set before
 * sendLogin runs. A status of 1 saves the session, may start device registration, opens Services
 * and finishes this screen. Any other status, a parse error or a network error shows a dialog and
 * makes the button usable again.
 */
package com.sellevel.one;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import notifications.RegistrationService;
import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Launcher screen: sends the point-of-sale code and password, stores what the other screens read
 * and opens Services. Every sign-out comes back here.
 */
public class Login extends AppCompatActivity {

    EditText pos, password;
    Button login;
    TextView forget, new_account;
    ProgressBar loading;
    /**
     * Trimmed input from the last accepted tap; the button stays disabled while a request runs, so
     * these are not overwritten before the answer arrives and getParams sends the values that
     * passed the checks.
     */
    String e_pos, e_password;
    /**
     * One queue per activity, created in onCreate and stopped in onDestroy so its dispatcher
     * threads do not outlive the screen.
     */
    RequestQueue queue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The default font must be set before super.onCreate so the inflated views get it.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/Luma-Regular.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build()
        );
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        queue = Volley.newRequestQueue(this);

        pos = (EditText) findViewById(R.id.login_code);
        password = (EditText) findViewById(R.id.login_password);
        loading = (ProgressBar) findViewById(R.id.login_progress);

        // Tapping the background hides the keyboard.
        RelativeLayout loginactivity = (RelativeLayout) findViewById(R.id.login_layout);
        loginactivity.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // getCurrentFocus is null when no view holds focus, and then there is no window
                // token to hide the keyboard from.
                View view = getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                // Returning true consumes the touch, so the layout keeps receiving the rest of the
                // gesture; the focused field keeps its focus and only the keyboard goes away.
                return true;
            }
        });

        // The only ways into Forget_Pass and NewAccount.
        forget = (TextView) findViewById(R.id.login_forget);
        forget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Login.this, Forget_Pass.class));
            }
        });
        new_account = (TextView) findViewById(R.id.login_new_account);
        new_account.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Login.this, NewAccount.class));
            }
        });

        login = (Button) findViewById(R.id.login_btn);
        // Set explicitly because the button is switched off while a request is in flight and
        // switched back on in both response callbacks.
        login.setEnabled(true);
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming means a field holding only spaces counts as empty and fails the check
                // below; the password is trimmed as well, so surrounding spaces are never sent.
                e_pos = pos.getText().toString().trim();
                e_password = password.getText().toString().trim();
                // The code field is checked first, so when both are empty only it gets the error
                // and the password error appears on the next tap.
                if (e_pos.equals("")) {
                    pos.setError("يجب إدخال كود منفذ البيع");
                } else if (e_password.equals("")) {
                    password.setError("يجب إدخال كلمة المرور");
                } else {
                    // Disabled until an answer or an error, so taps cannot send twice.
                    login.setEnabled(false);
                    loading.setVisibility(View.VISIBLE);
                    sendLogin();
                }
            }
        });
    }

    /**
     * Builds a form-encoded POST to the login URL from All_URLs; Volley delivers both callbacks on
     * the main thread, so they can touch the views directly.
     */
    private void sendLogin() {
        StringRequest login_requst = new StringRequest(Request.Method.POST, new All_URLs().getLogin(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The success path and the error path both restore the button and hide the spinner
                // first, so the screen is usable again whatever the answer.
                login.setEnabled(true);
                loading.setVisibility(View.INVISIBLE);
                try {
                    JSONObject object = new JSONObject(response);
                    // An answer without a usable numeric status makes getInt throw, which lands in
                    // the catch below.
                    int status = object.getInt("status");
                    if (status == 1) {
                        // saveLogin runs before any navigation; if a field it needs is missing or
                        // not numeric it throws, the catch shows the load error and the user stays
                        // on this screen.
                        saveLogin(object);
                        // Register the device token once; the flag is set by RegistrationService.
                        SharedPreferences gcm = getSharedPreferences("RegisteredGCM", MODE_PRIVATE);
                        if (!gcm.getBoolean("Registered", false)) {
                            startService(new Intent(Login.this, RegistrationService.class));
                        }
                        Intent services = new Intent(Login.this, Services.class);
                        startActivity(services);
                        // finish removes the login form from the back stack, so Back from Services
                        // does not return to it.
                        finish();
                    } else {
                        // Any status other than 1 shows the server's msg text; if msg is absent
                        // getString throws and the catch shows the generic load error instead.
                        new ShowError(Login.this, object.getString("msg"));
                    }
                } catch (JSONException | NumberFormatException e) {
                    // A malformed answer leaves the user on this screen.
                    e.printStackTrace();
                    new ShowError(Login.this, "حدث خطأ أثناء التحميل");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                login.setEnabled(true);
                loading.setVisibility(View.INVISIBLE);
                new ShowError(Login.this, "برجاء التأكد من أتصالك بالأنترنت");
            }
        }) {
            // Sent as form fields, not in the URL.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // The server receives the point-of-sale code under the username key.
                params.put("username", e_pos);
                params.put("password", e_password);
                return params;
            }
        };
        // 30 s and no retries, so the login is sent once.
        login_requst.setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(30), 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(login_requst);
    }

    /**
     * Stores what the other screens read: logindata token/username/balance, user/user the name, and
     * comission value<N>/tax<N> per service id.
     */
    private void saveLogin(JSONObject object) throws JSONException {
        SharedPreferences.Editor logindata = getSharedPreferences("logindata", MODE_PRIVATE).edit();
        // Services sends this token with the balance request and replaces it when the server
        // returns a new one.
        logindata.putString("token", object.getString("_token"));
        logindata.putString("username", e_pos);
        // Card and Game read the balance with getFloat.
        logindata.putFloat("balance", Float.parseFloat(object.getString("balance")));
        // commit writes synchronously, so these values are on disk before Services opens and reads
        // them.
        logindata.commit();

        // Final_Result reads the name from "user"/"user".
        SharedPreferences.Editor user = getSharedPreferences("user", MODE_PRIVATE).edit();
        user.putString("user", object.getString("full_name"));
        user.commit();

        // Rates of a previous account must not linger.
        SharedPreferences.Editor comission = getSharedPreferences("comission", MODE_PRIVATE).edit();
        comission.clear();
        // getJSONArray throws when commissions is missing, so an answer without it is treated as
        // malformed.
        JSONArray commissions = object.getJSONArray("commissions");
        for (int i = 0; i < commissions.length(); i++) {
            JSONObject service = commissions.getJSONObject(i);
            int id = service.getInt("id");
            // Example: an entry with id 5, value "2.5" and tax "0.14" is stored as value5 = 2.5f
            // and tax5 = 0.14f; a repeated id overwrites the earlier entry, and a non-numeric
            // value throws NumberFormatException, which sendLogin catches.
            comission.putFloat("value" + id, Float.parseFloat(service.getString("value")));
            comission.putFloat("tax" + id, Float.parseFloat(service.getString("tax")));
        }
        comission.commit();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply the configured font to the views this
        // activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        queue.stop();
    }
}
