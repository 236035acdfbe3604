/*
 * Shows a bill-inquiry screen for one telecom or internet service, chosen from the hosting
 * activity's intent extras, and sends the entered phone number to that service's inquiry URL.
 * onCreateView picks the URL and wires the button and the keyboard-hiding touch handler. It then
 * sets the title and logo and creates the Volley queue that onDestroyView stops. A valid tap
 * builds a GET URL from the stored login token; a status 1 reply opens Identify_Result with the
 * bill details, and each parsed reply's _token replaces the stored one in the logindata
 * preferences.
 */
package com.sellevel.one.fragments;

import android.app.Fragment;
import android.content.Context;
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
import com.sellevel.one.Identify_Result;
import com.sellevel.one.R;
import com.sellevel.one.ShowError;

import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class Bill  extends Fragment{
    View rootview;
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    /**
     * final_url is fixed once per view in onCreateView; url and _token are rebuilt from it and the
     * stored token on each valid tap.
     */
    String url , _token , final_url;
    EditText phonenum;
    Context context;
    Button identify;
    ProgressBar loading;
    RequestQueue queue;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootview = inflater.inflate(R.layout.bills_activity, container, false);
        identify = (Button) rootview.findViewById(R.id.charge);
        identify.setEnabled(true);
        loading=(ProgressBar) rootview.findViewById(R.id.progressBar3);

        // Precondition: the activity's intent must carry extras, since getExtras is dereferenced
        // directly. A from value of etisalat or voda picks those inquiry URLs; any other value, or
        // none, falls through to the orange URL.
        String passedtype = getActivity().getIntent().getExtras().getString("from");
        if(passedtype != null && passedtype.equals("etisalat")){
            final_url = new All_URLs().getEts_inquary();

        }
        else if(passedtype != null && passedtype.equals("voda")){
            final_url = new All_URLs().getVoda_inquary();
        }
        else{
            final_url = new All_URLs().getOrng_inquary();
        }
        // BillsFragment rows 0-2 send "BillsKey" (tedata, egy, adsl) and no "from".
        String billskey = getActivity().getIntent().getExtras().getString("BillsKey");
        // Runs after the from branch so a BillsKey, when present, overrides the URL chosen there;
        // with no from and BillsKey egy, final_url ends as the egy URL.
        if ("tedata".equals(billskey)) final_url = new All_URLs().getTedata_inquary();
        else if ("egy".equals(billskey)) final_url = new All_URLs().getEg_inquary();
        else if ("adsl".equals(billskey)) final_url = new All_URLs().getAdsl_inquary();
        chargeBTN();
        hideKeypad();
        changeAttr();
        // The helpers above only register listeners, so assigning context after them works: it is
        // read only inside those listeners, which fire after onCreateView has returned.
        context= getActivity();
        // A fresh queue is made for each view and stopped in onDestroyView, so its dispatchers do
        // not outlive the view.
        queue = Volley.newRequestQueue(context);
        return rootview;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        queue.stop();
    }

    private void hideKeypad() {
        RelativeLayout billactivity = (RelativeLayout) rootview.findViewById(R.id.bill_activity);
        // Touching anywhere on the root layout hides the soft keyboard of whichever view has
        // focus; returning true consumes the touch.
        billactivity.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                View view = getActivity().getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                return true;
            }
        });
    }

    private void chargeBTN() {
        // Only the token is read and written in the logindata preferences here; editor is shared
        // with the response handler that stores each new token.
        preferences = getActivity().getSharedPreferences("logindata", Context.MODE_PRIVATE);
        editor = preferences.edit();
        identify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is disabled and the spinner shown before validation so repeated taps
                // cannot queue duplicate inquiries. The invalid, error, unreadable reply, status 1
                // and status 0 paths each re-enable the button.
                identify.setEnabled(false);
                loading.setVisibility(View.VISIBLE);
                phonenum = (EditText) rootview.findViewById(R.id.mobnumbill);
                String enteredphone = phonenum.getText().toString().trim();
                // Input is trimmed first, and anything under 10 characters is rejected without a
                // request: 012345678 (9 characters) fails, while 0123456789 (10) is sent. The
                // length check alone decides, since the other two conditions cover the same empty
                // case.
                if (enteredphone.equals("") || enteredphone.length() == 0 || enteredphone.length()<10) {
                    identify.setEnabled(true);
                    new ShowError(context,"رقم الهاتف غير صحيح");
                    loading.setVisibility(View.INVISIBLE);
                }else {
                    _token = preferences.getString("token", null);
                    // The token is appended to final_url with no separator, so final_url must end
                    // just where the token value begins; the phone follows as a phone parameter. A
                    // missing token concatenates as the text null.
                    url = final_url + _token + "&phone=" + enteredphone;
                    StringRequest bill_requst = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            JSONObject object;
                            try {
                                object = new JSONObject(response);
                                int status = object.getInt("status");
                                // The token is saved before status is checked, so success and
                                // failure replies alike replace the stored token for the next
                                // request.
                                String token = object.getString("_token");
                                editor.putString("token", token);
                                editor.apply();

                                if (status == 1) {
                                    String msg = object.getString("msg");
                                    String service = object.getString("service_name");
                                    String customer_name = object.getString("customer_name");
                                    String phone = object.getString("phone");
                                    // Money fields arrive as strings and are passed on as float
                                    // extras.
                                    float amount = Float.parseFloat(object.getString("amount"));
                                    float fees = Float.parseFloat(object.getString("fees"));
                                    float total = Float.parseFloat(object.getString("total"));
                                    String brn = object.getString("brn");
                                    int request_id = object.getInt("request_id");
                                    // The extra keys, including requst_id as spelled, must match
                                    // the keys the receiving activity reads.
                                    Intent show = new Intent(context, Identify_Result.class);
                                    show.putExtra("service", service);
                                    show.putExtra("customer", customer_name);
                                    show.putExtra("phone", phone);
                                    show.putExtra("amount", amount);
                                    show.putExtra("fees", fees);
                                    show.putExtra("total", total);
                                    show.putExtra("brn", brn);
                                    show.putExtra("requst_id", request_id);
                                    // Clearing the field means returning to this screen starts
                                    // with an empty number.
                                    phonenum.setText("");
                                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                                    loading.setVisibility(View.INVISIBLE);
                                    startActivity(show);
                                   identify.setEnabled(true);
                                } else if (status == 0) {
                                    String msg = object.getString("msg");
                                    identify.setEnabled(true);
                                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                                    loading.setVisibility(View.INVISIBLE);
                                }

                            } catch (JSONException e) {
                                // Reached when the reply is not JSON or lacks a field the active
                                // branch reads; if status or _token is missing, the stored token
                                // stays unchanged.
                                e.printStackTrace();
                                identify.setEnabled(true);
                                new ShowError(context, "حدث خطأ أثناء التحميل");
                                loading.setVisibility(View.INVISIBLE);
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            identify.setEnabled(true);
                            new ShowError(context, "حدث خطأ أثناء التحميل");
                            loading.setVisibility(View.INVISIBLE);
                        }
                    });
                    // Timeout is 30 seconds (30000 ms) with 0 retries, so a slow inquiry goes once
                    // to the error listener instead of being sent again.
                    bill_requst.setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(30), 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                    queue.add(bill_requst);
                }
            }
        });
    }

    /**
     * BillsKey takes priority over from here, matching the URL choice in onCreateView.
     */
    private void changeAttr(){
        String passedtype = getActivity().getIntent().getExtras().getString("from");
        // change attribute by the service
        TextView currentservice = (TextView) rootview.findViewById(R.id.currentservice);
        final Typeface typeFace = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Luma-Regular.ttf");
        currentservice.setTypeface(typeFace);
        ImageView currentservicelogo = (ImageView) rootview.findViewById(R.id.imageButton);
        // set the title and logo, and for etisalat limit the phone length
        String billskey = getActivity().getIntent().getExtras().getString("BillsKey");
        if (billskey != null) {
            // Nested choice: tedata and egy get their own titles, and any other BillsKey, such as
            // adsl, gets the ADSL title.
            currentservice.setText(billskey.equals("tedata") ? "فاتورة \n تي داتا" : billskey.equals("egy") ? "فاتورة \n المصرية للإتصالات" : "فواتير \n ADSL");
            currentservicelogo.setBackgroundResource(R.drawable.billsmini);
        } else if ("etisalat".equals(passedtype)) {
            phonenum =(EditText) rootview.findViewById(R.id.mobnumbill);
            currentservice.setText("فاتورة \n إتصالات");
            currentservicelogo.setBackgroundResource(R.drawable.etisalatmini);
            // The filter caps typed input at 11 characters, so with the 10-character minimum in
            // chargeBTN an etisalat number is 10 or 11 characters long.
            phonenum.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
        } else if("mobinil".equals(passedtype)){
            currentservice.setText("فاتورة \n أورنج");
            currentservicelogo.setBackgroundResource(R.drawable.mobinilmini);
        } else { // for vodafone
            // Any from value not matched above, including voda or none at all, lands here.
            currentservice.setText("فاتورة \n فودافون");
            currentservicelogo.setBackgroundResource(R.drawable.vodamini);
        }
    }
}
