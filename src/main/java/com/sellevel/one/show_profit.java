/*
 * Shows profit totals passed in by the caller and lets the user fetch a detailed report or the
 * current balance from the server. onCreate fills four labels from the launching intent's extras.
 * The details button reads a date range from two preference files and the login name and token
 * from logindata, then sends a GET request. On success it stores the server's new token and opens
 * show_reports. The options menu fetches the balance with the same token replacement, or moves to
 * other screens. In a report reply, a status other than 1 signs the user out.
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
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import reports.show_reports;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class show_profit extends AppCompatActivity {

    /**
     * Spinner shown while a report request is in flight; each response branch, the error listener
     * and the invalid-range branch hide it again.
     */
    ProgressBar transfare;
    TextView count;
    TextView comission;
    TextView after_comission;
    TextView net_comission;

    Button details;

    SharedPreferences starte_date_prefs;
    SharedPreferences end_date_prefs;
    SharedPreferences logindata;
    /**
     * Shared by the report and balance flows; each assigns it from logindata before its reply
     * writes the new token.
     */
    SharedPreferences.Editor editor;
    /**
     * One Volley queue serves both report and balance requests; it is stopped in onDestroy.
     */
    RequestQueue queue;

    int syear;
    int smonth;
    int sday;

    int eyear;
    int emonth;
    int eday;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window flags and the no-title feature come before super.onCreate and setContentView,
        // since requestWindowFeature throws once content has been added.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Font defaults must be set before the layout is inflated, so the context wrapped in
        // attachBaseContext applies them to these views.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/Luma-Regular.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build());

        super.onCreate(savedInstanceState);

        setContentView(R.layout.show_profit_activity);
        queue = Volley.newRequestQueue(this);

        count = (TextView) findViewById(R.id.count);
        comission = (TextView) findViewById(R.id.reports_comission);
        after_comission = (TextView) findViewById(R.id.after_comission);
        net_comission = (TextView) findViewById(R.id.net_comission);
        details = (Button) findViewById(R.id.details);
        transfare = (ProgressBar) findViewById(R.id.transfare);

        // getExtras returns null when the launcher added no extras, and getInt would then throw;
        // keys that are absent read as 0.
        Bundle profit_data = getIntent().getExtras();

        int passed_count = profit_data.getInt("count");

        float passed_comission = profit_data.getFloat("commission");
        float passed_after_comission = profit_data.getFloat("after_comission");
        float passed_net_comission = profit_data.getFloat("price");

        count.setText("عدد العمليات : " + passed_count);
        comission.setText("الإجمالي : " + passed_net_comission);
        after_comission.setText("إجمالي الأرباح : " +  passed_comission);
        net_comission.setText("الإجمالي بعد الخصم : " + passed_after_comission);

        details.setEnabled(true);
        details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Shown before any validation, so the user sees activity at once.
                transfare.setVisibility(View.VISIBLE);

                starte_date_prefs = getSharedPreferences("Start Date Prefs", MODE_PRIVATE);
                end_date_prefs = getSharedPreferences("End Date Prefs", MODE_PRIVATE);
                logindata = getSharedPreferences("logindata", MODE_PRIVATE);

                String url = new All_URLs().getReport();

                final String S_year = String.valueOf(starte_date_prefs.getInt("S_Year", 0));
                final String S_month = String.valueOf(starte_date_prefs.getInt("S_Month", 0));
                final String S_day = String.valueOf(starte_date_prefs.getInt("S_Day", 0));

                // Parts are not zero-padded: 2023, 5 and 7 give "2023-5-7", which the yyyy-MM-dd
                // parser below still accepts because numeric fields read any number of digits.
                final String startform = S_year + "-" + S_month + "-" + S_day;

                final String E_year = String.valueOf(end_date_prefs.getInt("E_Year", 0));
                final String E_month = String.valueOf(end_date_prefs.getInt("E_Month", 0));
                final String E_day = String.valueOf(end_date_prefs.getInt("E_Day", 0));

                final String endform = E_year + "-" + E_month + "-" + E_day;

                // Either value is null if logindata lacks it; string concatenation then puts the
                // text "null" into the URL.
                final String posid = logindata.getString("username", null);
                final String passedtoken = logindata.getString("token", null);

                // The stored token goes out as the _token query parameter, and a status-1 reply
                // carries a replacement that is saved over it.
                String final_url = url + "start_date=" + startform + "&end_date=" + endform + "&posid=" + posid + "&_token=" + passedtoken;

                syear = starte_date_prefs.getInt("S_Year", 0);
                smonth = starte_date_prefs.getInt("S_Month", 0);
                sday = starte_date_prefs.getInt("S_Day", 0);

                eyear = end_date_prefs.getInt("E_Year", 0);
                emonth = end_date_prefs.getInt("E_Month", 0);
                eday = end_date_prefs.getInt("E_Day", 0);

                SimpleDateFormat dfDate  = new SimpleDateFormat("yyyy-MM-dd");
                try {
                    // before is strict: a range whose start equals its end, such as 2023-5-7 to
                    // 2023-5-7, falls to the else branch and shows an error instead of sending.
                    if((dfDate.parse(startform).before(dfDate.parse(endform)))){

                        JsonObjectRequest reportes_data = new JsonObjectRequest(Request.Method.GET, final_url,
                                new Response.Listener<JSONObject>() {
                                    @Override
                                    public void onResponse(JSONObject response) {
                                        try {
                                            // Taken from logindata, the same file the token was
                                            // read from, so the reply's token overwrites the old
                                            // one.
                                            editor = logindata.edit();

                                            int status = response.getInt("status");

                                            details.setEnabled(true);

                                            // Status 1 means the request was accepted; any other
                                            // value shows an error and then signs the user out,
                                            // clearing logindata and returning to Login.
                                            if(status == 1){

                                                String token = response.getString("_token");

                                                JSONObject reports1 = response.getJSONObject("requests");
                                                int total = reports1.getInt("total");

                                                editor.putString("token",token);
                                                editor.apply();

                                                // total is the count inside the requests object; 0
                                                // shows a no-reports message and stays on this
                                                // screen.
                                                if(total != 0){

                                                    Intent op = new Intent(show_profit.this,show_reports.class);
                                                    // The whole requests object is passed as a string
                                                    // for show_reports to parse, along with the fresh
                                                    // token.
                                                    op.putExtra("JsonResponse",reports1.toString());
                                                    op.putExtra("token",token);
                                                    startActivity(op);
                                                    transfare.setVisibility(View.INVISIBLE);

                                                }else{
                                                    new ShowError(show_profit.this,"لايوجد تقارير لهذا التاريخ");
                                                    transfare.setVisibility(View.INVISIBLE);

                                                }
                                            }else{
                                                new ShowError(show_profit.this,"تم إيقاف الخدمات , اتصال الانترنت غير مستقر");
                                                signout signout1 = new signout(show_profit.this);
                                                signout1.SignOut();
                                                transfare.setVisibility(View.INVISIBLE);
                                            }
                                        } catch (JSONException e) {
                                            // A missing status, _token, requests or total key
                                            // lands here before putString runs, so logindata keeps
                                            // the old token.
                                            e.printStackTrace();
                                            details.setEnabled(true);
                                            new ShowError(show_profit.this,"برجاء التأكد من أتصالك بالانترنت");
                                            transfare.setVisibility(View.INVISIBLE);
                                        }
                                    }
                                }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // Network failures and HTTP errors re-enable details and hide the
                                // spinner, leaving the stored token unchanged.
                                details.setEnabled(true);
                                new ShowError(show_profit.this,"برجاء التأكد من أتصالك بالانترنت");
                                transfare.setVisibility(View.INVISIBLE);
                            }
                        });

                        // 30000 ms timeout, 0 retries and the default backoff multiplier, so the request
                        // is sent once and the URL with this token is not resent.
                        reportes_data.setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(30), 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                        queue.add(reportes_data);

                    }else{
                        new ShowError(show_profit.this,"يجب إختيار تاريخ صحيح");
                        transfare.setVisibility(View.INVISIBLE);
                    }
                } catch (ParseException e) {
                    // A date string the parser rejects ends here, without a request being sent.
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the dispatchers of the queue created in onCreate, so it dispatches no further
        // requests once the screen is gone.
        queue.stop();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context is what lets the Calligraphy settings from onCreate apply
        // fonts to inflated views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Inflates the menu whose item ids are handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.extra_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        switch (item.getItemId()) {

            case R.id.showbalance:

                // Disabled until a reply or error arrives, so repeated taps cannot stack balance
                // requests; both listeners enable it again.
                item.setEnabled(false);

                SharedPreferences passedlogin = getSharedPreferences("logindata",MODE_PRIVATE);
                editor = passedlogin.edit();

                // The token is appended directly to the balance URL, so a missing token gives the
                // text "null" at its end.
                final String _token = passedlogin.getString("token",null);

                String url = new All_URLs().getBalance();

                StringRequest balncerequst = new StringRequest(Request.Method.GET,url+_token ,new Response.Listener<String>() {
                    @Override
                    public void onResponse(final String response) {
                        try {
                            // Re-enabled before any parsing, so a malformed reply that jumps to
                            // the catch still leaves the item usable.
                            item.setEnabled(true);

                            JSONObject object = new JSONObject(response);
                            int status = object.getInt("status");
                            String token = object.getString("_token");

                            if(status == 1){
                                // keep the stored token unless the server sent an empty one
                                if(!token.equals("") && !token.equals("NULL")){
                                    editor.remove("token");
                                    editor.putString("token",token);
                                    editor.commit();
                                    editor.apply();
                                }

                                // balance arrives as a string; a non-numeric value throws
                                // NumberFormatException, which the catch below absorbs with
                                // nothing shown.
                                float balance = Float.parseFloat(object.getString("balance"));

                                Snackbar.make(getWindow().getDecorView(),"رصيدك الحالي : "+balance,Snackbar.LENGTH_LONG)
                                        .setAction("Action", null).show();

                            }else if(status == 0){
                                // Only status 0 signs out; a status other than 0 or 1 is ignored
                                // without any message.
                                signout signout1 = new signout(show_profit.this);
                                signout1.SignOut();
                                new ShowError(show_profit.this,"تم إيقاف الخدمات , اتصال الانترنت غير مستقر");
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        item.setEnabled(true);
                        new ShowError(show_profit.this,"برجاء التأكد من أتصالك بالأنترنت");
                    }
                });

                balncerequst.setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(30), 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                queue.add(balncerequst);

                return true;

            case R.id.action_help:
                Intent help = new Intent(show_profit.this, CustomerService.class);
                startActivity(help);

                return true;

            case R.id.action_charge:
                Intent charge = new Intent(show_profit.this, ChargeTo.class);
                startActivity(charge);
                return true;

            case R.id.action_reports:
                Intent reportes = new Intent(show_profit.this, reports_2.class);
                // CLEAR_TOP finishes any activities stacked above an existing reports_2, so the
                // user returns to it rather than opening another.
                reportes.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                reportes.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                reportes.setAction("Reports");
                startActivity(reportes);
                return true;

            case R.id.action_settings:
                Intent setting = new Intent(show_profit.this, Settings.class);
                setting.setAction("Settings");
                startActivity(setting);
                return true;

            case R.id.action_evlevo:
                Intent evlevo = new Intent(show_profit.this, Evlevo.class);
                evlevo.setAction("Evlevo");
                startActivity(evlevo);
                return true;

            case R.id.action_signout:

                // Clears logindata and restarts at Login in a fresh task.
                signout signout = new signout(show_profit.this);
                signout.SignOut();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
