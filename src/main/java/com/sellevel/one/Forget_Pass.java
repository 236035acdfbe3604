/*
 * Collects three trimmed fields and refuses to send until all are filled. It then issues one GET
 * to the address from All_URLs.getForget_pass(), with the fields as query values. The send button
 * is the only guard against duplicate requests: it is disabled on click and re-enabled on every
 * outcome (failed validation, a reply, or a request error). A reply must be JSON with a msg
 * string, which is shown as a toast; anything else falls to the same error dialog as a network
 * failure. The activity owns its own Volley queue for its whole lifetime.
 */
package com.sellevel.one;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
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

public class Forget_Pass extends Activity {

    EditText pos, phoneNUM, nationalID;
    /**
     * These are refilled on every click, and forget_url is rebuilt each time, so nothing carries
     * over between attempts.
     */
    String e_pos, e_phoneNUM, e_nationalID, forget_url;
    Button requst;
    RequestQueue queue;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The default font is configured before super.onCreate and setContentView so it is in
        // place when the layout is inflated; attachBaseContext installs the wrapper that applies
        // it.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/Luma-Regular.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build()
        );

        super.onCreate(savedInstanceState);
        setContentView(R.layout.forget_pass);
        // Each activity instance gets its own queue, created here and stopped in onDestroy.
        queue = Volley.newRequestQueue(this);

        pos = (EditText) findViewById(R.id.forgetcode);
        phoneNUM = (EditText) findViewById(R.id.forgetphone);
        nationalID = (EditText) findViewById(R.id.socialnum);
        //getting the main layout of this activity
        RelativeLayout forgetactivity = (RelativeLayout) findViewById(R.id.forget_layout);
        //code that hide the keyboard when any touch occurs on any location on the screen
        forgetactivity.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // getCurrentFocus is null when no view holds focus, and then there is no keyboard
                // window to close.
                View newFocus = getCurrentFocus();
                if (newFocus != null) {
                    Context ctx = Forget_Pass.this;
                    InputMethodManager mgr =
                            (InputMethodManager) ctx.getSystemService(INPUT_METHOD_SERVICE);
                    mgr.hideSoftInputFromWindow(
                            newFocus.getWindowToken(),0);
                }
                // Returning true consumes every touch on the background layout, not only those
                // that closed the keyboard.
                return true;
            }
        });

        requst = (Button) findViewById(R.id.send);
        requst.setEnabled(true);
        requst.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling first means a second tap cannot queue another request while this one
                // is in flight.
                requst.setEnabled(false);
                e_pos = pos.getText().toString().trim();
                e_phoneNUM = phoneNUM.getText().toString().trim();
                e_nationalID = nationalID.getText().toString().trim();

                // The values are appended URL-encoded after the base string
                // from getForget_pass(). The URL is built even when a field is empty, but it is
                // only sent when all three are filled.
                forget_url = new All_URLs().getForget_pass()+Uri.encode(e_pos)+"&national_id="+Uri.encode(e_nationalID)+"&mobile="+Uri.encode(e_phoneNUM);

                // Because of the else-if chain, only the first empty field in the order code,
                // phone, national ID gets an error marker; with code and phone both empty, only
                // the code field is flagged.
                if (e_pos.equals("") || e_phoneNUM.equals("") || e_nationalID.equals("")){
                    requst.setEnabled(true);
                    if (e_pos.equals("")){
                        pos.setError("يجب إدخال كود منفذ البيع");
                    }else if ( e_phoneNUM.equals("")){
                        phoneNUM.setError("يجب إدخال رقم الهاتف");
                    }else if (e_nationalID.equals("")){
                        nationalID.setError("يجب إدخال الرقم القومي");
                    }

                }else{

                    StringRequest forgetpass = new StringRequest(Request.Method.GET, forget_url, new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                // Re-enabled before parsing, so the button comes back even when
                                // the reply is not valid JSON.
                                requst.setEnabled(true);

                                JSONObject jsonObject = new JSONObject(response);

                                // getString throws JSONException when msg is absent, which sends
                                // control to the catch below.
                                String msg = jsonObject.getString("msg");

                                Toast.makeText(Forget_Pass.this, msg, Toast.LENGTH_LONG).show();

                            } catch (JSONException e) {
                                e.printStackTrace();
                                new ShowError(Forget_Pass.this,"برجاء التأكد من أتصالك بالأنترنت");
                            }

                        }
                    }, new Response.ErrorListener() {
                        public void onErrorResponse(VolleyError error) {
                            requst.setEnabled(true);
                            new ShowError(Forget_Pass.this,"برجاء التأكد من أتصالك بالأنترنت");
                        }
                    });

                    // The timeout is 30 s and there are zero retries, so the request goes out
                    // exactly once. The backoff multiplier has no effect without retries.
                    forgetpass.setRetryPolicy(new DefaultRetryPolicy(
                            (int) TimeUnit.SECONDS.toMillis(30),
                            0,
                            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

                    queue.add(forgetpass);

                }


            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context is what lets the font set up in onCreate apply to this
        // activity's views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping this activity's own queue keeps its dispatcher threads from running on after
        // the activity is gone.
        queue.stop();
    }
}
