/*
 * Lets the signed-in user charge balance to another agent. On creation it loads the agent list
 * with the stored token, shows each agent as an "id | type | name" row, and narrows the rows as
 * the search field changes. Tapping a row asks for confirmation, then checks the amount and, for
 * the two payment ways that need one, a receipt number, before sending one charge request. Each
 * parsed server reply carries a new token that is written back to the "logindata" preferences
 * under "token", and later requests read it from there, so each request depends on the previous
 * reply having been saved. The options menu opens other screens, signs out, or fetches and shows
 * the current balance.
 */
package com.sellevel.one;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Fonts come from Calligraphy: onCreate sets the default font path and attachBaseContext wraps the
 * context, and both are needed for inflated views to pick the font up.
 */
public class ChargeTo extends AppCompatActivity {

    ListView agents_list;
    /**
     * Stays null until the agent list response has been parsed, which the search watcher relies
     * on.
     */
    ArrayAdapter adapter;
    /**
     * Rows backing the list; the adapter filters on each row's string form, so search text is
     * matched against the id, type label and name together.
     */
    ArrayList<StringBuilder> agent_built_name;
    /**
     * chick holds the receipt number, visible only for the payment ways that require it.
     */
    EditText search, value, chick;
    String url = new All_URLs().getCharge_to();
    SharedPreferences prefs;
    /**
     * Reassigned from prefs.edit() in each response handler before writing the new token.
     */
    SharedPreferences.Editor editor;
    float received_balance;
    /**
     * saved_token is what goes into the next request URL; it is re-read from preferences before
     * each charge because a reply may have replaced it.
     */
    String saved_token, received_token;
    ArrayAdapter payway_adapter;
    Spinner payway_spinner;
    RequestQueue queue;
    /**
     * The payment_type code sent with a charge; it does not follow spinner order: position 0 gives
     * 2, position 1 gives 1, position 2 gives 0.
     */
    private int selected;

    public int getSelected() {
        return selected;
    }

    public void setSelected(int selected) {
        this.selected = selected;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window flags and the no-title feature have to be requested before setContentView adds
        // content, otherwise requestWindowFeature throws.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Configured before super.onCreate so the default font is in place when the layout is
        // inflated.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/Luma-Regular.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build()
        );
        super.onCreate(savedInstanceState);
        setContentView(R.layout.charge_to_activity);
        // The queue belongs to this activity; every request here goes through it and onDestroy
        // stops it.
        queue = Volley.newRequestQueue(this);
        search = (EditText) findViewById(R.id.inputSearch);
        value = (EditText) findViewById(R.id.value);
        chick = (EditText) findViewById(R.id.chick);
        payway_spinner = (Spinner) findViewById(R.id.payway);
        prefs = getSharedPreferences("logindata", MODE_PRIVATE);
        saved_token = prefs.getString("token", null);
        agents_list = (ListView) findViewById(R.id.agents);
        // Label order matters: the selection listener maps positions, not labels, to payment
        // codes.
        String [] payway={"دفع مباشر","تحويل بنكي","تحويل بالبريد"};
        payway_adapter=new ArrayAdapter<String>(this,R.layout.custom_spinner2,payway);
        // The listener is attached before the adapter so the spinner's initial selection of
        // position 0 also runs it and sets the starting code to 2.
        payway_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // maps the spinner position to the payment_type code sent to the server
                if (position == 1) {
                    // Second label: receipt field shown, code 1.
                    chick.setVisibility(View.VISIBLE);
                    setSelected(1);
                } else if (position == 2) {
                    // Third label: receipt field also shown, but the code sent is 0.
                    chick.setVisibility(View.VISIBLE);
                    setSelected(0);
                } else {
                    // Any other position hides the field and clears it, so a receipt typed for
                    // another payment way is not sent with code 2.
                    chick.setVisibility(View.GONE);
                    setSelected(2);
                    chick.setText("");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        payway_spinner.setAdapter(payway_adapter);
        // The token is appended straight after the base URL; a null token from empty preferences
        // becomes the text "null" by string concatenation.
        JsonObjectRequest agent_data = new JsonObjectRequest(Request.Method.GET, url + saved_token,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The list is rebuilt from scratch for each response.
                        agent_built_name = new ArrayList<>();
                        // user_type is used directly as the index, so index 0 is a placeholder and
                        // type 3 shows the fourth entry.
                        String[] agents_type = {"null", "أدمن", "محاسب", "وكيل", "موزع", "منفذ بيع"};
                        try {
                            // The rotated token is stored first, so it is kept even if the users
                            // array cannot be read.
                            editor = prefs.edit();
                            received_token = response.getString("_token");
                            editor.putString("token", received_token);
                            editor.apply();
                            JSONArray array = response.getJSONArray("users");
                            for (int i = 0; i < array.length(); i++) {
                                // For {"id":"12","user_type":3,"full_name":"Ali"} the row becomes
                                // "12 | " + agents_type[3] + " | Ali".
                                StringBuilder agent_entry = new StringBuilder();
                                JSONObject agent_datailes = array.getJSONObject(i);
                                agent_entry.append(agent_datailes.getString("id"));
                                agent_entry.append(" | ");
                                agent_entry.append(agents_type[agent_datailes.getInt("user_type")]);
                                agent_entry.append(" | ");
                                agent_entry.append(agent_datailes.getString("full_name"));
                                agent_built_name.add(agent_entry);
                            }
                            // The adapter is attached only after the loop and the balance both
                            // succeed, so on a JSON error the list stays empty and adapter stays
                            // null.
                            received_balance = Float.parseFloat(response.getString("balance"));
                            adapter = new ArrayAdapter<>(ChargeTo.this, R.layout.agent_item, R.id.agent_item, agent_built_name);
                            agents_list.setAdapter(adapter);

                        } catch (JSONException e) {
                            e.printStackTrace();
                            new ShowError(ChargeTo.this, "برجاء التأكد من أتصالك بالأنترنت");
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                new ShowError(ChargeTo.this, "برجاء التأكد من أتصالك بالأنترنت");
            }
        });
        // 30 second timeout with zero retries: a request that times out is reported once, not
        // resent.
        agent_data.setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(30), 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
        );
        queue.add(agent_data);
        agents_list.setEnabled(true);

        agents_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int position, long id) {
                // The item is the row's StringBuilder, so this is the text shown in the list.
                String agent_name = String.valueOf(adapterView.getItemAtPosition(position));
                String entered_val = value.getText().toString().trim();
                new AlertDialog.Builder(ChargeTo.this)
                        .setTitle("هل أنت متأكد ؟")
                        .setMessage("هل تريد الشحن لهذا المنفذ ؟'" + agent_name + "' بقيمة " + entered_val + " جنية")
                        .setPositiveButton("نعم", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                agents_list.setEnabled(true);
                                String chick_num = chick.getText().toString().trim();
                                String agent_name = String.valueOf(adapterView.getItemAtPosition(position));
                                String entered_val = value.getText().toString().trim();
                                // Read again here because the agent-list reply may have replaced
                                // the token after onCreate first read it.
                                saved_token = prefs.getString("token", null);
                                // Validation runs only after confirmation; an empty amount puts an
                                // error on the amount field and sends nothing.
                                if (!entered_val.equals("")) {
                                    // the list entry starts with the agent id
                                    Scanner s = new Scanner(agent_name);
                                    // Scanner splits on whitespace, so "12 | ... | ..." yields 12
                                    // as the charged_to id.
                                    int _id = s.nextInt();

                                    // The amount is concatenated directly onto the base URL, e.g.
                                    // amount 50, agent 12, code 1, receipt 777 gives base +
                                    // "50&charged_to=12&_token=...&payment_type=1&bill_num=777".
                                    String url = new All_URLs().getCharge_excute() + entered_val +
                                            "&charged_to=" + _id +
                                            "&_token=" + saved_token + "&payment_type=" + getSelected() + "&bill_num=" + chick_num;
                                    // Codes 0 and 1 need a receipt number; with code 2 the field
                                    // was cleared by the spinner listener, so bill_num goes out
                                    // empty.
                                    if ((getSelected() == 0 || getSelected() == 1) && chick_num.equals("")) {
                                        chick.setError("يجب إدخال رقم الإيصال");
                                        chick.requestFocus();
                                    } else {
                                        JsonObjectRequest charge = new JsonObjectRequest(Request.Method.GET, url,
                                                new Response.Listener<JSONObject>() {
                                                    @Override
                                                    public void onResponse(JSONObject response) {
                                                        try {

                                                            // The new token is saved before "msg" is read, so it
                                                            // is kept even if the message is missing.
                                                            editor = prefs.edit();
                                                            String token_ = response.getString("_token");
                                                            editor.putString("token", token_);
                                                            editor.apply();
                                                            String msg = response.getString("msg");
                                                            Toast.makeText(ChargeTo.this, msg, Toast.LENGTH_LONG).show();
                                                            // Clearing the search text also clears the list
                                                            // filter through the text watcher.
                                                            search.setText("");
                                                            value.setText("");
                                                            chick.setText("");
                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                            Toast.makeText(ChargeTo.this, "برجاء التأكد من أتصالك بالأنترنت", Toast.LENGTH_LONG).show();
                                                        }
                                                    }
                                                }, new Response.ErrorListener() {
                                            @Override
                                            public void onErrorResponse(VolleyError error) {
                                                Toast.makeText(ChargeTo.this, "برجاء التأكد من أتصالك بالأنترنت", Toast.LENGTH_LONG).show();
                                            }
                                        });
                                        // Zero retries means a timed-out charge is not sent a
                                        // second time by Volley.
                                        charge.setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(30), 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
                                        );
                                        queue.add(charge);

                                    }
                                } else {
                                    value.setError("يجب إدخال قيمة الشحن");
                                    value.requestFocus();
                                }
                            }
                        })
                        .setNegativeButton("إالغاء", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                agents_list.setEnabled(true);
                            }
                        })
                        .show();
            }
        });

        // Each change refilters the list; typing before the list loads is ignored by the guard
        // below.
        search.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // the adapter only exists once the agents list has loaded
                if (ChargeTo.this.adapter != null) {
                    ChargeTo.this.adapter.getFilter().filter(s);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Menu entries come from extra_menu; the item ids are handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.extra_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.action_reports:
                Intent reportes = new Intent(ChargeTo.this, reports_2.class);
                // CLEAR_TOP together with NEW_TASK starts reports_2 in a task and clears
                // activities above an existing instance.
                reportes.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                reportes.setAction("Reports");
                startActivity(reportes);
                return true;
            case R.id.showbalance:
                // Blocks repeated balance requests while one is pending; every response or error
                // re-enables it.
                item.setEnabled(false);
                // The same "logindata" preferences the rest of this screen uses, so the token read
                // here is the latest saved one.
                SharedPreferences passedlogin = getSharedPreferences("logindata", Context.MODE_PRIVATE);
                editor = passedlogin.edit();
                final String _token = passedlogin.getString("token", null);
                String url = new All_URLs().getBalance();
                // Fetched as a plain string and parsed here, so malformed JSON lands in the catch
                // below, which re-enables the item.
                StringRequest balncerequst = new StringRequest(Request.Method.GET, url + _token,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                try {
                                    JSONObject object = new JSONObject(response);
                                    int status = object.getInt("status");
                                  String token = object.getString("_token");
                                    // Re-enabled once the token field has been read; any earlier
                                    // failure goes to the catch, which re-enables it too.
                                    item.setEnabled(true);
                                    if (status == 1) {
                                        // The token is replaced only when the reply carries a real
                                        // one; an empty string or "NULL" leaves the stored token
                                        // as it was.
                                        if (!token.equals("") && !token.equals("NULL")) {
                                            editor.remove("token");
                                            editor.putString("token", token);
                                            editor.apply();
                                        }
                                        // Example: "balance":"150.5" parses to 150.5 and is shown
                                        // in a Snackbar over the whole window.
                                        float balance = Float.parseFloat(object.getString("balance"));
                                        Snackbar.make(getWindow().getDecorView(), "رصيدك الحالي : " + balance, Snackbar.LENGTH_LONG)
                                                .setAction("Action", null).show();

                                    } else if (status == 0) {
                                        // Status 0 signs the user out before the error is shown;
                                        // any status other than 0 or 1 shows nothing.
                                        signout signout = new signout(ChargeTo.this);
                                        signout.SignOut();
                                        new ShowError(ChargeTo.this, "تم إيقاف الخدمات , اتصال الانترنت غير مستقر");
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                    item.setEnabled(true);
                                    new ShowError(ChargeTo.this,
                                            "برجاء التأكد من أتصالك بالأنترنت");
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        item.setEnabled(true);
                        new ShowError(ChargeTo.this,
                                "برجاء التأكد من أتصالك بالأنترنت");
                    }
                });
                balncerequst.setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(30), 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
                );
                queue.add(balncerequst);
                return true;
            case R.id.action_settings:
                Intent setting = new Intent(ChargeTo.this, Settings.class);
                setting.setAction("Settings");
                startActivity(setting);
                return true;
            case R.id.action_help:
                Intent help = new Intent(ChargeTo.this, CustomerService.class);
                startActivity(help);
                return true;
            case R.id.action_evlevo:
                Intent evlevo = new Intent(ChargeTo.this, Evlevo.class);
                evlevo.setAction("Evlevo");
                startActivity(evlevo);
                return true;
            case R.id.action_signout:
                // Shows the notice, then signs out through the signout helper.
                new ShowError(ChargeTo.this, "تم إيقاف الخدمات , اتصال الانترنت غير مستقر");
                signout signout1 = new signout(ChargeTo.this);
                signout1.SignOut();
                return true;
            case R.id.action_charge:

                // Shows a notice instead of opening this screen again.
                new ShowError(ChargeTo.this, "أنت موجود حاليا في عمليات شحن الرصيد");
                return true;
            default:
                return super.onOptionsItemSelected(item);

        }

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops this activity's queue once the screen is gone; each onCreate builds a new one.
        queue.stop();
    }
    @Override
    protected void attachBaseContext(Context newBase)
    {
        // Needed for the Calligraphy font configured in onCreate to apply to this activity's
        // views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
