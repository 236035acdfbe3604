package com.sellevel.one;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Sends one trimmed phone number as a GET to the address from All_URLs.getNew_account() and shows
 * the msg field of the JSON reply as a toast. The request button is disabled while a request is in
 * flight and re-enabled on a reply, on an unreadable reply, or on a network error. The last two
 * show the same error dialog. Each activity instance owns a Volley queue that it stops when
 * destroyed.
 */
public class NewAccount extends Activity {

    EditText newaccount;
    Button requst;
    String new_phone;
    RequestQueue queue;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The default font is configured before super.onCreate so it is in place when
        // setContentView inflates the layout.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/Luma-Regular.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build()
        );


        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_account);
        // Each activity instance gets its own queue, created here and stopped in onDestroy.
        queue = Volley.newRequestQueue(this);

        // The base URL is read once per creation. The phone is appended trimmed and URL-encoded, and
        // an empty field still sends the bare URL.
        final String url = new All_URLs().getNew_account();

        newaccount = (EditText) findViewById(R.id.newaccount);
        requst = (Button) findViewById(R.id.requst);
        requst.setEnabled(true);
        requst.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled before the field is read, so a double tap cannot send two requests.
                requst.setEnabled(false);
                new_phone = newaccount.getText().toString().trim();
                StringRequest ask_new = new StringRequest(Request.Method.GET, url+Uri.encode(new_phone), new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {

                            JSONObject jsonObject = new JSONObject(response);

                            // getString throws JSONException when msg is missing, which leads to
                            // the catch and the error dialog.
                            String msg = jsonObject.getString("msg");

                            Toast.makeText(NewAccount.this, msg, Toast.LENGTH_LONG).show();
                            requst.setEnabled(true);


                        } catch (JSONException e) {
                            e.printStackTrace();
                            requst.setEnabled(true);
                            new ShowError(NewAccount.this,"لم يتم إرسال طلبك برجاء المحالولة لاحقا");
                        }

                    }
                }, new Response.ErrorListener() {
                    public void onErrorResponse(VolleyError error) {
                        requst.setEnabled(true);
                        new ShowError(NewAccount.this,"لم يتم إرسال طلبك برجاء المحالولة لاحقا");
                    }
                });

                // One attempt only, with a 30-second timeout; the backoff multiplier never applies
                // without a retry.
                ask_new.setRetryPolicy(new DefaultRetryPolicy(
                        (int) TimeUnit.SECONDS.toMillis(30),
                        0,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

                queue.add(ask_new);

            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context is what lets the configured font apply to this activity's
        // views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping this activity's own queue keeps its dispatcher threads from outliving it.
        queue.stop();
    }
}
