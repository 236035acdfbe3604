/*
 * Lets a logged-in user change their password. A button click reads four text fields and checks
 * them: none may be empty, the new password must match its confirmation, and the new password must
 * contain at least one letter. It then POSTs the values to a URL built from All_URLs with the
 * stored token appended. The reply's status, msg and _token fields decide what happens next: the
 * token is written back to the "logindata" preferences, the message is toasted, the fields are
 * cleared, and status 1 returns to Services. The options menu opens other screens, signs out, or
 * fetches the balance on the same request queue. The prefs, editor and queue fields are shared by
 * both flows.
 */
package com.sellevel.one;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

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

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class Change_Pass extends AppCompatActivity {
    EditText old_pass , new_pass , new_pass_sure, national_id;
    String old_string , new_string , new_sure_string , net_id_string;
    Button change;
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    ImageView check;
    RequestQueue queue;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must run before setContentView, or Android throws, so the window
        // setup comes first.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The default font config is set before the layout is inflated, so the context wrapped in
        // attachBaseContext applies it to the views created below.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder().setDefaultFontPath("fonts/Luma-Regular.ttf").setFontAttrId(R.attr.fontPath).build());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_pass_activity);
        // One queue serves both the password request and the balance request, and onDestroy stops
        // it.
        queue = Volley.newRequestQueue(this);
        old_pass = (EditText)findViewById(R.id.old_pass);
        new_pass = (EditText)findViewById(R.id.new_pass);
        new_pass_sure = (EditText)findViewById(R.id.new_pass_sure);
        national_id = (EditText)findViewById(R.id.national_id);
        check=(ImageView)findViewById(R.id.check);


        change = (Button)findViewById(R.id.change);
        // "logindata" holds the session token, which is read for each request and replaced from
        // each reply.
        prefs= getSharedPreferences("logindata", MODE_PRIVATE);
        change.setEnabled(true);
        change.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is disabled at the start of each click so a second tap cannot queue a
                // duplicate request. Every outcome below re-enables it: a validation error, a new
                // password with no letter, a parsed reply, a parse failure or a network error.
                change.setEnabled(false);

                // If no token is stored, getString returns null and the concatenation on the
                // url_all line appends the text "null".
                String token = prefs.getString("token", null);
                // Values are trimmed, so whitespace-only input counts as empty. They are kept in
                // fields because getParams reads them later, when Volley builds the request body.
                old_string = old_pass.getText().toString().trim();
                new_string = new_pass.getText().toString().trim();
                new_sure_string = new_pass_sure.getText().toString().trim();
                net_id_string = national_id.getText().toString().trim();

                String url = new All_URLs().getChange_pass();
                final String url_all = url + token;

                // The new and confirmation values are compared after trimming. For example, "abc1"
                // and "abc1 " both become "abc1" and pass.
                if (new_string.equals(new_sure_string) && (!new_sure_string.equals("")) && (!old_string.equals("")) && (!new_string.equals("")) && (!net_id_string.equals(""))) {
                     // isValid returns a letter count. "123456" gives 0 and is rejected, while
                     // "12a" gives 1 and is sent.
                     if(isValid(new_string) >= 1){
                        StringRequest pass_req = new StringRequest(Request.Method.POST, url_all, new Response.Listener<String>() {
                            @Override
                            public void onResponse(String reply) {
                                try {
                                    JSONObject response = new JSONObject(reply);
                                    // getInt and getString throw JSONException when a key is
                                    // absent. A reply without _token therefore goes to the catch
                                    // block and saves nothing, even when status is 1.
                                    int status = response.getInt("status");
                                    String msg = response.getString("msg");
                                    String received_token = response.getString("_token");
                                    // The returned token is stored whatever the status, so a
                                    // refused change still replaces the saved token.
                                    editor = prefs.edit();
                                    editor.putString("token",received_token);
                                    editor.apply();
                                    Toast.makeText(Change_Pass.this, msg, Toast.LENGTH_LONG).show();
                                    // Fields are cleared on every parsed reply, success or not, so
                                    // a refused attempt must be retyped in full.
                                    clearAll();
                                    change.setEnabled(true);
                                    if (status == 1) {
                                        Intent return_back = new Intent(Change_Pass.this, Services.class);
                                        // CLEAR_TOP removes any activities above an existing
                                        // Services instance, so the user lands back on it.
                                        return_back.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(return_back);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    change.setEnabled(true);
                                    new ShowError(Change_Pass.this,"حدث خطأ أثناء التحميل");
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                change.setEnabled(true);
                                new ShowError(Change_Pass.this,"حدث خطأ أثناء التحميل");
                            }
                        }) {
                            @Override
                            protected Map<String, String> getParams() {
                                Map<String, String> params = new HashMap<>();
                                params.put("old_pass", old_string);
                                params.put("national_id", net_id_string);
                                params.put("password", new_string);
                                params.put("password_confirmation", new_sure_string);
                                return params;
                            }
                        };
                        // A 30-second timeout with 0 retries means the POST is never resent
                        // automatically.
                        pass_req.setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(30), 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                        queue.add(pass_req);
                    }else{
                        change.setEnabled(true);
                        new_pass.setError("كلمة المرور يجب ان تحتوي علي حرف علي الاقل");
                        new_pass.requestFocus();
                    }
                } else {
                    // The checks run in order and only the first problem is flagged. A mismatch is
                    // reported only once all four fields are filled.
                    change.setEnabled(true);
                    if (old_string.equals("")) {
                        old_pass.setError("يجب إدخال كلمة المرور القديمة");
                        old_pass.requestFocus();
                    }else if (new_string.equals("")) {
                        new_pass.setError("يجب إدخال كلمة المرور الجديدة");
                        new_pass.requestFocus();
                    }else if (new_sure_string.equals("")) {
                        new_pass_sure.setError("يجب تأكيد كلمة المرور");
                        new_pass_sure.requestFocus();
                    } else if (net_id_string.equals("")) {
                        national_id.setError("يجب إدخال الرقم القومي لصاحب هذا المنفذ");
                        national_id.requestFocus();
                    } else if (!new_string.equals(new_sure_string)) {
                        new_pass_sure.setError("كلمة المرور غير متطابقة");
                        new_pass_sure.requestFocus();
                    }


                }
            }
        });
        checkpass();
    }

    /**
     * Installs a listener that compares the new password with its confirmation whenever the
     * confirmation field loses focus. If both are empty they compare equal and the correct icon is
     * shown.
     */
    public void checkpass() {
        new_pass_sure = (EditText) findViewById(R.id.new_pass_sure);
        new_pass_sure.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Nothing happens on gaining focus, so the icon reflects the last time the user
                // left the field.
                if (!hasFocus) {
                    new_string = new_pass.getText().toString().trim();
                    new_sure_string = new_pass_sure.getText().toString().trim();

                    if(new_string.equals(new_sure_string)) {
                        check.setVisibility(View.VISIBLE);
                        check.setImageResource(R.drawable.correct);
                    }else {
                        check.setVisibility(View.VISIBLE);
                        check.setImageResource(R.drawable.wrong);
                    }
                }
            }
        });
    }

/**
 * Hides the match icon and empties all four inputs after a reply is parsed.
 */
public void clearAll(){
    check.setVisibility(View.INVISIBLE);
    old_pass.setText("");
    new_pass.setText("");
    new_pass_sure.setText("");
    national_id.setText("");
}

    /**
     * Counts the characters for which Character.isLetter is true, which includes non-Latin
     * letters. For example, "pass12" gives 4.
     */
    public int isValid(String password) {
        int countLetter = 0;
        for(int i = 0; i < password.length(); i++) {
            if (Character.isLetter(password.charAt(i)))
                countLetter++;
        }
        return countLetter;
    }
    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets the font set up in onCreate apply to this activity's
        // views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the dispatcher threads that Volley.newRequestQueue started for this activity.
        queue.stop();
    }
    //--------------------------------------- which is all about menu --------------------------------------

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Returning true makes the inflated menu visible.
        getMenuInflater().inflate(R.menu.extra_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_settings:
                Intent setting = new Intent(this, Settings.class);
                setting.setAction("Settings");
                startActivity(setting);
                return true;
            case R.id.action_reports:
                Intent reportes = new Intent(this, reports_2.class);
                // Only the reports entry adds NEW_TASK and CLEAR_TOP. The other entries start
                // their screen normally.
                reportes.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                reportes.setAction("Reports");
                startActivity(reportes);
                return true;
            case R.id.action_evlevo:
                Intent evlevo = new Intent(this, Evlevo.class);
                evlevo.setAction("Evlevo");
                startActivity(evlevo);
                return true;
            case R.id.action_help:
                Intent help = new Intent(this, CustomerService.class);
                startActivity(help);
                return true;
            case R.id.action_charge:
                Intent charge = new Intent(this, ChargeTo.class);
                startActivity(charge);
                return true;
            case R.id.showbalance:
                // The item stays disabled until the balance reply, a parse failure or a network
                // error re-enables it, which blocks repeated requests.
                item.setEnabled(false);
                // Prefs are reread and a new editor is taken here, and the response listener below
                // uses that editor.
                prefs= getSharedPreferences("logindata", MODE_PRIVATE);
                editor = prefs.edit();
                String _token = prefs.getString("token", null);
                String url = new All_URLs().getBalance();
                StringRequest balncerequst = new StringRequest(Request.Method.GET, url+_token, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject object = new JSONObject(response);
                            int status = object.getInt("status");
                            String token = object.getString("_token");

                            item.setEnabled(true);
                            if (status == 1) {

                                // An empty or literal "NULL" token is skipped, so the stored token
                                // is kept in that case.
                                if (token.equals("") || token.equals("NULL")) {
                                } else {
                                    editor.remove("token");
                                    editor.putString("token", token);
                                    editor.commit();
                                    editor.apply();
                                }
                                // A non-numeric balance throws NumberFormatException, which the
                                // catch for Exception below handles like a JSON error.
                                float balance = Float.parseFloat(object.getString("balance"));
                                Snackbar snackbar = Snackbar.make(getWindow().getDecorView(), "رصيدك الحالي : " + balance, Snackbar.LENGTH_LONG).setAction("Action", null);
                                snackbar.show();

                            }else if(status==0){
                                // Status 0 shows an error and then signs the user out. Any other
                                // status other than 1 changes nothing beyond re-enabling the item.
                                new ShowError(Change_Pass.this,"تم إيقاف الخدمات , اتصال الانترنت غير مستقر");
                                signout signout=new signout(Change_Pass.this);
                                signout.SignOut();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            item.setEnabled(true);
                            new ShowError(Change_Pass.this,"حدث خطأ أثناء التحميل");
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        item.setEnabled(true);
                        new ShowError(Change_Pass.this,"حدث خطأ أثناء التحميل");
                    }
                });
                // Same policy as the password request: a 30-second timeout and no automatic
                // resend.
                balncerequst.setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(30), 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                queue.add(balncerequst);

                return true;
            case R.id.action_signout: // sign out
                signout signout1 = new signout(this);
                signout1.SignOut();
                return true;
            default:
                // Unhandled ids go to the superclass, which returns false for items it does not
                // know.
                return super.onOptionsItemSelected(item);
        }
    }


}
