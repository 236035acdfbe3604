/*
 * Shows a help text fetched from the server. onCreate sends one GET with the stored token appended
 * to the help URL. On a parsed reply it saves the new token to "logindata" and puts the
 * "anndroidhelp" text into the help view. On a network or JSON error it shows a connection message
 * instead.
 */
package com.sellevel.one;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class CustomerService extends Activity {
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    TextView show_help;
    RequestQueue queue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Set before super.onCreate so the layout inflated next uses the default font.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/Luma-Regular.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build()
        );
        super.onCreate(savedInstanceState);
        setContentView(R.layout.customer_service);
        queue = Volley.newRequestQueue(this);
        prefs = getSharedPreferences("logindata", MODE_PRIVATE);
        // One editor is taken here and reused by the response handler.
        editor = prefs.edit();
        String token = prefs.getString("token", null);
        // A null stored token becomes the text "null" in the URL by string concatenation.
        String url = new All_URLs().getAndroid_help() + token;
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {
                    // The rotated token is saved first, so a missing status or anndroidhelp field
                    // does not lose it.
                    String received_token = response.getString("_token");
                    editor.putString("token", received_token);
                    editor.apply();
                    // The value is discarded, but getInt still throws when "status" is missing or
                    // not a number, sending the reply to the error path.
                    response.getInt("status");
                    String msg = response.getString("anndroidhelp");
                    // The view is looked up only when the text arrives; setContentView has already
                    // run by then.
                    show_help = (TextView) findViewById(R.id.help_content);
                    show_help.setText(msg);

                } catch (JSONException e) {
                    e.printStackTrace();
                    new ShowError(CustomerService.this, "برجاء التأكد من أتصالك بالأنترنت");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                new ShowError(CustomerService.this, "برجاء التأكد من أتصالك بالأنترنت");
            }
        });
        // 30 second timeout and no retries, so one failure shows the error once.
        request.setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(30), 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
        );
        queue.add(request);

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the queue created in onCreate, since each instance builds its own.
        queue.stop();
    }
    @Override
    protected void attachBaseContext(Context newBase)
    {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
