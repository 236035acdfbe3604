/*
 * Shows a reports screen where the user picks a start and an end date, then taps one of two list
 * entries to fetch either an operations report or a profit summary from the server with Volley and
 * open a screen that displays it. When an entry is tapped, both dates are read back from two
 * preference stores, and the session username and token from the "logindata" store; missing date
 * values default to 0. Each successful response carries a fresh token, which is written back to
 * "logindata" and read by the next request. An options menu offers a balance lookup through the
 * same queue, plus navigation to other screens and sign-out.
 */
package com.sellevel.one;

import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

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

public class reports_2 extends AppCompatActivity {

    /**
     * Buttons that open the start and end date dialogs; their click listeners are attached in
     * showStartDate and showEndDate.
     */
    Button start,end;
    /**
     * Stores holding the chosen range as integers under S_Year/S_Month/S_Day and
     * E_Year/E_Month/E_Day; this class only reads them.
     */
    SharedPreferences starte_date_prefs,end_date_prefs;
    /**
     * Spinner made visible when a report or profit request starts and hidden again when a callback
     * handles the outcome.
     */
    ProgressBar loadingJson;
    SharedPreferences logindata;
    /**
     * Editor shared by every callback; each response handler reassigns it from its own preferences
     * before writing the refreshed token.
     */
    SharedPreferences.Editor editor;
    /**
     * Single Volley queue for every request in this activity, created in onCreate and stopped in
     * onDestroy.
     */
    RequestQueue queue;

    /**
     * Copies of the selected date parts, refreshed each time the operations report is requested;
     * nothing else in this class reads them.
     */
    int syear=0, smonth=0, sday=0, eday=0, emonth=0, eyear=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Window flags and the no-title feature are set before super.onCreate and setContentView,
        // because requestFeature fails once content has been added.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Installs the default font globally, so it is applied to the views inflated from the
        // layout below.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/Luma-Regular.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build()
        );
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reports);
        queue = Volley.newRequestQueue(this);
        start = (Button) findViewById(R.id.start_date);
        end = (Button) findViewById(R.id.end_date);
        starte_date_prefs = getSharedPreferences("Start Date Prefs", MODE_PRIVATE);
        end_date_prefs = getSharedPreferences("End Date Prefs", MODE_PRIVATE);
        logindata = getSharedPreferences("logindata", MODE_PRIVATE);
        loadingJson = (ProgressBar)findViewById(R.id.loadingJson);
        // These calls only attach click listeners; the date dialogs open later, when a button is
        // tapped.
        showStartDate();
        showEndDate();

        ListView reports_types = (ListView)findViewById(R.id.reports_chooser);
        // Entry order matters: in the listener below, position 0 sends the operations report
        // request and position 1 the profit request.
        String[] types = new String[]{"تقرير عمليات","تقرير أرباح"};
        ArrayAdapter reports_adapter = new ArrayAdapter<>(this, R.layout.custom_spinner, types);
        reports_types.setAdapter(reports_adapter);
        reports_types.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        loadingJson.setVisibility(View.VISIBLE);
                        String url = new All_URLs().getReport();
                        // Dates are built without zero padding. For example, year 2024, month 3
                        // and day 5 give "2024-3-5", which the yyyy-MM-dd parser below still reads
                        // as 5 March 2024.
                        String startform = starte_date_prefs.getInt("S_Year", 0) + "-" + starte_date_prefs.getInt("S_Month", 0) + "-" + starte_date_prefs.getInt("S_Day", 0);
                        String endform = end_date_prefs.getInt("E_Year", 0) + "-" + end_date_prefs.getInt("E_Month", 0) + "-" + end_date_prefs.getInt("E_Day", 0);
                        // getString returns null when a key is absent, and string concatenation
                        // then puts the text "null" into the URL.
                        final String posid = logindata.getString("username", null);
                        final String passedtoken = logindata.getString("token", null);
                        // start_date is appended straight after the report base URL, with no
                        // separator added here.
                        final String final_url = url + "start_date=" + startform + "&end_date=" + endform + "&posid=" + posid + "&_token=" + passedtoken;
                        syear = starte_date_prefs.getInt("S_Year", 0);
                        smonth = starte_date_prefs.getInt("S_Month", 0);
                        sday = starte_date_prefs.getInt("S_Day", 0);
                        eyear = end_date_prefs.getInt("E_Year", 0);
                        emonth = end_date_prefs.getInt("E_Month", 0);
                        eday = end_date_prefs.getInt("E_Day", 0);
                        SimpleDateFormat dfDate = new SimpleDateFormat("yyyy-MM-dd");
                        try {
                            // The request is sent only when the start is strictly before the end.
                            // Equal dates, such as 2024-3-5 to 2024-3-5, take the else branch and
                            // show an error.
                            if (dfDate.parse(startform).before(dfDate.parse(endform))) {
                                JsonObjectRequest reportes_data = new JsonObjectRequest(Request.Method.GET, final_url, new Response.Listener<JSONObject>() {
                                    @Override
                                    public void onResponse(JSONObject response) {
                                        try {
                                            editor = logindata.edit();
                                            // Status 1 means success. The new token is stored only
                                            // after _token, the requests object and its total have
                                            // all parsed, so a missing field leaves the old token
                                            // in place.
                                            if (response.getInt("status") == 1) {
                                                String token = response.getString("_token");
                                                JSONObject reports = response.getJSONObject("requests");
                                                int total = reports.getInt("total");
                                                editor.putString("token", token);
                                                editor.apply();
                                                // A total of 0 shows a message instead of opening
                                                // the viewer. Otherwise the whole requests object is
                                                // passed on as a JSON string, along with the token.
                                                if (total != 0) {
                                                    Intent op = new Intent(reports_2.this, show_reports.class);
                                                    op.putExtra("JsonResponse", reports.toString());
                                                    op.putExtra("token", token);
                                                    startActivity(op);
                                                    loadingJson.setVisibility(View.GONE);
                                                } else {
                                                    new ShowError(reports_2.this, "لايوجد تقارير لهذا التاريخ");
                                                    loadingJson.setVisibility(View.GONE);
                                                }
                                            } else {
                                                // Any status other than 1 is handled as a failed
                                                // session: an error is shown and the user is signed
                                                // out.
                                                new ShowError(reports_2.this, "تم إيقاف الخدمات , اتصال الانترنت غير مستقر");
                                                signout s = new signout(reports_2.this);
                                                s.SignOut();
                                            }
                                        } catch (JSONException e) {
                                            // A missing or mistyped field lands here and is
                                            // reported with the same connection message as a
                                            // network error.
                                            e.printStackTrace();
                                            new ShowError(reports_2.this, "برجاء التأكد من أتصالك بالانترنت");
                                            loadingJson.setVisibility(View.GONE);
                                        }
                                    }
                                }, new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        new ShowError(reports_2.this, "برجاء التأكد من أتصالك بالانترنت");
                                        loadingJson.setVisibility(View.GONE);
                                    }
                                });
                                // A 30-second timeout with 0 retries means a slow server produces
                                // one error callback rather than a repeated GET.
                                reportes_data.setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(30), 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                                queue.add(reportes_data);
                            } else {
                                new ShowError(reports_2.this, "يجب إختيار تاريخ صحيح");
                                loadingJson.setVisibility(View.GONE);
                            }
                        } catch (ParseException pe) {
                            pe.printStackTrace();
                        }
                        break;
                    case 1:

                        loadingJson.setVisibility(View.VISIBLE);
                        // The profit request reads the same date range, but it does not compare
                        // the two dates or send the username.
                        String profit_startform = starte_date_prefs.getInt("S_Year", 0) + "-" + starte_date_prefs.getInt("S_Month", 0) + "-" + starte_date_prefs.getInt("S_Day", 0);
                        String profit_endform = end_date_prefs.getInt("E_Year", 0) + "-" + end_date_prefs.getInt("E_Month", 0) + "-" + end_date_prefs.getInt("E_Day", 0);
                        final String profit_passedtoken = logindata.getString("token", null);
                        // The start date follows the profit base URL directly, with no parameter
                        // name added here, unlike end_date and _token.
                        String profit_url = new All_URLs().getProfit() + profit_startform + "&end_date=" + profit_endform + "&_token=" + profit_passedtoken;
                        JsonObjectRequest profit_net = new JsonObjectRequest(Request.Method.GET, profit_url, new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                try {
                                    editor = logindata.edit();
                                    if (response.getInt("status") == 1) {
                                        int count = response.getInt("count");
                                        // The money values arrive as strings and are parsed to
                                        // float. The token is stored only after status, count and
                                        // all three amounts have been read.
                                        float commission = Float.parseFloat(response.getString("commission"));
                                        float after_comission = Float.parseFloat(response.getString("after_commission"));
                                        float price = Float.parseFloat(response.getString("price"));
                                        editor.putString("token", response.getString("_token"));
                                        editor.apply();
                                        // A count of 0 or less shows a message instead. Otherwise
                                        // the four values travel as extras to show_profit.
                                        if (count > 0) {
                                            Intent show_profits = new Intent(reports_2.this, show_profit.class);
                                            show_profits.putExtra("count", count);
                                            show_profits.putExtra("commission", commission);
                                            show_profits.putExtra("after_comission", after_comission);
                                            show_profits.putExtra("price", price);
                                            startActivity(show_profits);
                                            loadingJson.setVisibility(View.INVISIBLE);
                                        } else {
                                            new ShowError(reports_2.this,"لا توجد عمليات في هذه الفترة");
                                            loadingJson.setVisibility(View.INVISIBLE);
                                        }
                                    } else {
                                        // A status other than 1 signs the user out without showing
                                        // a message first.
                                        signout s = new signout(reports_2.this);
                                        s.SignOut();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    // Here, and in the error listener below, the raw exception
                                    // text is shown in a toast instead of a fixed message.
                                    Toast.makeText(reports_2.this,e.toString(),Toast.LENGTH_LONG).show();
                                    loadingJson.setVisibility(View.INVISIBLE);
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Toast.makeText(reports_2.this,error.toString(),Toast.LENGTH_LONG).show();
                                loadingJson.setVisibility(View.INVISIBLE);
                            }
                        });
                        profit_net.setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(30), 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                        queue.add(profit_net);
                    // Case 1 reaches default without a break of its own; default only breaks, so
                    // nothing extra runs.
                    default:
                        break;
                }
            }
        });
    }
    //Date Picker
    public void showStartDate()
    {
        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new TimePickerFragment is shown through the platform fragment manager, tagged
                // with the start-date prompt.
                DialogFragment date_fragment = new TimePickerFragment();
                date_fragment.show(getFragmentManager(),"أدخل تاريخ البداية");
            }
        });
    }
    public void showEndDate()
    {
        end.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The end button shows TimePickerFragment_Limit instead, tagged with the end-date
                // prompt.
                DialogFragment date_freagment_end = new TimePickerFragment_Limit();
                date_freagment_end.show(getFragmentManager(),"أدخل تاريخ النهاية");
            }
        });
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the queue halts its dispatchers, so requests still queued are not sent after
        // the activity is destroyed.
        queue.stop();
    }
    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets the Calligraphy default font reach this activity's views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        // Returning true makes the extra_menu items appear.
        inflater.inflate(R.menu.extra_menu, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(final MenuItem item){
        switch (item.getItemId())
        {
            case R.id.showbalance:
                // The balance item is disabled while its request is pending. It is re-enabled on
                // every path: a parsed response, a parse failure or a network error, so only one
                // lookup runs at a time.
                item.setEnabled(false);
                SharedPreferences passedlogin = getSharedPreferences("logindata", MODE_PRIVATE);
                editor=passedlogin.edit();
                final String _token = passedlogin.getString("token",null);
                String url = new All_URLs().getBalance();
                // The token is appended directly to the balance base URL, with no parameter name
                // added here.
                StringRequest balncerequst = new StringRequest(Request.Method.GET,url+_token,new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try{
                            JSONObject object = new JSONObject(response);
                            final int status = object.getInt("status");
                            final String token = object.getString("_token");
                            item.setEnabled(true);
                            if(status==1)
                            {
                                // A returned token replaces the stored one only when it is neither
                                // empty nor the literal "NULL"; the balance is shown in either
                                // case.
                                if(!token.equals("")&&!token.equals("NULL"))
                                {
                                    editor.remove("token");
                                    editor.putString("token",token);
                                    editor.commit();
                                    editor.apply();
                                }
                                final float balance = Float.parseFloat(object.getString("balance"));
                                Snackbar.make(getWindow().getDecorView(), "رصيدك الحالي : "+balance, Snackbar.LENGTH_LONG)
                                        .setAction("Action", null).show();
                            }
                            else if (status==0)
                            {
                                // Status 0 signs the user out and then shows an error. A status
                                // other than 0 or 1 only re-enables the item, with no message.
                                signout s = new signout(reports_2.this);
                                s.SignOut();
                                new ShowError(reports_2.this,"تم إيقاف الخدمات , اتصال الانترنت غير مستقر");
                            }
                        } catch (Exception e) {
                            // This catches Exception rather than JSONException, so a balance that
                            // does not parse as a float also leads to this message.
                            e.printStackTrace();
                            item.setEnabled(true);
                            new ShowError(reports_2.this,"برجاء التأكد من أتصالك بالأنترنت");
                        }
                    }
                },new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        item.setEnabled(true);
                        new ShowError(reports_2.this,"برجاء التأكد من أتصالك بالأنترنت");
                    }
                });
                balncerequst.setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(30), 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                queue.add(balncerequst);
                return true;

            case R.id.action_reports:
                // The user is already on this screen, so only a toast is shown.
                Toast.makeText(this,"أنت موجود حاليا في التقارير",Toast.LENGTH_LONG).show();
                return true;
            case R.id.action_evlevo:
                // Evlevo and Settings are started with an explicit action string, while ChargeTo
                // and CustomerService are started without one.
                Intent evlevo = new Intent(this,Evlevo.class);
                evlevo.setAction("Evlevo");
                startActivity(evlevo);
                return true;
            case R.id.action_charge:
                Intent charge = new Intent(this,ChargeTo.class);
                startActivity(charge);
                return true;
            case R.id.action_signout:
                // Sign-out is handed to signout, the same call made by the failed-status branches
                // above.
                signout s = new signout(this);
                s.SignOut();
                return true;
            case R.id.action_settings:
                Intent setting = new Intent(this,Settings.class);
                setting.setAction("Settings");
                startActivity(setting);
                return true;
            case R.id.action_help:
                Intent help = new Intent(this,CustomerService.class);
                startActivity(help);
                return true;
            default:
                // Unhandled items go to the superclass handling.
                return super.onOptionsItemSelected(item);
        }
    }
}
