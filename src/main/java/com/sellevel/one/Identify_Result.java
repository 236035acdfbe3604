/*
 * Shows a bill passed in through intent extras and works out the commission split for that service
 * from locally stored rates. On a confirmed payment it sends one GET and opens Bill_result with
 * the server's echo of the transaction. The service label in the "service" extra drives both
 * steps: it picks the stored rate key and its default, and it picks which All_URLs payment address
 * is used. The session token lives in the logindata preferences; it is read at each tap and
 * replaced by the _token that every parseable reply carries, so each request uses the newest
 * token. The charge button stays disabled from its tap until the dialog is dismissed or the
 * request finishes.
 */
package com.sellevel.one;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class Identify_Result extends Activity {

    TextView title,caustomername,showphone,bill_value,fee,net_value,youget,youhave;
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    /**
     * url2 and final_url2 are fields rebuilt on each confirmed payment, and _token is refreshed
     * from preferences on every tap.
     */
    String url2,final_url2,_token,r_msg;
    RequestQueue queue;


    @Override
    protected void onCreate(final Bundle savedInstanceState) {

       // to remobe title bar from the page
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // to remove the notification bar
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/Luma-Regular.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build()
        );
        super.onCreate(savedInstanceState);
        setContentView(R.layout.identify_result);
        queue = Volley.newRequestQueue(this);

        preferences = getSharedPreferences("logindata", MODE_PRIVATE);
        // The editor is kept as a field so the response handler can store the token the server
        // returns.
        editor = preferences.edit();

        //getting data from intent
        final Bundle bundle = getIntent().getExtras();

        // A missing string extra comes back null, and a missing float or int extra comes back 0.
        final String type = bundle.getString("service");
        final String userphone = bundle.getString("phone");
        final String username = bundle.getString("customer");
        final float amount = bundle.getFloat("amount");
        final float fees = bundle.getFloat("fees");
        final float total = bundle.getFloat("total");
        final String brn = bundle.getString("brn");
        final int requst_id = bundle.getInt("requst_id");


        System.out.println(type);

        //confirm button
        final Button charge = (Button) findViewById(R.id.charge);
        charge.setEnabled(true);
        charge.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Re-enabled on cancel (button, back or outside touch), on a status response, on an
                // unreadable reply, and on a network error.
                charge.setEnabled(false);
                // Read at tap time rather than in onCreate, so a token saved by an earlier reply
                // is the one sent.
                _token = preferences.getString("token",null);

                    // Nothing is sent until the positive button is pressed.
                    new AlertDialog.Builder(Identify_Result.this)
                            .setTitle("هل أنت متأكد ؟")
                            .setMessage("هل تريد دفع الفاتورة لهذا الرقم " +userphone)
                            .setIcon(R.drawable.ic_dialog_alert)
                            .setPositiveButton("نعم", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    // The service label must match a case exactly; a label with no
                                    // case leaves final_url2 holding whatever it held before this
                                    // tap.
                                    if(type != null){
                                        switch (type) {
                                            case "فاتورة اتصالات":
                                                final_url2 = new All_URLs().getEts_payment();
                                                break;
                                            case "فاتورة أورنج":
                                                final_url2 = new All_URLs().getOrng_payment();
                                                break;
                                            case "فاتورة فودافون":
                                                final_url2 = new All_URLs().getVoda_payment();
                                                break;
                                            case "فاتورة تي داتا":
                                                final_url2 = new All_URLs().getTedata_payment();
                                                break;
                                            case "فاتورة المصرية للإتصالات":
                                                final_url2 = new All_URLs().getEg_payment();
                                                break;
                                            case "فواتير":
                                                final_url2 = new All_URLs().getAdsl_payment();
                                                break;
                                        }
                                    }
                                    try {
                                        //checking if the inquired payment is ADSL we don't need always the Billing reference number(BRN) and request_id
                                        if(final_url2.equals(new All_URLs().getAdsl_payment())){
                                            url2 = final_url2+_token+"&fees="+fees+"&total="+total+"&phone="+userphone+"&amount="+amount+"&customer_name="+ URLEncoder.encode(username, "UTF-8");

                                        }else{
                                            url2 = final_url2+_token+"&fees="+fees+"&total="+total+"&phone="+userphone+"&amount="+amount+"&customer_name="+URLEncoder.encode(username, "UTF-8")+"&brn="+ URLEncoder.encode(brn, "UTF-8")+"&request_id="+requst_id;
                                        }
                                    } catch (UnsupportedEncodingException e) {
                                        // UTF-8 is supported on every Java platform, so this catch
                                        // is not expected to run.
                                        e.printStackTrace();
                                    }


                                    // Volley delivers both callbacks on the main thread, which is
                                    // why they can touch the button, toasts and dialogs directly.
                                    StringRequest pay = new StringRequest(Request.Method.GET, url2, new Response.Listener<String>() {
                                        @Override
                                        public void onResponse(String response) {

                                            try {

                                                JSONObject jsonObject = new JSONObject(response);

                                                // Each get* call throws JSONException when its key
                                                // is missing, so every field below is required even
                                                // for a failed status. The token is saved before the
                                                // fields after it are read.
                                                int r_status = jsonObject.getInt("status");
                                                r_msg = jsonObject.getString("msg");
                                                String r_token = jsonObject.getString("_token");
                                                editor.putString("token",r_token);
                                                // apply updates the in-memory preferences at once
                                                // and writes to disk in the background, so the next
                                                // tap already sees the new token.
                                                editor.apply();
                                                String r_service_name = jsonObject.getString("service_name");
                                                String r_customer_name = jsonObject.getString("customer_name");
                                                String r_phone = jsonObject.getString("phone");
                                                // getString also returns the text of a JSON number,
                                                // so these parse whether the reply sends the values
                                                // quoted or bare.
                                                float r_amount = Float.parseFloat(jsonObject.getString("amount"));
                                                float r_fees = Float.parseFloat(jsonObject.getString("fees"));
                                                float r_total = Float.parseFloat(jsonObject.getString("total"));
                                                int r_pos = jsonObject.getInt("pos");
                                                String r_timestamp = jsonObject.getString("timestamp");

                                                // Only status 1 counts as success; any other value
                                                // just shows the server message and frees the
                                                // button.
                                                if (r_status == 1){

                                                    Toast.makeText(Identify_Result.this, r_msg, Toast.LENGTH_LONG).show();

                                                    // The values passed on come from the server reply,
                                                    // not from the extras this screen was opened with.
                                                    Intent show = new Intent(Identify_Result.this, Bill_result.class);
                                                    // With CLEAR_TOP, if a Bill_result is already in the
                                                    // task, the activities above it are closed before it
                                                    // is shown with these extras.
                                                    show.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                    show.setAction("Bill_Result");
                                                    show.putExtra("service", r_service_name);
                                                    show.putExtra("customer", r_customer_name);
                                                    show.putExtra("phone", r_phone);
                                                    show.putExtra("amount", r_amount);
                                                    show.putExtra("fees", r_fees);
                                                    show.putExtra("total", r_total);
                                                    show.putExtra("pos", r_pos);
                                                    show.putExtra("date", r_timestamp);

                                                    // Re-enabled before leaving, so the button works if
                                                    // the user returns to this screen.
                                                    charge.setEnabled(true);
                                                    startActivity(show);
                                                }else {
                                                    Toast.makeText(Identify_Result.this, r_msg, Toast.LENGTH_LONG).show();
                                                    charge.setEnabled(true);
                                                }


                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                                // A reply that is not JSON, or that lacks any of the
                                                // required keys, ends here.
                                                new ShowError(Identify_Result.this,"حدث خطأ أثناء التحميل");
                                                charge.setEnabled(true);
                                            }

                                        }
                                    }, new Response.ErrorListener() {
                                        public void onErrorResponse(VolleyError error) {
                                            new ShowError(Identify_Result.this,"حدث خطأ أثناء التحميل");
                                            charge.setEnabled(true);
                                        }
                                    });

                                    // Same single-attempt, 30-second policy as the requests on the
                                    // other screens.
                                    pay.setRetryPolicy(new DefaultRetryPolicy(
                                            (int) TimeUnit.SECONDS.toMillis(30),
                                            0,
                                            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

                                    queue.add(pay);

                                }
                            })
                            .setNegativeButton("إلغاء", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    // Nothing has been sent at this point, so cancelling only
                                    // frees the button.
                                    charge.setEnabled(true);
                                    //Cancel
                                }
                            })
                            .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    charge.setEnabled(true);
                                }
                            })
                            .show();

            }
        });

        title = (TextView) findViewById(R.id.identifytitle);
        showphone = (TextView) findViewById(R.id.phonenumber);
        caustomername = (TextView) findViewById(R.id.caustomername);
        bill_value = (TextView) findViewById(R.id.bill_value);
        fee = (TextView) findViewById(R.id.tax);
        net_value = (TextView) findViewById(R.id.net_value);
        youget = (TextView) findViewById(R.id.youget);
        youhave = (TextView) findViewById(R.id.youhave);


        //showing data using TextViews
        caustomername.setText(username);
        // Concatenating a float prints Java's form, e.g. 50f shows as 50.0.
        bill_value.setText(amount+"");
        // append keeps the title text from the layout and adds the service label after it.
        title.append(type);
        fee.setText(fees+"");
        net_value.setText(total+"");
        showphone.setText(userphone);


        //retrieving data from the SharedPrefencess and manipulate with them
        SharedPreferences get_comissions = getSharedPreferences("comission", MODE_PRIVATE);

        // Each service label has its own rate key and fallback: value2 falls back to 1, value4 to
        // 2.5, and value3, value19, value20 and value22 to 2. youget gets total minus the rate,
        // and youhave gets total minus that, which is the rate itself up to float rounding. For
        // example, total 52.5 with no stored value4 gives 50.0 and 2.5. A null or unlisted label
        // leaves both views as the layout set them.
        if(type!= null){
            switch (type) {
                case "فاتورة أورنج":
                    float new_comission2 = get_comissions.getFloat("value2",0f);
                    // A stored rate of exactly 0 cannot be told apart from a missing one, so it
                    // also takes the fixed default.
                    if(new_comission2 == 0f){
                        float percent0 = total - 1;
                        float result0 = total - percent0;
                        String parsedresult = String.valueOf(result0);
                        String persentval = String.valueOf(percent0);
                        youget.append(persentval);
                        youhave.append(parsedresult);
                    }else{
                        // With a stored rate of 3 and a total of 40, this appends 37.0 to youget
                        // and 3.0 to youhave.
                        float percent = total - new_comission2;
                        float result = total - percent;
                        String parsedresult = String.valueOf(result);
                        String persentval = String.valueOf(percent);
                        youget.append(persentval);
                        youhave.append(parsedresult);
                    }

                    break;
                case "فاتورة اتصالات":
                    float new_comission3 = get_comissions.getFloat("value3",0f);
                    if(new_comission3 == 0f){
                        float percent0 = total - 2;
                        float result0 = total - percent0;
                        String parsedresult = String.valueOf(result0);
                        String persentval = String.valueOf(percent0);
                        youget.append(persentval);
                        youhave.append(parsedresult);
                    }else{
                        float percent = total - new_comission3;
                        float result = total - percent;
                        String parsedresult = String.valueOf(result);
                        String persentval = String.valueOf(percent);
                        youget.append(persentval);
                        youhave.append(parsedresult);
                    }

                    break;
                case "فاتورة فودافون":
                    float new_comission4 = get_comissions.getFloat("value4",0f);
                    if(new_comission4 == 0f){
                        float percent0 = total - 2.5f;
                        float result0 = total - percent0;
                        String parsedresult = String.valueOf(result0);
                        String persentval = String.valueOf(percent0);
                        youget.append(persentval);
                        youhave.append(parsedresult);
                    }else{
                        float percent = total - new_comission4;
                        float result = total - percent;
                        String parsedresult = String.valueOf(result);
                        String persentval = String.valueOf(percent);
                        youget.append(persentval);
                        youhave.append(parsedresult);
                    }

                    break;
                case "فاتورة تي داتا":
                    float new_comission19 = get_comissions.getFloat("value19",0f);
                    if(new_comission19 == 0f){
                        float percent0 = total - 2;
                        float result0 = total - percent0;
                        String parsedresult = String.valueOf(result0);
                        String persentval = String.valueOf(percent0);
                        youget.append(persentval);
                        youhave.append(parsedresult);
                    }else{
                        float percent = total - new_comission19;
                        float result = total - percent;
                        String parsedresult = String.valueOf(result);
                        String persentval = String.valueOf(percent);
                        youget.append(persentval);
                        youhave.append(parsedresult);
                    }

                    break;
                case "فاتورة المصرية للإتصالات":
                    float new_comission20 = get_comissions.getFloat("value20",0f);
                    if(new_comission20 == 0f){
                        float percent0 = total - 2;
                        float result0 = total - percent0;
                        String parsedresult = String.valueOf(result0);
                        String persentval = String.valueOf(percent0);
                        youget.append(persentval);
                        youhave.append(parsedresult);
                    }else{
                        float percent = total - new_comission20;
                        float result = total - percent;
                        String parsedresult = String.valueOf(result);
                        String persentval = String.valueOf(percent);
                        youget.append(persentval);
                        youhave.append(parsedresult);
                    }

                    break;
                case "فواتير":
                    float new_comission22 = get_comissions.getFloat("value22",0f);
                    if(new_comission22 == 0f){
                        float percent0 = total - 2;
                        float result0 = total - percent0;
                        String parsedresult = String.valueOf(result0);
                        String persentval = String.valueOf(percent0);
                        youget.append(persentval);
                        youhave.append(parsedresult);
                    }else{
                        float percent = total - new_comission22;
                        float result = total - percent;
                        String parsedresult = String.valueOf(result);
                        String persentval = String.valueOf(percent);
                        youget.append(persentval);
                        youhave.append(parsedresult);
                    }

                    break;
            }
        }

        // ckecking the status of the balance inquires layout visibilty
        LinearLayout bill_layout = (LinearLayout) findViewById(R.id.balanceinq);
        // Only the exact string checked shows the balance block; null or any other value hides it.
        SharedPreferances preferances = new SharedPreferances();
        String status = preferances.getValue(Identify_Result.this);
        if(status != null){
            if (status.equals("checked") ){
                bill_layout.setVisibility(View.VISIBLE);
            }else {
                bill_layout.setVisibility(View.GONE);
            }
        }else{
            bill_layout.setVisibility(View.GONE);
        }

    }

    private void clearAll() {

        caustomername.setText("");
        showphone.setText("");
        bill_value.setText("");
        fee.setText("");
        net_value.setText("");
        youget.setText("سيتم خصم:");
        youhave.setText("عمولتك :");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping this activity's own queue keeps its dispatcher threads from outliving it.
        queue.stop();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets the font configured in onCreate apply to this activity's
        // views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

}
