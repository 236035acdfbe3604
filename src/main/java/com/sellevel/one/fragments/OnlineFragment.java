/*
 * Lets the user enter a phone number twice and an amount, shows a commission preview, and sends a
 * top-up request. onCreateView binds the views and shows or hides the balance panel from a stored
 * flag. It also sets up keyboard dismissal and creates a Volley queue, then wires focus listeners
 * (checknum) and the charge button (chargeBTN). On click, the two phone entries must match and the
 * amount must be non-empty; a confirmation dialog then sends a GET carrying the stored session
 * token, and the token in the response replaces the stored one. Success opens Final_Result with
 * the transaction details and clears the form; every other outcome shows an error and re-enables
 * the button.
 */
package com.sellevel.one.fragments;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.sellevel.one.All_URLs;
import com.sellevel.one.Final_Result;
import com.sellevel.one.R;
import com.sellevel.one.SharedPreferances;
import com.sellevel.one.ShowError;

import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class OnlineFragment extends Fragment {
    /**
     * Holds the views and shared state read by listeners registered in onCreateView; these are
     * filled there or in chargeBTN before any listener can fire.
     */
    View rootview;
    EditText pocket, pocket_sure, amount;
    Button charge;
    /**
     * Trimmed copies of the two phone entries, taken when the confirm field loses focus; only that
     * listener reads them.
     */
    String current_pocked, checkphone;
    ImageView checked;
    Context context;
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    /**
     * Session token read from "logindata" just before each request; each parsed response carries a
     * replacement.
     */
    String _token;
    ProgressBar loading;
    /**
     * Created per view in onCreateView and stopped in onDestroyView.
     */
    RequestQueue queue;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        rootview = inflater.inflate(R.layout.online_fragment, container, false);
        checked = (ImageView) rootview.findViewById(R.id.imageView);
        loading = (ProgressBar) rootview.findViewById(R.id.progressBar);

        pocket = (EditText) rootview.findViewById(R.id.link_packet);
        pocket_sure = (EditText) rootview.findViewById(R.id.link_packet_sure);
        amount = (EditText) rootview.findViewById(R.id.charge_value);
        charge = (Button) rootview.findViewById(R.id.charge_online);

        //============Ballance Inq Code===============
        LinearLayout bill_layout = rootview.findViewById(R.id.balanceinq);
        SharedPreferances preferances = new SharedPreferances();
        String status = preferances.getValue(getActivity());
        // The panel shows only when the stored value equals "checked"; null or any other value
        // hides it.
        if (status != null && status.equals("checked")) {
            bill_layout.setVisibility(View.VISIBLE);
        } else {
            bill_layout.setVisibility(View.GONE);
        }
        //=============hide keyboard from main fragment========================
        RelativeLayout onlineactivity = rootview.findViewById(R.id.online_activity);
        // Touching the background hides the soft keyboard from whichever view has focus; returning
        // true consumes the touch.
        onlineactivity.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                View view = getActivity().getCurrentFocus();
                if (view != null) {
                    // Uses the context field, which is assigned further down; this works because
                    // touches only arrive after onCreateView has returned.
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                return true;
            }
        });
        //=========================End==============================
        context = getActivity();
        queue = Volley.newRequestQueue(context);

        // checknum must run after the views are bound, since it attaches listeners to pocket_sure
        // and amount.
        checknum();
        chargeBTN();
        return rootview;
    }

    public void chargeBTN() {

        // The same "logindata" store holds the token that each request sends and each response
        // replaces.
        preferences = context.getSharedPreferences("logindata", Context.MODE_PRIVATE);
        editor = preferences.edit();

        loading.setVisibility(View.INVISIBLE);
        charge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This error appears only when both phone fields are empty; if just one is empty,
                // the match check below fails and the wrong icon is shown instead.
                if (pocket.getText().toString().equals("") && pocket_sure.getText().toString().equals("")) {
                    loading.setVisibility(View.INVISIBLE);
                    new ShowError(context, "برجاء إدخال رقم الهاتف");
                    charge.setEnabled(true);
                } else {
                    loading.setVisibility(View.VISIBLE);
                    String pocket_link_num = pocket.getText().toString();
                    String pocket_link_sure = pocket_sure.getText().toString();
                    String charge_val = amount.getText().toString();

                    // Compared as typed, without trimming, so trailing spaces count here, unlike
                    // in the focus check in checknum.
                    if (pocket_link_sure.equals(pocket_link_num)) {
                        checked.setVisibility(View.VISIBLE);
                        checked.setImageResource(R.drawable.correct);
                        if(!charge_val.equals("")){
                            // Not cancelable, so the dialog closes only through its two buttons:
                            // one sends the request, the other resets the loading state.
                            new AlertDialog.Builder(context)
                                    .setIcon(android.R.drawable.ic_menu_info_details)
                                    .setTitle("هل أنت متأكد ؟")
                                    .setMessage("هل تريد الشحن لهذا الرقم " + pocket_link_num + " بقيمة " + charge_val + " جنية ؟")
                                    .setPositiveButton("نعم", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Stays disabled while the request is in flight; the
                                            // success, failure-status, parse-error and
                                            // network-error paths each re-enable it.
                                            charge.setEnabled(false);
                                            _token = preferences.getString("token", null);
                                            All_URLs all_urls = new All_URLs();
                                            String url = all_urls.getWebsite_topup();
                                            // The token is appended straight after the base URL,
                                            // followed by phone and amount as raw query values,
                                            // e.g. base + token + "&phone=0100&amount=50".
                                            String final_url = url + _token + "&phone=" + pocket_link_num + "&amount=" + charge_val;
                                            StringRequest chargereq = new StringRequest(Request.Method.GET, final_url, new Response.Listener<String>() {
                                                @Override
                                                public void onResponse(String response) {
                                                    try {
                                                        // A non-JSON body or a missing key throws
                                                        // JSONException and lands in the catch below.
                                                        JSONObject object = new JSONObject(response);
                                                        int status = object.getInt("status");
                                                        // The token is stored before status is checked, so
                                                        // it is replaced on both success and failure
                                                        // responses whenever "_token" is present.
                                                        String token = object.getString("_token");
                                                        editor.putString("token", token);
                                                        editor.commit();
                                                        editor.apply();
                                                        // Status 1 is treated as success; any other value
                                                        // shows the server's msg.
                                                        if (status == 1) {
                                                            // amount arrives as a string and is parsed to float
                                                            // before being passed on.
                                                            float amount = Float.parseFloat(object.getString("amount"));
                                                            int pos = object.getInt("pos");
                                                            String msg = object.getString("msg");
                                                            String phone = object.getString("phone");
                                                            String service_name = object.getString("service_name");
                                                            String transaction = object.getString("transaction");
                                                            String date = object.getString("timestamp");

                                                            Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
                                                            // Extras carry the parsed transaction fields to
                                                            // Final_Result: amount as float, status and pos as
                                                            // int, the rest as strings.
                                                            Intent result = new Intent(context, Final_Result.class);
                                                            result.putExtra("Title", "محفظة لينك");
                                                            result.putExtra("amount", amount);
                                                            result.putExtra("status", status);
                                                            result.putExtra("pos", pos);
                                                            result.putExtra("phone", phone);
                                                            result.putExtra("msg", msg);
                                                            result.putExtra("service", service_name);
                                                            result.putExtra("transaction", transaction);
                                                            result.putExtra("date", date);
                                                            loading.setVisibility(View.INVISIBLE);
                                                            Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
                                                            // The form is reset before the result screen
                                                            // launches, so the fields are empty on return.
                                                            clearAll();
                                                            charge.setEnabled(true);
                                                            startActivity(result);
                                                        } else {
                                                            String msg = object.getString("msg");
                                                            new ShowError(context, msg);
                                                            loading.setVisibility(View.INVISIBLE);
                                                            charge.setEnabled(true);
                                                        }
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                        loading.setVisibility(View.INVISIBLE);
                                                        new ShowError(context, "حدث خطأ أثناء التحميل");
                                                        charge.setEnabled(true);
                                                    }
                                                }
                                            }, new Response.ErrorListener() {
                                                @Override
                                                public void onErrorResponse(VolleyError error) {
                                                    loading.setVisibility(View.INVISIBLE);
                                                    new ShowError(context, "حدث خطأ أثناء التحميل");
                                                    charge.setEnabled(true);
                                                }
                                            });
                                            // 30-second timeout with zero retries: Volley sends
                                            // the top-up once and reports a timeout through
                                            // onErrorResponse instead of resending it.
                                            chargereq.setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(30), 0,
                                                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                                            queue.add(chargereq);
                                        }
                                    }).setNegativeButton("إالغاء", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                 // Undoes the loading state set before the dialog opened; no
                                 // request is made.
                                 loading.setVisibility(View.INVISIBLE);
                                    charge.setEnabled(true);
                                }
                            })
                                    .setCancelable(false).show();
                        }else {
                            // The phones match but the amount is empty, so nothing is sent.
                            loading.setVisibility(View.INVISIBLE);
                            charge.setEnabled(true);
                            new ShowError(context, "برجاء إدخال قيمة الشحن");
                        }
                    } else {
                        // On mismatch, the wrong icon is shown and nothing is sent.
                        loading.setVisibility(View.INVISIBLE);
                        checked.setVisibility(View.VISIBLE);
                        checked.setImageResource(R.drawable.wrong);
                        charge.setEnabled(true);
                    }
                }
            }
        });


    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the queue created for this view; a new one is made when the view is recreated.
        queue.stop();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Adds the extra_menu items to the host's options menu.
        inflater.inflate(R.menu.extra_menu, menu);
    }

    /**
     * On focus loss, the confirm field updates the match icon and the amount field recomputes the
     * commission preview.
     */
    public void checknum() {
        // Rebinds amount to the same view already found in onCreateView.
        amount = (EditText) rootview.findViewById(R.id.charge_value);
        pocket_sure.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Runs only when focus leaves; both entries are trimmed before comparing.
                if (!hasFocus) {
                    current_pocked = pocket.getText().toString().trim();
                    checkphone = pocket_sure.getText().toString().trim();
                    if (checkphone.equals(current_pocked)) {
                        checked.setVisibility(View.VISIBLE);
                        checked.setImageResource(R.drawable.correct);
                    } else {
                        checked.setVisibility(View.VISIBLE);
                        checked.setImageResource(R.drawable.wrong);
                    }
                }
            }
        });
        amount.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    SharedPreferences get_comissions;
                    get_comissions = context.getSharedPreferences("comission", Context.MODE_PRIVATE);
                    TextView min, urbenifit;
                    min = rootview.findViewById(R.id.youget);
                    urbenifit = rootview.findViewById(R.id.youhave);
                    // length() is the text length, so an empty field skips parsing and shows an
                    // error instead.
                    if (amount != null && amount.length() > 0) {
                        float parsedval, result, percent;
                        float new_comission;
                        parsedval = Float.parseFloat(amount.getText().toString());
                        // The commission percent is read from "value1" in the "comission" prefs; a
                        // missing key reads as 0.
                        new_comission = get_comissions.getFloat("value1", 0);

                        // Zero means no stored rate, so a 2% default applies: 100 gives percent 2
                        // and result 98, while value1 = 3 gives 3 and 97. The result is the amount
                        // minus the commission and is shown as the deduction.
                        if (new_comission == 0) {
                            percent = (2 * parsedval) / 100;
                            result = parsedval - percent;
                            min.setText("سيتم خصم : " + result);
                            urbenifit.setText("عمولتك : " + percent);
                        } else {
                            percent = (parsedval * new_comission) / 100;
                            result = parsedval - percent;
                            min.setText("سيتم خصم : " + result);
                            urbenifit.setText("عمولتك : " + percent);
                        }
                    } else {
                        new ShowError(context, "يجب إدخال قيمة لحساب الفائدة");
                    }

                }

            }
        });
    }

    /**
     * Resets the inputs, hides the match icon, and restores the two preview labels to their
     * prefixes without numbers.
     */
    private void clearAll() {
        pocket.setText("");
        pocket_sure.setText("");
        amount.setText("");
        checked.setVisibility(View.INVISIBLE);
        TextView min, urbenifit;
        min = rootview.findViewById(R.id.youget);
        urbenifit = rootview.findViewById(R.id.youhave);
        min.setText("سيتم خصم : ");
        urbenifit.setText("عمولتك : ");
    }
}
