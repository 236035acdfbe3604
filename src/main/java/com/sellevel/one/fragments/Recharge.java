/*
 * Runs a screen that sends a phone top-up or bill payment request for one service and then opens a
 * result screen with the reply. onCreateView inflates the layout, picks the request URL from the
 * hosting intent's "from" extra, and then wires the views: the charge button, the service label
 * and logo, the optional balance section, keyboard hiding and the focus listeners that check the
 * phone and preview the costs. The views, the service type, the URL and the Volley queue live in
 * fields that every listener shares. The login token comes from the "logindata" preferences, and
 * every parsed reply that carries one replaces it.
 */
package com.sellevel.one.fragments;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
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

/**
 * Fragment whose only state is its fields; everything is set up in onCreateView and driven later
 * by view listeners.
 */
public class Recharge extends Fragment {
    View rootview;
    Button charge;
    Context context;
    /**
     * Editor on the "logindata" preferences, created in chargeBTN and used in the response
     * callback to store the token from each reply.
     */
    SharedPreferences.Editor editor;
    EditText entered;
    /**
     * Amount field; it is assigned in checkPhone, not in onCreateView, so checkPhone must run
     * before any listener reads it.
     */
    EditText chrgevalue;
    /**
     * Holds the trimmed text of the first phone field; both the click handler and the focus
     * listener overwrite it, and the request URL is built from it.
     */
    String currentphone;
    String checkphone;
    EditText check;
    ImageView checked;
    /**
     * Numeric forms of the two phone fields, used only by the click handler so that the two
     * entries are compared as numbers.
     */
    Long parsedcurrent;
    Long parsedcheck;
    ProgressBar loadbar;
    String _token;
    String final_url;
    /**
     * Service type from the intent's "from" extra; onCreateView may leave it null, and changeAttr
     * and the commission listener reload it with "" as the default.
     */
    String passedtype;
    /**
     * Volley queue made per view in onCreateView and stopped in onDestroyView.
     */
    RequestQueue queue;

    public Recharge() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
         // The view lookups below depend on this layout; any id missing from it would leave a
         // field null and fail later inside a listener.
         rootview = inflater.inflate(
                R.layout.recharge_activty, container, false);
         charge = (Button) rootview.findViewById(R.id.charge);
         loadbar = (ProgressBar) rootview.findViewById(R.id.progressBar);
         entered = (EditText) rootview.findViewById(R.id.phonenum);
         check = (EditText) rootview.findViewById(R.id.phonesure);
         checked = (ImageView) rootview.findViewById(R.id.imageView);
        context = getActivity();
        // Each new view gets its own queue because onDestroyView stops the previous one.
        queue = Volley.newRequestQueue(context);
        // The hosting activity's intent must carry extras. A missing "from" entry reads as "" in
        // changeAttr and the commission switch.
        Bundle data = getActivity().getIntent().getExtras();
        // Unlike changeAttr, this read has no default, so a missing "from" yields null; the null
        // checks below send that case to the last branch.
        passedtype = data.getString("from");
        if (passedtype != null && passedtype.equals("etisalat")) {
            final_url = new All_URLs().getEts_topup();
        } else if (passedtype != null && passedtype.equals("voda")) {
            final_url = new All_URLs().getVoda_topup();
        } else if (passedtype != null && passedtype.equals("link")) {
            final_url = new All_URLs().getLink_topup();
        } else {
            // Every type other than "etisalat", "voda" and "link" uses this URL, including
            // "mobinil" and a missing type.
            final_url = new All_URLs().getOrng_topup();
        }

        // The order matters only in that checkPhone assigns the amount field; the click handler
        // reads that field only when clicked, which happens after onCreateView has returned.
        chargeBTN();
        changeAttr();
        hideProfit();
        hideKeypad();
        checkPhone();
        return rootview;
    }

    /**
     * Installs the charge button handler, which validates both phone fields and the amount, asks
     * for confirmation, and then sends one GET request whose reply leads either to the result
     * screen or to an error message.
     */
    private void chargeBTN() {
        final SharedPreferences prefs = context.getSharedPreferences("logindata", Context.MODE_PRIVATE);
        editor = prefs.edit();
        charge.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String chargeval = chrgevalue.getText().toString();
                // An empty amount counts as 0 here, but with an empty amount the request is never
                // sent; the value only feeds the total shown in the dialog.
                float val = chargeval.equals("") ? 0 : Float.parseFloat(chargeval);
                float added = val * 0.1f;
                // Dialog total is the amount plus a tenth of it, whatever the stored commission
                // settings say: typing 50 shows 55.0, while the request still sends amount=50.
                float total = val + added;
                // Only empty fields are refused here; a non-empty field then goes straight to
                // Long.parseLong.
                if (entered.getText().toString().equals("") || check.getText().toString().equals("")) {
                    new ShowError(context, "برجاء إدخال رقم الهاتف");
                    charge.setEnabled(true);
                } else {

                    loadbar.setVisibility(View.VISIBLE);
                    currentphone = entered.getText().toString().trim();
                    checkphone = check.getText().toString().trim();
                    // Comparing as numbers means leading zeros are ignored: "0123" and "123" match
                    // here, though the focus listener in checkPhone compares them as strings and
                    // would show the wrong icon.
                    parsedcurrent = Long.parseLong(currentphone);
                    parsedcheck = Long.parseLong(checkphone);
                    if (parsedcheck.equals(parsedcurrent)) {
                        checked.setVisibility(View.VISIBLE);
                        checked.setImageResource(R.drawable.correct);
                        // Both phone numbers must match before the amount is checked, so a
                        // mismatch never reaches this message.
                        if (!chargeval.equals("")) {
                            // Non-cancelable dialog, so it closes only through its two buttons,
                            // and each of them ends in a state where the button is enabled or a
                            // request is in flight.
                            new AlertDialog.Builder(context).setIcon
                                    (android.R.drawable.ic_menu_info_details). //show alert dialog
                                    setTitle("هل أنت متأكد ؟").
                                    setMessage("هل تريد الشحن لهذا الرقم " + currentphone + " بقيمة " + total + " جنية ؟")
                                    .setPositiveButton("نعم", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The button is disabled only once the user confirms.
                                            // Each later exit path (success, refusal, bad reply,
                                            // network error) enables it again.
                                            charge.setEnabled(false);
                                            // Read when the user confirms rather than when the
                                            // handler is installed, so it picks up the token
                                            // stored by the previous reply.
                                            _token = prefs.getString("token", null);
                                            String amount = chrgevalue.getText().toString();
                                            // The token is appended directly after the service
                                            // URL, followed by the phone and the raw amount text;
                                            // the amount is taken again from the field at
                                            // confirmation time.
                                            String url = final_url + _token + "&phone=" + currentphone + "&amount=" + amount;
                                            StringRequest chargereq = new StringRequest(Request.Method.GET, url,
                                                    new Response.Listener<String>() {
                                                        @Override
                                                        public void onResponse(String response) {
                                                            try {
                                                                // Any missing key or non-JSON body throws
                                                                // JSONException and ends in the generic error branch
                                                                // below.
                                                                JSONObject object = new JSONObject(response);
                                                                int status = object.getInt("status");
                                                                // The token is stored before the status is checked,
                                                                // so the next request uses it after a refusal as
                                                                // well; if "_token" is missing, the exception skips
                                                                // this and the old token stays.
                                                                String token = object.getString("_token");
                                                                editor.putString("token", token);
                                                                editor.commit();
                                                                editor.apply();
                                                                if (status == 1) {
                                                                    float amount = Float.parseFloat(object.getString("amount"));
                                                                    int pos = object.getInt("pos");
                                                                    String phone = object.getString("phone");
                                                                    String msg = object.getString("msg");
                                                                    String service_name = object.getString("service_name");
                                                                    String transaction = object.getString("transaction");
                                                                    String date = object.getString("timestamp");
                                                                    float added_tax = Float.parseFloat(object.getString("added_tax"));
                                                                    float total = Float.parseFloat(object.getString("total"));
                                                                    // Every reply field is copied into the result
                                                                    // intent, with the service type as "Title"; the
                                                                    // status put here is always 1 because of the check
                                                                    // above.
                                                                    Intent result = new Intent(context, Final_Result.class);
                                                                    result.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                                    result.putExtra("Title", passedtype);
                                                                    result.putExtra("amount", amount);
                                                                    result.putExtra("status", status);
                                                                    result.putExtra("pos", pos);
                                                                    result.putExtra("phone", phone);
                                                                    result.putExtra("msg", msg);
                                                                    result.putExtra("service", service_name);
                                                                    result.putExtra("transaction", transaction);
                                                                    result.putExtra("date", date);
                                                                    result.putExtra("added_tax", added_tax);
                                                                    result.putExtra("total", total);
                                                                    loadbar.setVisibility(View.INVISIBLE);
                                                                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                                                                    // Fields and labels are reset before the result
                                                                    // screen opens, so coming back shows an empty form.
                                                                    clearAll();
                                                                    charge.setEnabled(true);
                                                                    startActivity(result);
                                                                } else {
                                                                    // Refusal path: the server's own "msg" is shown and
                                                                    // the form is left filled in, so the user can retry.
                                                                    String msg = object.getString("msg");
                                                                    new ShowError(context, msg);
                                                                    loadbar.setVisibility(View.INVISIBLE);
                                                                    charge.setEnabled(true);
                                                                }
                                                            } catch (JSONException e) {
                                                                e.printStackTrace();
                                                                new ShowError(context, "حدث خطأ أثناء التحميل");
                                                                loadbar.setVisibility(View.INVISIBLE);
                                                                charge.setEnabled(true);
                                                            }
                                                        }
                                                    }, new Response.ErrorListener() {
                                                // Called for network failures and timeouts; the form
                                                // is kept as entered.
                                                @Override
                                                public void onErrorResponse(VolleyError error) {
                                                    new ShowError(context, "حدث خطأ أثناء التحميل");
                                                    loadbar.setVisibility(View.INVISIBLE);
                                                    charge.setEnabled(true);
                                                }
                                            }
                                            );
                                            // Thirty second timeout with zero retries, so Volley
                                            // never resends a charge request on its own.
                                            chargereq.setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(30), 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                                            queue.add(chargereq);

                                        }
                                    }).setNegativeButton("إالغاء", new DialogInterface.OnClickListener() {
                                // Cancel leaves the fields as typed and only undoes the progress
                                // bar shown before the dialog.
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    loadbar.setVisibility(View.INVISIBLE);
                                    charge.setEnabled(true);
                                }
                            }).setCancelable(false).show();

                        } else {
                            // Amount empty while both phones match: the progress bar shown above
                            // is hidden again before the error is shown.
                            loadbar.setVisibility(View.INVISIBLE);
                            charge.setEnabled(true);
                            new ShowError(context, "برجاء إدخال قيمة الشحن");
                        }
                    }

                    else {
                        // On a mismatch, the wrong icon is shown and the progress bar made
                        // visible above is hidden again.
                        checked.setVisibility(View.VISIBLE);
                        checked.setImageResource(R.drawable.wrong);
                        loadbar.setVisibility(View.INVISIBLE);
                        charge.setEnabled(true);

                    }

                }
            }
        });

    }

    /**
     * Stops the queue of the view being destroyed; a later onCreateView builds a fresh one.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        queue.stop();
    }

    /**
     * Clears the three inputs and the check icon, and resets the two cost labels to their bare
     * captions; the added-value and total labels keep their last text.
     */
    private void clearAll() {
        entered.setText("");
        check.setText("");
        chrgevalue.setText("");
        checked.setVisibility(View.INVISIBLE);
        TextView min = (TextView) rootview.findViewById(R.id.youget);
        TextView urbenifit = (TextView) rootview.findViewById(R.id.youhave);
        min.setText("سيتم خصم : ");
        urbenifit.setText("عمولتك : ");
    }

    /**
     * Sets the service caption, its font and logo from the "from" extra; unknown or missing types
     * fall to the last branch.
     */
    private void changeAttr() {
        Bundle data = getActivity().getIntent().getExtras();
        // Re-reading with a "" default means the equals calls below never see null, though
        // getExtras itself must be non-null.
        passedtype = data.getString("from", "");
        TextView currentservice = (TextView) rootview.findViewById(R.id.currentservice);
        Typeface typeFace = Typeface.createFromAsset(context.getAssets(), "fonts/Luma-Regular.ttf");
        currentservice.setTypeface(typeFace);
        ImageView currentservicelogo = (ImageView) rootview.findViewById(R.id.imageButton);
        if (passedtype.equals("etisalat")) {
            currentservice.setText("شحن \n إتصالات");
            currentservicelogo.setBackgroundResource(R.drawable.etisalatmini);
        } else if (passedtype.equals("mobinil")) {
            currentservice.setText("شحن \n أورنج");
            currentservicelogo.setBackgroundResource(R.drawable.mobinilmini);
        }else if (passedtype.equals("link"))
        {
            // For "link" the phone fields also get new hints and a 10-character limit, applied to
            // both fields so a matching pair stays possible.
            currentservice.setText("فاتورة \n Linkdsl");
            currentservicelogo.setBackgroundResource(R.drawable.billsmini);
            entered.setHint("رقم التليفون");
            entered.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
            check.setHint("تأكيد رقم التليفون");
            check.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
        }
        else {
            // Fallback caption and logo, shown for "voda" and any other type.
            currentservice.setText("شحن \n فودافون");
            currentservicelogo.setBackgroundResource(R.drawable.vodamini);
        }
    }

    /**
     * Shows the balance section only when the stored value equals "checked"; a null or any other
     * value hides it with GONE, so it takes no space.
     */
    public void hideProfit() {
        LinearLayout bill_layout = (LinearLayout) rootview.findViewById(R.id.balanceinq);
        SharedPreferances preferances = new SharedPreferances();
        String status = preferances.getValue(getActivity());
        if (status != null && status.equals("checked")) {
            bill_layout.setVisibility(View.VISIBLE);
        } else {
            bill_layout.setVisibility(View.GONE);
        }
    }
    /**
     * Touching the background layout hides the soft keyboard of whichever view has focus.
     */
    public void hideKeypad()
    {
        RelativeLayout rechargeactivity = (RelativeLayout)rootview.findViewById(R.id.recharge_activity2);
        rechargeactivity.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                View view = getActivity().getCurrentFocus();
                if (view != null)
                {
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                // Returning true consumes the touch, so the layout reports it as handled whether
                // or not a keyboard was showing.
                return true;
            }
        });
    }
    /**
     * Assigns the amount field and adds two focus-loss listeners: one compares the phone fields,
     * the other previews the costs for the current service.
     */
    public void checkPhone()
    {
        chrgevalue = (EditText)rootview.findViewById(R.id.chargevalue);
         check.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Runs only when the confirmation field loses focus; gaining focus does nothing.
                if(!hasFocus)
                {
                    currentphone = entered.getText().toString().trim();
                    checkphone = check.getText().toString().trim();
                    // Plain string comparison after trimming, so two empty fields count as a match
                    // and show the correct icon.
                    if(checkphone.equals(currentphone))
                    {
                        checked.setVisibility(View.VISIBLE);
                        checked.setImageResource(R.drawable.correct);
                    }
                    else
                    {

                        {
                            checked.setVisibility(View.VISIBLE);
                            checked.setImageResource(R.drawable.wrong);
                        }
                    }
                }
            }
        });

        chrgevalue.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus)
                {
                    TextView min = (TextView) rootview.findViewById(R.id.youget);
                    TextView urbenifit = (TextView) rootview.findViewById(R.id.youhave);
                    TextView added_value = (TextView) rootview.findViewById(R.id.added_value_recharege);
                    TextView total_value = (TextView) rootview.findViewById(R.id.total_value_recharge);
                    // An empty amount shows an error instead of a preview; non-numeric text would
                    // reach Float.parseFloat.
                    if(chrgevalue != null && chrgevalue.length()>0) {
                        float parsedval = Float.parseFloat(chrgevalue.getText().toString());
                         // Reads the "comission" preferences; each service has its own value and
                         // tax keys, and a missing key reads as 0.
                         SharedPreferences get_comissions = context.getSharedPreferences("comission", Context.MODE_PRIVATE);
                        Bundle data = getActivity().getIntent().getExtras();
                        passedtype = data.getString("from", "");
                        // Any type not listed, or none, leaves the four labels unchanged.
                        switch (passedtype) {
                            // For "etisalat" with no stored value: at 100 the percent is 1.9,
                            // added is 10.0 and total 110.0, so about 108.1 is shown as deducted.
                            case "etisalat":
                                float new_comission = get_comissions.getFloat("value0", 0);
                                float add_tax = get_comissions.getFloat("tax0", 0);
                                // A stored value of exactly 0 counts the same as none, and then
                                // the built-in rate and the tenth-of-amount addition are used.
                                if (new_comission == 0) {
                                    float percent = (1.9f * parsedval) / 100;
                                    float added = parsedval * 0.1f;
                                    float total = parsedval + added;
                                    float result = total - percent;
                                    String parsedresult = String.valueOf(result);
                                    String persentval = String.valueOf(percent);
                                    min.setText("سيتم خصم : " + parsedresult);
                                    urbenifit.setText("عمولتك : " + persentval);
                                    added_value.setText("القيمة المضافة :" + added);
                                    total_value.setText("القيمة المستحقة :" + total);
                                } else {
                                    // Stored-settings branch: the percent scales with the amount
                                    // but the tax is a flat sum. For example, with value 2.5, tax
                                    // 3 and amount 100 this gives percent 2.5, total 103.0 and
                                    // 100.5 deducted.
                                    float percent = (parsedval * new_comission) / 100;
                                    float total = parsedval + add_tax;
                                    float result = total - percent;
                                    String parsedresult = String.valueOf(result);
                                    String persentval = String.valueOf(percent);
                                    min.setText("سيتم خصم : " + parsedresult);
                                    urbenifit.setText("عمولتك : " + persentval);
                                    added_value.setText("القيمة المضافة :" + add_tax);
                                    total_value.setText("القيمة المستحقة :" + total);
                                }
                                break;
                            // Same arithmetic as above using the "value5"/"tax5" keys and a 1.8
                            // built-in rate: 100 gives 1.8, 110.0 and about 108.2.
                            case "mobinil":
                                float new_comission5 = get_comissions.getFloat("value5", 0);
                                float add_tax5 = get_comissions.getFloat("tax5", 0);
                                if (new_comission5 == 0) {
                                    float percent = (1.8f * parsedval) / 100;
                                    float added = parsedval * 0.1f;
                                    float total = parsedval + added;
                                    float result = total - percent;
                                    String parsedresult = String.valueOf(result);
                                    String persentval = String.valueOf(percent);
                                    min.setText("سيتم خصم : " + parsedresult);
                                    urbenifit.setText("عمولتك : " + persentval);
                                    added_value.setText("القيمة المضافة :" + added);
                                    total_value.setText("القيمة المستحقة :" + total);
                                } else {
                                    float percent = (parsedval * new_comission5) / 100;
                                    float total = parsedval + add_tax5;
                                    float result = total - percent;
                                    String parsedresult = String.valueOf(result);
                                    String persentval = String.valueOf(percent);
                                    min.setText("سيتم خصم : " + parsedresult);
                                    urbenifit.setText("عمولتك : " + persentval);
                                    added_value.setText("القيمة المضافة :" + add_tax5);
                                    total_value.setText("القيمة المستحقة :" + total);
                                }
                                break;
                            // Same arithmetic using the "value7"/"tax7" keys and the same 1.9
                            // built-in rate as "etisalat".
                            case "voda":
                                float new_comission7 = get_comissions.getFloat("value7", 0);
                                float add_tax7 = get_comissions.getFloat("tax7", 0);
                                if (new_comission7 == 0) {
                                    float percent = (1.9f * parsedval) / 100;
                                    float added = parsedval * 0.1f;
                                    float total = parsedval + added;
                                    float result = total - percent;
                                    String parsedresult = String.valueOf(result);
                                    String persentval = String.valueOf(percent);
                                    min.setText("سيتم خصم : " + parsedresult);
                                    urbenifit.setText("عمولتك : " + persentval);
                                    added_value.setText("القيمة المضافة :" + added);
                                    total_value.setText("القيمة المستحقة :" + total);
                                } else {
                                    float percent = (parsedval * new_comission7) / 100;
                                    float total = parsedval + add_tax7;
                                    float result = total - percent;
                                    String parsedresult = String.valueOf(result);
                                    String persentval = String.valueOf(percent);
                                    min.setText("سيتم خصم : " + parsedresult);
                                    urbenifit.setText("عمولتك : " + persentval);
                                    added_value.setText("القيمة المضافة :" + add_tax7);
                                    total_value.setText("القيمة المستحقة :" + total);
                                }
                                break;
                            // Same arithmetic using the "value21"/"tax21" keys and a 2.0 built-in
                            // rate: 100 gives 2.0, 110.0 and 108.0.
                            case "link":
                                float new_comission21 = get_comissions.getFloat("value21", 0);
                                float add_tax21 = get_comissions.getFloat("tax21", 0);
                                if (new_comission21 == 0) {
                                    float percent = (2.0f * parsedval) / 100;
                                    float added = parsedval * 0.1f;
                                    float total = parsedval + added;
                                    float result = total - percent;
                                    String parsedresult = String.valueOf(result);
                                    String persentval = String.valueOf(percent);
                                    min.setText("سيتم خصم : " + parsedresult);
                                    urbenifit.setText("عمولتك : " + persentval);
                                    added_value.setText("القيمة المضافة :" + added);
                                    total_value.setText("القيمة المستحقة :" + total);
                                } else {
                                    float percent = (parsedval * new_comission21) / 100;
                                    float total = parsedval + add_tax21;
                                    float result = total - percent;
                                    String parsedresult = String.valueOf(result);
                                    String persentval = String.valueOf(percent);
                                    min.setText("سيتم خصم : " + parsedresult);
                                    urbenifit.setText("عمولتك : " + persentval);
                                    added_value.setText("القيمة المضافة :" + add_tax21);
                                    total_value.setText("القيمة المستحقة :" + total);
                                }
                                break;
                        }
                    }

                    else
                    {
                        // Shown each time the amount field loses focus while empty, including when
                        // the user only passes through it.
                        new ShowError(context, "يجب إدخال قيمة لحساب الفائدة");
                    }

                }
            }
        });
    }
}
