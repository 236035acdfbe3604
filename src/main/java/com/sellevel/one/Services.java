/*
 * Shows one menu fragment per service group in services_container and swaps it when a group button
 * is tapped. The options menu opens other screens, signs out through signout, or fetches the
 * balance with a GET through this activity's Volley queue. A balance answer may carry a fresh
 * token, which replaces the stored one in logindata. Status 0 signs out. The queue is created in
 * onCreate and stopped in onDestroy.
 */
package com.sellevel.one;

import android.app.Fragment;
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

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.sellevel.one.fragments.BillsFragment;
import com.sellevel.one.fragments.EtisalatFragment;
import com.sellevel.one.fragments.GamesFragment;
import com.sellevel.one.fragments.OnlineFragment;
import com.sellevel.one.fragments.OrangeFragment;
import com.sellevel.one.fragments.VodafoneFragment;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Main screen after login: one button per service group, the chosen group's menu shown below.
 * Every receipt screen comes back here with CLEAR_TOP.
 */
public class Services extends AppCompatActivity {
    /**
     * Editor on logindata, created when the balance item is chosen; the response callback uses it
     * to replace the token.
     */
    SharedPreferences.Editor editor;
    RequestQueue queue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/Luma-Regular.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build()
        );
        super.onCreate(savedInstanceState);
        setContentView(R.layout.services);
        queue = Volley.newRequestQueue(this);

        // Each group button shows that group's menu in the container below.
        int[] groups = {R.id.btn_etisalat, R.id.btn_vodafone, R.id.btn_orange, R.id.btn_bills, R.id.btn_online, R.id.btn_games};
        // All six buttons share one listener body, and the id of the clicked view decides which
        // group is shown.
        for (int id : groups) {
            findViewById(id).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showGroup(v.getId());
                }
            });
        }

        // Etisalat is shown first; after a rotation the restored fragment stays.
        if (savedInstanceState == null) {
            showGroup(R.id.btn_etisalat);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        queue.stop();
    }

    /**
     * Maps a button id to a new group fragment; any id not listed, including the first group's
     * button, falls to the default fragment that is also shown at start.
     */
    private void showGroup(int button) {
        Fragment group;
        if (button == R.id.btn_vodafone) {
            group = new VodafoneFragment();
        } else if (button == R.id.btn_orange) {
            group = new OrangeFragment();
        } else if (button == R.id.btn_bills) {
            group = new BillsFragment();
        } else if (button == R.id.btn_online) {
            group = new OnlineFragment();
        } else if (button == R.id.btn_games) {
            group = new GamesFragment();
        } else {
            group = new EtisalatFragment();
        }
        // There is no addToBackStack, so Back leaves the screen instead of stepping through
        // earlier groups.
        getFragmentManager().beginTransaction().replace(R.id.services_container, group).commit();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.extra_menu, menu);
        // Returning true is what makes the inflated menu appear.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_settings:
                Intent setting = new Intent(this, Settings.class);
                // The action string is only a label; the explicit class picks the target.
                setting.setAction("Settings");
                startActivity(setting);
                return true;
            case R.id.action_reports:
                Intent reportes = new Intent(this, reports_2.class);
                // With CLEAR_TOP, the activities above an existing reports screen in the task are
                // closed instead of a new copy being stacked on them.
                reportes.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                reportes.setAction("Reports");
                startActivity(reportes);
                return true;
            case R.id.action_evlevo:
                Intent evlevo = new Intent(this, Evlevo.class);
                evlevo.setAction("Evlevo");
                startActivity(evlevo);
                return true;
            case R.id.action_charge:
                Intent charge = new Intent(this, ChargeTo.class);
                startActivity(charge);
                return true;
            case R.id.action_help:
                Intent help = new Intent(this, CustomerService.class);
                startActivity(help);
                return true;
            case R.id.showbalance:
                // Disabled until the balance answers or fails, so requests do not overlap.
                item.setEnabled(false);
                final SharedPreferences passedlogin = getSharedPreferences("logindata", MODE_PRIVATE);
                editor = passedlogin.edit();
                final String _token = passedlogin.getString("token", null);
                String url = new All_URLs().getBalance();
                // The token is appended to the balance URL as it is; when no token is stored,
                // string concatenation puts the text null at the end.
                StringRequest balncerequst = new StringRequest(Request.Method.GET, url + _token, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject object = new JSONObject(response);
                            int status = object.getInt("status");
                            // getString throws when _token is absent, even on success, so such an
                            // answer lands in the catch and shows the connection message.
                            String token = object.getString("_token");
                            // The item is re-enabled on every parsed answer before the status is
                            // checked; the catch and the error listener re-enable it too.
                            item.setEnabled(true);
                            if (status == 1) {
                                // Only a real token replaces the stored one.
                                if (!token.equals("") && !token.equals("NULL")) {
                                    // remove followed by put in the same editor leaves the new
                                    // token stored; apply writes it in the background.
                                    editor.remove("token");
                                    editor.putString("token", token);
                                    editor.apply();
                                }
                                // Example: a balance of "150.50" is shown as 150.5, because the
                                // float is printed through its default string form.
                                float balance = Float.parseFloat(object.getString("balance"));
                                Snackbar.make(getWindow().getDecorView(), "رصيدك الحالي : " + balance, Snackbar.LENGTH_LONG)
                                        .setAction("Action", null).show();
                            } else if (status == 0) {
                                signout signout = new signout(Services.this);
                                signout.SignOut();
                                new ShowError(Services.this, "تم إيقاف الخدمات , اتصال الانترنت غير مستقر");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            item.setEnabled(true);
                            new ShowError(Services.this, "برجاء التأكد من أتصالك بالأنترنت");
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        item.setEnabled(true);
                        new ShowError(Services.this, "برجاء التأكد من أتصالك بالأنترنت");
                    }
                });
                // A 30 second timeout and no retries, so a slow answer fails once instead of the
                // request being sent again.
                balncerequst.setRetryPolicy(new DefaultRetryPolicy(
                        (int) TimeUnit.SECONDS.toMillis(30),
                        0,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                queue.add(balncerequst);
                return true;
            case R.id.action_signout:
                signout signout = new signout(this);
                signout.SignOut();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
