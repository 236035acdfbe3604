/*
 * Screen where a logged-in user types an inquiry title and body, sends it to a server, lists
 * earlier inquiries, and opens other screens or checks the balance from an options menu. Every
 * network call is a Volley GET on one shared queue. Each call appends the token saved under
 * "token" in the "logindata" preferences, and stores the "_token" from a successful reply back
 * there, so the next call carries the newer value. Each button, and the balance menu item, is
 * disabled while its request runs and re-enabled in both the success and the error paths. A
 * progress bar is shown for the length of each inquiry request.
 */
package com.sellevel.one;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import evlevo.show_all;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class Evlevo extends AppCompatActivity {
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    /**
     * Hold the text of the two fields. They are re-read on every send click, so the values taken
     * in onCreate only last until the first click.
     */
    String Title;
    String Body;
    /**
     * URL prefixes, built once per activity instance. The token, plus the query parameters when
     * sending, is appended to them.
     */
    String all_evlevo_url = new All_URLs().getAll_issues();
    String new_qustion_url = new All_URLs().getNew_issu();
    EditText qustion_title ;
    EditText qustion_body;
    Button new_requst;
    Button all_requsts;
    ProgressBar loading;
    /**
     * Created in onCreate and stopped in onDestroy. Every request in this class goes through it.
     */
    RequestQueue queue;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        //start fullscreen
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // A window feature must be requested before setContentView adds content, or the framework
        // throws. That is why this block comes before the layout is set.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Sets the default font that the Calligraphy wrapper from attachBaseContext applies to
        // inflated text views.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/Luma-Regular.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build()
        );

        super.onCreate(savedInstanceState);
        setContentView(R.layout.evlevo_activity);
        queue = Volley.newRequestQueue(this);
        RelativeLayout evlevoactivity = (RelativeLayout)findViewById(R.id.evlevo_layout);
        // Tapping an empty area of the layout hides the soft keyboard of whichever view has focus.
        // Returning true consumes the touch.
        evlevoactivity.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                View view = getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                return true;
            }});
        loading = (ProgressBar)findViewById(R.id.loading_issues);
        prefs = getSharedPreferences("logindata",MODE_PRIVATE);
        qustion_title = (EditText)findViewById(R.id.qustion_title);
        Title = qustion_title.getText().toString();
        qustion_body = (EditText)findViewById(R.id.qustion_body);
        Body = qustion_body.getText().toString();
        new_requst = (Button)findViewById(R.id.send_new);
        //send Qustion
        new_requst.setEnabled(true);
        new_requst.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling first stops a second tap from sending the same inquiry twice. The
                // empty-title branch re-enables the button at once. Otherwise new_Qustion's
                // response or error listener re-enables it.
                new_requst.setEnabled(false);
                Title = qustion_title.getText().toString();
                Body = qustion_body.getText().toString();
                // Only the title is required. An empty body is still sent, as an empty issue_body
                // parameter.
                if(!Title.equals("")) {
                    new_Qustion();
                }
                else
                {
                    qustion_title.setError("لا يجب ترك عنوان الاستفسار فارغ");
                    new_requst.setEnabled(true);
                }

            }
        });
        all_requsts = (Button)findViewById(R.id.show_all);
        all_requsts.setEnabled(true);
        all_requsts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // Re-enabled only by requst_Qustion's response or error listener.
               all_requsts.setEnabled(false);
                requst_Qustion();
            }
        });

    }
    /**
     * Builds the send URL, queues it as a GET, and shows the server's msg as a toast. URLEncoder
     * uses form encoding, so a title of "a b&c" goes out as "a+b%26c" and cannot split the query
     * string.
     */
    private void new_Qustion()
    {
        loading.setVisibility(View.VISIBLE);
        // Null if no login token is stored.
        String token = prefs.getString("token",null);
        String final_new_url = null;
        try {
            final_new_url = new_qustion_url + token + "&issue_title=" + URLEncoder.encode(Title,"UTF-8") + "&issue_body=" + URLEncoder.encode(Body,"UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        JsonObjectRequest send = new JsonObjectRequest(Request.Method.GET, final_new_url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                new_requst.setEnabled(true);
                try
                {
                    // status, msg and _token are all read before status is checked. If any is
                    // missing, the code jumps to the catch block, and the fields stay filled.
                    int status = response.getInt("status");
                        String msg =  response.getString("msg");
                        Toast.makeText(Evlevo.this,msg,Toast.LENGTH_LONG).show();
                        // Saved whatever the status value is, so a failed send still rotates the
                        // token.
                        String received_token = response.getString("_token");
                            editor = prefs.edit();
                            editor.putString("token",received_token);
                            editor.apply();
                    // The typed question is cleared only once the server reports it sent.
                    if (status == 1) {
                        qustion_title.setText("");
                        qustion_body.setText("");
                    }
                    loading.setVisibility(View.INVISIBLE);
                } catch (JSONException e) {
                    e.printStackTrace();
                    loading.setVisibility(View.INVISIBLE);
                    Toast.makeText(Evlevo.this,"خطأ في الأتصال تأكد من اتصالك",Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                new_requst.setEnabled(true);
                loading.setVisibility(View.INVISIBLE);
                Toast.makeText(Evlevo.this,"خطأ في الأتصال تأكد من اتصالك",Toast.LENGTH_LONG).show();
            }
        });
        // 30-second timeout and zero retries. A timed-out send is reported as an error instead of
        // being re-sent automatically. With no retries, the backoff multiplier has no effect.
        send.setRetryPolicy(new DefaultRetryPolicy(
                (int) TimeUnit.SECONDS.toMillis(30),
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(send);

    }
    /**
     * Fetches the inquiry list. It opens show_all with the issues object only when issues.total is
     * nonzero; a total of zero only shows a toast.
     */
    private void requst_Qustion()
    {
        loading.setVisibility(View.VISIBLE);
        String token_all = prefs.getString("token",null);
        JsonObjectRequest evlevo_requst = new JsonObjectRequest(Request.Method.GET, all_evlevo_url +token_all, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // The value is unused. The call still throws JSONException when status is
                    // missing or not a number, which sends the reply to the catch block before any
                    // token is stored.
                    response.getInt("status");
                    JSONObject issues = response.getJSONObject("issues");
                    int total = issues.getInt("total");
                    String received_token = response.getString("_token");
                            editor = prefs.edit();
                            editor.putString("token",received_token);
                            editor.apply();
                    // Re-enabled before branching, so both outcomes leave the button usable.
                    all_requsts.setEnabled(true);
                    if(total!=0)
                    {
                        Intent show_all = new Intent(Evlevo.this,show_all.class);
                        show_all.setAction("SHOW_ALL");
                        // The issues object travels as a JSON string under the key "JSONobject",
                        // so the receiving screen must parse it back.
                        show_all.putExtra("JSONobject",issues.toString());
                        System.out.println(issues.toString());
                        startActivity(show_all);
                        loading.setVisibility(View.INVISIBLE);
                    }
                    else
                    {
                        Toast.makeText(Evlevo.this,"لا يوجد أستفسارات حالية",Toast.LENGTH_LONG).show();
                        loading.setVisibility(View.INVISIBLE);
                    }
                }
                catch (JSONException e) {
                    e.printStackTrace();
                    all_requsts.setEnabled(true);
                    loading.setVisibility(View.INVISIBLE);
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // This error path shows no message. It only restores the button and hides the
                // progress bar.
                all_requsts.setEnabled(true);
                loading.setVisibility(View.INVISIBLE);

            }
        });

        // Same policy as the send request: 30 seconds, no automatic retry.
        evlevo_requst.setRetryPolicy(new DefaultRetryPolicy(
                (int) TimeUnit.SECONDS.toMillis(30),
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(evlevo_requst);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the queue's dispatchers, so requests still waiting in it are no longer processed
        // after the screen is gone.
        queue.stop();
    }
    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context here is what lets the font configured in onCreate apply to
        // this activity's views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.extra_menu,menu);
        // Returning true makes the inflated menu display.
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_settings:
                Intent setting = new Intent(this,Settings.class);
                setting.setAction("Settings");
                startActivity(setting);
                return true;
            case R.id.action_reports:
                Intent reportes = new Intent(this,reports_2.class);
                // With CLEAR_TOP, if a reports_2 instance is already in the task, the activities
                // above it are finished and that instance is brought forward instead of a new copy
                // being stacked.
                reportes.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                reportes.setAction("Reports");
                startActivity(reportes);
                return true;
            case R.id.action_charge:
                Intent charge = new Intent(this,ChargeTo.class);
                startActivity(charge);
                return true;
            case R.id.action_help:
                Intent help = new Intent(this,CustomerService.class);
                startActivity(help);
                return true;
            case R.id.action_evlevo:
                // The inquiries screen is the current one, so this entry only shows a toast.
                Toast.makeText(this,"أنت موجود حاليا في الأستفسارات",Toast.LENGTH_LONG).show();
                return true;
            case R.id.showbalance:
                // Disabled until the balance reply or error arrives, so only one balance request
                // runs at a time.
                item.setEnabled(false);
                final SharedPreferences passedlogin = getSharedPreferences("logindata",MODE_PRIVATE);
                editor = passedlogin.edit();
                final String _token = passedlogin.getString("token",null);
                String url = new All_URLs().getBalance();
                // The reply is taken as a plain string and parsed here. A malformed body therefore
                // lands in the Exception handler below, not in the Volley error listener.
                StringRequest balncerequst = new StringRequest(Request.Method.GET, url + _token , new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject object;
                            object = new JSONObject(response);
                            int status = object.getInt("status");
                            String token = object.getString("_token");
                            item.setEnabled(true);
                            if (status == 1) {
                                // Unlike the inquiry requests, this path keeps the old token when
                                // the reply's token is empty or the literal text "NULL".
                                if (!token.equals("") && !token.equals("NULL")) {
                                    editor.remove("token");
                                    editor.putString("token", token);
                                    editor.apply();
                                }
                                // The balance arrives as a string. A non-numeric value throws
                                // NumberFormatException, which the handler below turns into the
                                // connection message.
                                float balance = Float.parseFloat(object.getString("balance"));
                                Snackbar.make(getWindow().getDecorView(),"رصيدك الحالي : " + balance, Snackbar.LENGTH_LONG)
                                        .setAction("Action", null).show();
                            } else if (status == 0) {
                                signout signout = new signout(Evlevo.this);
                                signout.SignOut();
                                new ShowError(Evlevo.this, "تم إيقاف الخدمات , اتصال الانترنت غير مستقر");
                            }
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                            item.setEnabled(true);
                            new ShowError(Evlevo.this,"برجاء التأكد من أتصالك بالأنترنت");
                        }

                    }
                }, new Response.ErrorListener(){

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        item.setEnabled(true);
                        new ShowError(Evlevo.this,"برجاء التأكد من أتصالك بالأنترنت");
                    }
                });
                // 30-second timeout with no retry, as with the inquiry requests.
                balncerequst.setRetryPolicy(new DefaultRetryPolicy(
                        (int) TimeUnit.SECONDS.toMillis(30),
                        0,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                queue.add(balncerequst);
                return true;
            case R.id.action_signout:
                // Signs out directly, with no server call from this class.
                signout signout = new signout(this);
                signout.SignOut();
                return true;
            default:
                // Ids not handled above go to the superclass, which returns false for items it
                // does not know.
                return super.onOptionsItemSelected(item);
        }

    }
}
