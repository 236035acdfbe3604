/*
 * Displays one page of report entries passed in as JSON, and lets the user page through them and
 * print one. onCreate parses the page object from the JsonResponse extra, sets Previous and Next
 * by where the page sits, and builds report_model rows for reports_adapter. listeners attaches a
 * click handler that fetches the neighbouring page with Volley. On status 1 it saves the returned
 * token and relaunches this same activity with the new page. Tapping a row asks for confirmation
 * and then starts the printing activity with the row's fields.
 */
package reports;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.sellevel.one.All_URLs;
import com.sellevel.one.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import printing.Initializing;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class show_reports extends Activity
{
    /**
     * Start and end dates come from separate preference files as year, month and day ints;
     * logindata supplies the username and the token sent with each request.
     */
    SharedPreferences starte_date_prefs, end_date_prefs;SharedPreferences.Editor editor;
    SharedPreferences logindata;
    /**
     * Filled from the page object in onCreate; current_page is read again at click time to compute
     * the page to request.
     */
    int total;
    int per_page;
    int current_page;
    int last_page;
    int from;
    int to;
    String JSONobject;
    /**
     * Created in onCreate and stopped in onDestroy, so requests queued here stop being dispatched
     * once the screen closes.
     */
    RequestQueue queue;
    private int count=0;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before setContentView inflates the layout so the default font reaches the
        // views; attachBaseContext supplies the wrapping context this relies on.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/Luma-Regular.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_reportes_activity);
        queue = Volley.newRequestQueue(this);
        starte_date_prefs = getSharedPreferences("Start Date Prefs", MODE_PRIVATE);
        end_date_prefs = getSharedPreferences("End Date Prefs", MODE_PRIVATE);
        logindata= getSharedPreferences("logindata",MODE_PRIVATE);
        TextView emptyreports = (TextView) findViewById(R.id.emptyreports);
        RecyclerView reportslayout = (RecyclerView) findViewById(R.id.reports);
        Button prev = (Button) findViewById(R.id.previous);
        Button next = (Button) findViewById(R.id.next);
        // Without this extra the list is hidden and the empty message shown instead.
        JSONobject= this.getIntent().getExtras().getString("JsonResponse",null);
        if (JSONobject != null) {
            try {
                JSONObject response = new JSONObject(JSONobject);
                total = response.getInt("total");
                per_page = response.getInt("per_page");
                current_page = response.getInt("current_page");
                last_page = response.getInt("last_page");
                from = response.getInt("from");
                to = response.getInt("to");
                JSONArray data = response.getJSONArray("data");

                // Chooses buttons by page position. Page 1 of 1 disables both; 5 of 5 enables only
                // Previous; 1 of 5 enables only Next; 3 of 5 enables both, and then Previous asks
                // for page 2 and Next for page 4.
                if (current_page == 1 && current_page == last_page) {
                    prev.setEnabled(false);
                    next.setEnabled(false);
                    // Next is disabled here, so the handler it gets does not fire unless the
                    // button is enabled.
                    listeners(next);
                } else if (current_page != 1 && current_page == last_page) {
                    prev.setEnabled(true);
                    next.setEnabled(false);
                    listeners(prev);
                } else if (current_page == 1) {
                    prev.setEnabled(false);
                    next.setEnabled(true);
                    listeners(next);
                } else {
                    next.setEnabled(true);
                    prev.setEnabled(true);
                    listeners(prev);
                    listeners(next);
                }

                List<report_model> reports_list = new ArrayList<>();
                // Parallel lists, all filled in the same loop, so index i in each refers to the
                // same JSON entry.
                ArrayList<String> received_title = new ArrayList<String>();
                ArrayList<String> received_price = new ArrayList<String>();
                ArrayList<String> received_comission = new ArrayList<String>();
                ArrayList<String> received_aftercomission = new ArrayList<String>();
                ArrayList<String> received_client = new ArrayList<String>();
                ArrayList<String> received_type = new ArrayList<String>();
                ArrayList<String> received_opdate = new ArrayList<String>();
                ArrayList<String> received_body = new ArrayList<String>();
                // getString throws if a key is missing in any entry, so one incomplete entry
                // abandons the whole page, and the catch below shows the empty-state view.
                for(int i=0;i<data.length();i++) {
                    JSONObject object = data.getJSONObject(i);
                    // getString turns numeric JSON values into text, so a numeric id arrives as a
                    // string such as "42".
                    String id = object.getString("id");
                    String price = object.getString("price");
                    String commission = object.getString("commission");
                    String after_commission = object.getString("after_commission");
                    String customer_number = object.getString("request_client");
                    String request_type = object.getString("request_type");
                    String pos = object.getString("requested_by");
                    // The value is discarded, but the call still throws when service_id is absent,
                    // so that key is required like the others.
                    object.getString("service_id");
                    String op_date = object.getString("created_at");
                    received_title.add(id);
                    received_price.add(price);
                    received_comission.add(commission);
                    received_aftercomission.add(after_commission);
                    received_client.add(customer_number);
                    received_type.add(request_type);
                    received_body.add(pos);
                    received_opdate.add(op_date);
                }

                // Builds one model per entry in JSON order: id becomes the title, requested_by the
                // body, and the three amounts stay separate strings.
                for (int i=0;i<received_title.size();i++){
                    report_model new_model=new report_model(received_title.get(i),received_body.get(i),received_type.get(i),received_opdate.get(i),received_client.get(i),received_price.get(i),received_comission.get(i),received_aftercomission.get(i));
                    reports_list.add(new_model);
                }
                RecyclerView recyclerView= (RecyclerView) findViewById(R.id.reports);
                recyclerView.setLayoutManager(new LinearLayoutManager(this));
                recyclerView.setItemAnimator(new DefaultItemAnimator());
                recyclerView.setAdapter(new reports_adapter(reports_list, new reports_adapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(final report_model item) {
                        // Nothing is printed until the positive button is tapped; the negative
                        // button has no listener and only closes the dialog.
                        new AlertDialog.Builder(show_reports.this)
                                .setTitle("هل تريد الطباعة ؟")
                                .setMessage("سوف يتم طباعة هذا التقرير")
                                .setIcon(R.drawable.ic_dialog_alert)
                                .setPositiveButton("تأكيد", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        // Passes six of the eight fields; the commission and
                                        // after-commission values are not sent to the printing
                                        // activity.
                                        Intent print=new Intent(show_reports.this, Initializing.class);
                                        print.putExtra("title",item.report_title);
                                        print.putExtra("body",item.report_body);
                                        print.putExtra("type",item.received_type);
                                        print.putExtra("opdate",item.received_opdate);
                                        print.putExtra("client",item.received_client);
                                        print.putExtra("price",item.received_price);
                                        startActivity(print);
                                    }
                                })
                                .setNegativeButton("إالغاء", null).show();

                    }
                }));


            } catch (JSONException e) {
                // Any missing key or wrong type in the page object lands here. Buttons configured
                // before the failure keep their state and handlers, so paging may still work while
                // the list is hidden.
                e.printStackTrace();
                reportslayout.setVisibility(View.GONE); emptyreports.setVisibility(View.VISIBLE);
            }
        } else { reportslayout.setVisibility(View.GONE); emptyreports.setVisibility(View.VISIBLE);}
    }
    /**
     * Attaches a paging handler to the given button, chosen by its id; other ids get nothing. The
     * dates, username and token are read now, when onCreate calls this, and captured by the
     * handler, so a token saved later is used only after the activity is relaunched.
     */
    public void listeners(final View v){
        final String url = new All_URLs().getReport();
        // Date parts are joined without zero padding, and missing prefs default to 0, so an unset
        // start date becomes 0-0-0.
        final String startform = starte_date_prefs.getInt("S_Year", 0) + "-" + starte_date_prefs.getInt("S_Month", 0) + "-" + starte_date_prefs.getInt("S_Day", 0);
        final String endform = end_date_prefs.getInt("E_Year", 0) + "-" + end_date_prefs.getInt("E_Month", 0) + "-" + end_date_prefs.getInt("E_Day", 0);
        final String posid=logindata.getString("username",null);
        final String passedtoken =logindata.getString("token",null);
        switch (v.getId())
        {
            case R.id.previous:
                v.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Parameters are appended straight onto the base report URL, so that
                        // string has to end where the first parameter can begin; the page
                        // requested is one below the current one.
                        final String final_url = url + "start_date=" + startform + "&end_date=" + endform + "&posid=" + posid +"&_token="+passedtoken+"&page="+(current_page-1);
                        JsonObjectRequest reportes_data = new JsonObjectRequest(Request.Method.GET, final_url, new Response.Listener<JSONObject>()
                        {
                            @Override
                            public void onResponse(JSONObject response)
                            {
                                // Status is compared as text. Any value other than 1 leaves the
                                // screen as it is with no message, and a missing key only prints a
                                // stack trace.
                                editor=logindata.edit();
                                String status;
                                try {
                                    status=""+response.getInt("status");
                                    if (status.equals("1")){
                                        String token=response.getString("_token");
                                        JSONObject reports=response.getJSONObject("requests");
                                        // Each page response carries a new token, which replaces
                                        // the stored one before the relaunched screen builds its
                                        // own requests.
                                        editor.putString("token",token);
                                        editor.apply();
                                        Intent rld = new Intent(show_reports.this,show_reports.class);
                                        rld.putExtra("JsonResponse",reports.toString());
                                        // If a show_reports instance already exists in the task,
                                        // CLEAR_TOP closes everything above it, so paging replaces
                                        // the screen instead of stacking one copy per page.
                                        rld.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(rld);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                        }, new Response.ErrorListener()
                        {
                            @Override
                            public void onErrorResponse(VolleyError error)
                            {
                                // Any Volley failure, including server error codes and timeouts,
                                // shows the same connection message and leaves the page as it was.
                                Toast.makeText(show_reports.this, "برجاء التأكد من أتصالك بالانترنت", Toast.LENGTH_LONG).show();

                            }
                        });
                        queue.add(reportes_data);
                    }
                });
                break;

            case R.id.next:
                v.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Same request as Previous except the page number is one above the current
                        // page; the response handling is identical.
                        final String final_url = url + "start_date=" + startform + "&end_date=" + endform + "&posid=" + posid +"&_token="+passedtoken+"&page="+(current_page+1);
                        JsonObjectRequest reportes_data = new JsonObjectRequest(Request.Method.GET, final_url, new Response.Listener<JSONObject>()
                        {
                            @Override
                            public void onResponse(JSONObject response)
                            {
                                editor=logindata.edit();
                                String status;
                                try {
                                    status=""+response.getInt("status");
                                    if (status.equals("1")){
                                        String token=response.getString("_token");
                                        JSONObject reports=response.getJSONObject("requests");
                                        editor.putString("token",token);
                                        editor.apply();
                                        Intent rld = new Intent(show_reports.this,show_reports.class);
                                        rld.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        rld.putExtra("JsonResponse",reports.toString());
                                        startActivity(rld);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                        }, new Response.ErrorListener()
                        {
                            @Override
                            public void onErrorResponse(VolleyError error)
                            {
                                Toast.makeText(show_reports.this, "برجاء التأكد من أتصالك بالانترنت", Toast.LENGTH_LONG).show();

                            }
                        });
                        queue.add(reportes_data);
                    }
                });
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the dispatcher threads of the queue this activity created.
        queue.stop();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so views inflated by this activity pick up the Calligraphy font
        // configured in onCreate.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
