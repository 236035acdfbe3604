/*
 * Lets the user pick a voucher value for one of nine services chosen by the host activity's
 * "GameKey" extra, shows the deduction and commission that value would give, and requests the
 * voucher over HTTP. onCreateView finds the views, then changeAttr fills the spinner with labels
 * and a parallel array of amounts and sets the base URL. Each real selection stores its amount in
 * card_equality and calls calculatProfit. The charge button asks for confirmation, then sends a
 * GET carrying the saved token and that amount through a Volley queue. Every parsed response
 * replaces the stored token, and a success opens Result with the voucher details and resets the
 * form.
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
import android.support.design.widget.Snackbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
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
import com.sellevel.one.Login;
import com.sellevel.one.R;
import com.sellevel.one.Result;
import com.sellevel.one.Settings;
import com.sellevel.one.SharedPreferances;
import com.sellevel.one.ShowError;

import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment holding the voucher form; its fields carry state between the spinner listener, the
 * confirmation dialog and the Volley callbacks, which Volley delivers on the main thread by
 * default.
 */
public class Game extends Fragment {
    View rootview;
    Button charge;
    Spinner values_spinner;
    /**
     * Labels for service key 0, the only key whose label array is kept in a field; the other keys
     * keep theirs local to changeAttr.
     */
    String[] silkroad;
    /**
     * Progress indicator shown while a charge is in progress; every branch that ends the charge
     * flow sets it back to INVISIBLE.
     */
    ProgressBar loading;
    /**
     * Built once per view in onCreateView and stopped in onDestroyView.
     */
    RequestQueue queue;
    /**
     * Base request URL for the selected service, set by changeAttr; the token and amount are
     * appended to it only when a charge is confirmed.
     */
    private String final_url;
    Context context;
    /**
     * Read from "logindata" just before each request, because each parsed response stores a new
     * token under the same key.
     */
    String _token;
    /**
     * Amount of the last real spinner selection, e.g. 100.0 for key 0 at position 3; it is what
     * the request sends as the amount parameter.
     */
    private float card_equality;
    /**
     * Both refer to the "logindata" preferences and are assigned in chargeBTN, before any click
     * handler that uses them can run.
     */
    SharedPreferences prefs;
    SharedPreferences.Editor editor;


    public float getCard_equality() {
        return card_equality;
    }
    public void setCard_equality(float card_equality) {
        this.card_equality = card_equality;
    }

    public String getFinal_url() {
        return final_url;
    }
    public void setFinal_url(String final_url) {
        this.final_url = final_url;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootview = inflater.inflate(R.layout.games_applay,container,false);
        // Makes the host call onCreateOptionsMenu and onOptionsItemSelected for this fragment.
        setHasOptionsMenu(true);
        charge = (Button)rootview.findViewById(R.id.chargecard);
        loading=(ProgressBar)rootview.findViewById(R.id.progressBarcard);
        // Context and queue are set before the helpers run, because the handlers they install use
        // both.
        context = getActivity();
        queue = Volley.newRequestQueue(context);

        // Order matters only loosely: changeAttr assigns values_spinner after chargeBTN, which
        // works because the charge listener reads the spinner only when the button is clicked,
        // after this method has returned.
        hideProfit();
        chargeBTN();
        hideKeypad();
        changeAttr();
        return  rootview;
    }

    /**
     * Touching the background layout hides the soft keyboard for whichever view currently has
     * focus.
     */
    private void hideKeypad() {
        RelativeLayout gameactivity = (RelativeLayout)rootview.findViewById(R.id.game_activity);
        gameactivity.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                View view = getActivity().getCurrentFocus();
                // getCurrentFocus returns null when nothing is focused, and then there is no
                // keyboard window token to hide.
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                // Returning true consumes the touch, so the layout keeps receiving the rest of
                // that gesture.
                return true;
            }
        });

    }

    /**
     * Installs the charge flow: check the selection, ask for confirmation, send one request, then
     * handle success, a refusal from the server, unparsable JSON or a network failure.
     */
    private void chargeBTN(){
        prefs = getActivity().getSharedPreferences("logindata",Context.MODE_PRIVATE);
        editor = prefs.edit();
        charge.setEnabled(true);
        charge.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The spinner is shown before the selection is checked, so the branch that rejects
                // the selection must hide it again.
                loading.setVisibility(View.VISIBLE);
                // Position 0 is the placeholder label, so the user is asked to pick a value
                // instead of charging a zero amount.
                if(values_spinner.getSelectedItemPosition() == 0 || values_spinner.getSelectedItemPosition() == values_spinner.getAdapter().getCount()){
                    Toast.makeText(context,"برجاء إختيار قيمة",Toast.LENGTH_LONG).show();
                    loading.setVisibility(View.INVISIBLE);
                }else {
                    // The message quotes the selected label text; setCancelable(false) below means
                    // back presses and outside taps cannot dismiss it, so the user must answer
                    // with one of the two buttons.
                    new AlertDialog.Builder(context)
                            .setIcon(android.R.drawable.ic_menu_info_details)
                            .setTitle("هل أنت متأكد ؟")
                            .setMessage("هل تريد الشحن بقيمة " + values_spinner.getSelectedItem())
                            .setPositiveButton("نعم", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Stays disabled until a callback re-enables it, so repeated
                                    // taps cannot queue a second charge while one is pending.
                                    charge.setEnabled(false);
                                    // Read fresh here rather than cached, since the previous
                                    // response may have replaced it.
                                    _token = prefs.getString("token", null);
                                    // Worked example: key 0 at position 3 gives card_equality
                                    // 100.0, so the URL ends with the token followed by
                                    // "&amount=100.0"; float concatenation always prints a decimal
                                    // part, and no separator is added between the base URL and the
                                    // token.
                                    String url = getFinal_url() + _token + "&amount=" + getCard_equality();
                                    // trim only strips leading and trailing whitespace from the
                                    // assembled URL.
                                    StringRequest games_cards = new StringRequest(Request.Method.GET, url.trim(),

                                            new Response.Listener<String>() {
                                                @Override
                                                public void onResponse(String response) {
                                                    try {
                                                        // The body must be a JSON object; anything else
                                                        // throws and lands in the catch below.
                                                        JSONObject object = new JSONObject(response);
                                                        int status = object.getInt("status");
                                                        // The token is saved before the status is checked,
                                                        // so refused charges also store the new token; if
                                                        // "_token" is absent, getString throws first and the
                                                        // old token stays stored.
                                                        String token = object.getString("_token");
                                                        editor.putString("token", token);
                                                        editor.commit();
                                                        editor.apply();
                                                        // Status 1 means the voucher was issued. Every field
                                                        // read below must be present, or getString/getInt
                                                        // throws JSONException and the catch below shows an
                                                        // error.
                                                        if (status == 1) {
                                                            charge.setEnabled(true);
                                                            String msg = object.getString("msg");
                                                            String service = object.getString("service_name");
                                                            // The amount arrives as a JSON string and is parsed
                                                            // so Result receives it as a float extra.
                                                            float amount = Float.parseFloat(object.getString("amount"));
                                                            String transaction = object.getString("transaction");
                                                            String charge_code = object.getString("voucher_pin");
                                                            String short_code = object.getString("short_code");
                                                            String long_code = object.getString("long_code");
                                                            String serial_number = object.getString("serial_number");
                                                            // Read as an int and passed on as an int extra,
                                                            // unlike the other voucher fields, which are passed
                                                            // as strings.
                                                            int pos = object.getInt("pos");
                                                            String date = object.getString("timestamp");
                                                            // The server's own message is shown briefly before
                                                            // Result opens.
                                                            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                                                            Intent result = new Intent(context, Result.class);
                                                            // CLEAR_TOP closes any activities above an existing
                                                            // Result in the task before the intent is delivered;
                                                            // NEW_TASK is combined with it.
                                                            result.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                                            result.putExtra("Title", service);
                                                            result.putExtra("amount", amount);
                                                            result.putExtra("transaction", transaction);
                                                            result.putExtra("charge_code", charge_code);
                                                            result.putExtra("short_code", short_code);
                                                            result.putExtra("long_code", long_code);
                                                            result.putExtra("serial", serial_number);
                                                            result.putExtra("pos", pos);
                                                            result.putExtra("date", date);
                                                            // The labels and spinner are reset before leaving,
                                                            // so returning to this screen shows an empty form
                                                            // instead of the last charge.
                                                            clearAll();
                                                            loading.setVisibility(View.INVISIBLE);
                                                            startActivity(result);
                                                        } else {
                                                            // A status other than 1 only needs "msg"; it is
                                                            // shown through ShowError and the selection is kept
                                                            // so the user can try again.
                                                            String msg = object.getString("msg");
                                                            new ShowError(context, msg);
                                                            charge.setEnabled(true);
                                                            loading.setVisibility(View.INVISIBLE);

                                                        }

                                                    } catch (JSONException e) {
                                                        // Reached for a malformed body or any missing field
                                                        // read above; the button and spinner are restored so
                                                        // the form is usable again.
                                                        e.printStackTrace();
                                                        charge.setEnabled(true);
                                                        loading.setVisibility(View.INVISIBLE);
                                                        new ShowError(context, "حدث خطأ أثناء التحميل");
                                                    }
                                                }
                                            },
                                            new Response.ErrorListener() {
                                                @Override
                                                public void onErrorResponse(VolleyError error) {
                                                    // Volley calls this on connection failure, timeout
                                                    // or an error HTTP status; the form is restored
                                                    // exactly as for unparsable JSON.
                                                    charge.setEnabled(true);
                                                    loading.setVisibility(View.INVISIBLE);
                                                    new ShowError(context, "حدث خطأ أثناء التحميل");

                                                }
                                            });
                                    // No retries, so a charge request is never sent twice
                                    games_cards.setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(30), 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

                                    // Queued only after confirmation; Volley sends it on its
                                    // worker threads and posts the callbacks above back to the
                                    // main thread.
                                    queue.add(games_cards);

                                }
                            })
                            .setNegativeButton("إالغاء", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Cancelling leaves the selection and the shown figures
                                    // untouched.
                                    charge.setEnabled(true);
                                    loading.setVisibility(View.INVISIBLE);
                                }
                            })
                            .setCancelable(false)
                            .show();
                }
            }
        });

    }
    /**
     * Returns the form to its starting state after a successful charge: label prefixes with no
     * figures, the placeholder selected, the button enabled.
     */
    private void clearAll(){
        TextView min = (TextView) rootview.findViewById(R.id.yougetcard);
        TextView urbenifit = (TextView) rootview.findViewById(R.id.youhavecard);
        min.setText("سيتم خصم : ");
        urbenifit.setText("عمولتك : ");
        // If the selection changes, the spinner listener runs with position 0, which it ignores,
        // so the reset label text stays.
        values_spinner.setSelection(0);
        loading.setVisibility(View.INVISIBLE);
        charge.setEnabled(true);

    }
    /**
     * Shows the commission block only when the stored flag equals "checked"; null or any other
     * value hides it with GONE so it takes no space in the layout.
     */
    private void hideProfit(){
        LinearLayout bill_layout= (LinearLayout)rootview.findViewById(R.id.cardinq);
        SharedPreferances preferances = new SharedPreferances();
        String status = preferances.getValue(getActivity());
        if (status != null && status.equals("checked")) {
            bill_layout.setVisibility(View.VISIBLE);
        } else {
            bill_layout.setVisibility(View.GONE);
        }
    }
    /**
     * Configures the form for the service picked by the host activity's "GameKey" extra; getInt
     * returns 0 when the key is absent, which selects the first case.
     */
    private void changeAttr(){
        Bundle data = getActivity().getIntent().getExtras();
        int gamekey = data.getInt("GameKey");
        TextView currentservice = (TextView)rootview.findViewById(R.id.currentservice);
        // The font is loaded from the app assets each time the view is created.
        Typeface typeFace = Typeface.createFromAsset(context.getAssets(),"fonts/Luma-Regular.ttf");
        currentservice.setTypeface(typeFace);
        values_spinner = (Spinner)rootview.findViewById(R.id.current_value);
        // Every case follows one pattern: a base URL from All_URLs, a label array and a float
        // array of equal length where index i is the amount for label i, with 0.0 at the first
        // index for the placeholder and at the last for the cancel entry, then an adapter and a
        // listener. A key outside 0 to 8 reaches default and configures nothing.
        switch (gamekey){
            case 0:
                setFinal_url(new All_URLs().getSilk_voucher());
                silkroad = new String[]{"أختر القيمة", "E-Pin 10","E-Pin 50" , "E-Pin 100","E-Pin 300", "E-Pin 500 + 25 EG Bouns", "E-Pin 1000 + 100 EG Bouns", "إالغاء"};
                // Position 5 maps to 500.0 and position 6 to 1000.0; extra text in a label does
                // not change the amount sent.
                final float[] equality_silkroad = new float[]{0.0f,10.0f,50.0f,100.0f,300.0f,500.0f,1000.0f,0.0f};

                ArrayAdapter<String> adapter1 = new ArrayAdapter<>(context, R.layout.custom_spinner2, silkroad);
                values_spinner.setAdapter(adapter1);
                values_spinner.setSelection(0);

                values_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // Only positions between the placeholder and the cancel entry store an
                        // amount and refresh the figures; e.g. position 3 stores 100.0 and, at the
                        // default rate, shows a deduction of 98.0 and a commission of 2.0.
                        if (position != 0 && position != 7) {
                            setCard_equality(equality_silkroad[position]);
                            Float enteredval = equality_silkroad[position];
                            calculatProfit(enteredval);
                        }
                        // Picking the last entry snaps back to the placeholder; that reselection
                        // runs this listener with position 0, which does nothing, so card_equality
                        // and the shown figures keep the last real choice.
                        if (position== 7){
                            values_spinner.setSelection(0);
                        }

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
                currentservice.setText("سلك رود");

                break;
            case 1:
                setFinal_url(new All_URLs().getCash_voucher());
                // Only index 1 is chargeable here; indexes 0 and 2 both hold 0.0.
                final float[] equality_cashu = new float[]{0.0f,500.0f, 0.0f};
                String[] cashu = {"أختر القيمة", "Points 500", "إالغاء"};
                ArrayAdapter<String> adapter2 = new ArrayAdapter<>(context, R.layout.custom_spinner2, cashu);
                values_spinner.setAdapter(adapter2);
                values_spinner.setSelection(0);

                values_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                        // Position 1 stores 500.0 and, at the default rate, shows 490.0 deducted
                        // and 10.0 commission.
                        if (position != 0 && position !=2) {
                            setCard_equality(equality_cashu[position]);

                            Float enteredval = equality_cashu[position];
                            calculatProfit(enteredval);
                        }
                        if (position== 2){
                            values_spinner.setSelection(0);
                        }
                    }
                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
                currentservice.setText("كاش يو");


                break;
            case 2:
                setFinal_url(new All_URLs().getEn_wolfteam());
                // Four entries, so the cancel entry is index 3.
                final float[] equality_enwolf = new float[]{0.0f, 5000.0f, 10000.0f,0.0f};
                String[] enwolf = new String[]{"أختر القيمة", "SoftNyx 5000", "SoftNyx 10000", "إالغاء"};
                ArrayAdapter<String> adapter3 = new ArrayAdapter<>(context, R.layout.custom_spinner2, enwolf);
                values_spinner.setAdapter(adapter3);
                values_spinner.setSelection(0);

                values_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                        // Position 2 stores 10000.0; at the default rate the figures are 9800.0
                        // deducted and 200.0 commission.
                        if (position != 0 && position !=3) {
                            setCard_equality(equality_enwolf[position]);
                            Float enteredval = equality_enwolf[position];
                            calculatProfit(enteredval);
                        }
                        if (position== 3){
                            values_spinner.setSelection(0);
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
                // The embedded newline splits the title over two lines.
                currentservice.setText("English \n" + " Wolfteam");

                break;
            case 3:
                // Same amount table as key 2, but with its own base URL, title and commission
                // preference key.
                setFinal_url(new All_URLs().getAr_wolfteam());
                final float[] equality_arwolf = new float[]{0.0f, 5000.0f, 10000.0f, 0.0f};
                String[] arwolf = {"أختر القيمة", "SoftNyx 5000", "SoftNyx 10000", "إالغاء"};

                ArrayAdapter<String> adapter4 = new ArrayAdapter<>(context, R.layout.custom_spinner2, arwolf);
                values_spinner.setAdapter(adapter4);
                values_spinner.setSelection(0);

                values_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                        if (position != 0 && position !=3) {
                            setCard_equality(equality_arwolf[position]);

                            Float enteredval = equality_arwolf[position];
                            calculatProfit(enteredval);
                        }
                        if (position== 3){
                            values_spinner.setSelection(0);
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });

                currentservice.setText("Arabic \n"+" Wolfteam");

                break;
            case 4:
                setFinal_url(new All_URLs().getKonq_voucher());
                // The amounts are not in size order: index 1 is 150.0 while indexes 2 and 3 are
                // 2.0 and 4.0, and the cancel entry is index 4.
                final float[] equality_conq = new float[]{0.0f, 150.0f, 2.0f ,4.0f,0.0f};
                String[] conq = {"أختر القيمة", "CPS 150", "DB 2", "DB 4", "إالغاء"};
                ArrayAdapter<String> adapter5 = new ArrayAdapter<>(context, R.layout.custom_spinner2, conq);
                values_spinner.setAdapter(adapter5);
                values_spinner.setSelection(0);

                values_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                        // Position 1 stores 150.0; at the default rate the figures are 147.0
                        // deducted and 3.0 commission.
                        if (position != 0 && position !=4) {
                            setCard_equality(equality_conq[position]);
                            Float enteredval = equality_conq[position];
                            calculatProfit(enteredval);
                        }
                        if (position==4){
                            values_spinner.setSelection(0);
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
                currentservice.setText("كونكر");

                break;
            case 5:
                setFinal_url(new All_URLs().getCross_fire());
                // A single chargeable entry at index 1, worth 10000.0; the cancel entry is index
                // 2.
                final float[] equality_cross = new float[]{0.0f, 10000.0f,0.0f};
                String[] crossfire = {"أختر القيمة","ZP 10000","إالغاء"};
                ArrayAdapter<String> adapter6 = new ArrayAdapter<>(context, R.layout.custom_spinner2, crossfire);
                values_spinner.setAdapter(adapter6);
                values_spinner.setSelection(0);

                values_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                        if (position != 0 && position !=2) {
                            setCard_equality(equality_cross[position]);
                            Float enteredval = equality_cross[position];
                            calculatProfit(enteredval);
                        }
                        if (position==2){
                            values_spinner.setSelection(0);
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
                currentservice.setText("CrossFire");

                break;
            case 6:
                setFinal_url(new All_URLs().getTahdi_voucher());
                // Six entries, so the cancel entry is index 5.
                final float[] equality_tahdi = new float[]{0.0f, 150.0f,475.0f,850.0f,1800.0f,0.0f};
                String[] tahdi = {"أختر القيمة","Points 150","Points 475","Points 850","Points 1800","إالغاء"};
                ArrayAdapter<String> adapter7 = new ArrayAdapter<>(context, R.layout.custom_spinner2, tahdi);
                values_spinner.setAdapter(adapter7);
                values_spinner.setSelection(0);

                values_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                        // Position 4 stores 1800.0; at the default rate the figures are 1764.0
                        // deducted and 36.0 commission.
                        if (position != 0 && position !=5) {
                            setCard_equality(equality_tahdi[position]);
                            Float enteredval = equality_tahdi[position];
                            calculatProfit(enteredval);
                        }
                        if (position==5){
                            values_spinner.setSelection(0);
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });

                currentservice.setText("Tahdi");

                break;
            case 7:
                setFinal_url(new All_URLs().getFacebook_voucher());
                // The labels carry a currency sign but the stored amount is the bare number, e.g.
                // 25.0 for "25$".
                final float[] equality_facebook = new float[]{0.0f, 15.0f, 25.0f, 50.0f, 0.0f};
                String[] facebook = {"أختر القيمة", "15$", "25$", "50$", "إالغاء"};
                ArrayAdapter<String> adapter8 = new ArrayAdapter<>(context, R.layout.custom_spinner2, facebook);
                values_spinner.setAdapter(adapter8);
                values_spinner.setSelection(0);

                values_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                        // Position 3 stores 50.0; at the default rate the figures are 49.0
                        // deducted and 1.0 commission.
                        if (position != 0 && position != 4) {
                            setCard_equality(equality_facebook[position]);
                            Float enteredval = equality_facebook[position];
                            calculatProfit(enteredval);
                        }
                        if (position == 4) {
                            values_spinner.setSelection(0);
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });

                currentservice.setText("فيس بوك");

                break;
            case 8:
                setFinal_url(new All_URLs().getOnecard_voucher());
                // Eight entries, so, as with key 0, the cancel entry is index 7.
                final float[] equality_onecard = new float[]{0.0f, 10.0f, 20.0f, 50.0f, 100.0f, 200.0f, 500.0f, 0.0f};
                String[] onecard = {"أختر القيمة", "Points 10", "Points 20", "Points 50", "Points 100", "Point 200", "Point 500", "إالغاء"};
                ArrayAdapter<String> adapter9 = new ArrayAdapter<>(context, R.layout.custom_spinner2, onecard);
                values_spinner.setAdapter(adapter9);
                values_spinner.setSelection(0);

                values_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                        // Position 6 stores 500.0; at the default rate the figures are 490.0
                        // deducted and 10.0 commission.
                        if (position != 0 && position != 7) {
                            setCard_equality(equality_onecard[position]);
                            Float enteredval = equality_onecard[position];
                            calculatProfit(enteredval);
                        }
                        if (position == 7) {
                            values_spinner.setSelection(0);
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });

                currentservice.setText("OneCard");

                break;
            default:break;
        }
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the queue's dispatchers when the view is torn down; onCreateView builds a fresh
        // queue if the view is created again.
        queue.stop();
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The items in this menu are handled in onOptionsItemSelected below.
        inflater.inflate(R.menu.extra_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The balance is read on every menu tap, whichever item was chosen, and defaults to 0 when
        // none is stored.
        SharedPreferences passedlogin = context.getSharedPreferences("logindata", Context.MODE_PRIVATE);
        float balance = passedlogin.getFloat("balance", 0);

        // The three handled items return true; anything else goes to the superclass.
        switch (item.getItemId()) {

            // action with ID action_settings was selected
            case R.id.action_settings:
                Intent setting = new Intent(context, Settings.class);
                setting.setAction("Settings");
                startActivity(setting);
                break;
            case R.id.showbalance:
                // The balance is appended as a raw float, so 0 shows as "0.0" and 150.5 as
                // "150.5".
                Snackbar.make(getActivity().getWindow().getDecorView(), "رصيدك الحالي : " + balance, Snackbar.LENGTH_LONG).setAction("Action", null).show();
                break;

            case R.id.action_signout:
                // Sign-out removes every "logindata" entry, including the token and balance, then
                // opens Login; NEW_TASK with CLEAR_TASK empties the existing task so back cannot
                // return to this screen.
                SharedPreferences.Editor editor = passedlogin.edit();
                editor.clear();
                editor.commit();
                editor.apply();

                Intent logout = new Intent(context, Login.class);
                logout.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(logout);

                break;
            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }
    /**
     * Fills the two preview labels from an amount: commission = amount × rate / 100 and deduction
     * = amount − commission, with the rate read from the "comission" preferences and 2 used when
     * the stored rate is 0 or absent. E.g. amount 100 with no stored rate shows 98.0 and 2.0; a
     * stored rate of 5 shows 95.0 and 5.0. Nothing is written back; the request sends the full
     * amount from card_equality.
     */
    public void calculatProfit( Float parsedval) {
        /*
        KEYS FOR COMISSION
        silkroad -> 9
        cashu -> 10
        en wolfteam -> 11
        ar wolfteam -> 12
        konc -> 13
        cross fire -> 14
        tahdi -> 15
        facebook -> 16
        onecard -> 17
         */
        SharedPreferences get_comissions = context.getSharedPreferences("comission",Context.MODE_PRIVATE);

        float new_comission;
        float percent;
        float result;
        String persentval, parsedresult;

        // GameKey is read again from the same activity extras, so this switch picks the same
        // service as changeAttr did.
        Bundle data = getActivity().getIntent().getExtras();
        int gamekey = data.getInt("GameKey");
        TextView min = (TextView) rootview.findViewById(R.id.yougetcard);
        TextView urbenifit = (TextView) rootview.findViewById(R.id.youhavecard);
        // The cases differ only in the preference key, "value" followed by GameKey + 9; both
        // branches of each case apply the same formula with rate 2 or the stored rate.
        switch (gamekey) {

            case 0:
                new_comission = get_comissions.getFloat("value9",0);
                // A stored rate of exactly 0 cannot mean no commission, because 0 is also what
                // getFloat returns for a missing entry, and both fall back to 2 percent.
                if (new_comission == 0){
                    percent = parsedval * 2 / 100;
                    result = parsedval - percent;

                    // String.valueOf prints the float without rounding, always with at least one
                    // decimal, e.g. "98.0".
                    parsedresult = String.valueOf(result);
                    persentval = String.valueOf(percent);

                    min.setText("سيتم خصم : " + parsedresult);
                    urbenifit.setText("عمولتك : " + persentval);
                }else {
                    // Worked example with a stored rate: 3.5 on an amount of 200 gives a
                    // commission of 7.0 and a deduction of 193.0.
                    percent = parsedval * new_comission / 100;
                    result = parsedval - percent;

                    parsedresult = String.valueOf(result);
                    persentval = String.valueOf(percent);

                    min.setText("سيتم خصم : " + parsedresult);
                    urbenifit.setText("عمولتك : " + persentval);
                }
                break;
            case 1:
                // Key 1 reads "value10"; for its only amount, 500, the default rate gives 10.0 and
                // 490.0.
                new_comission = get_comissions.getFloat("value10",0);
                if (new_comission == 0){
                    percent = parsedval * 2 / 100;
                    result = parsedval - percent;

                    parsedresult = String.valueOf(result);
                    persentval = String.valueOf(percent);

                    min.setText("سيتم خصم : " + parsedresult);
                    urbenifit.setText("عمولتك : " + persentval);
                }else {
                    percent = parsedval * new_comission / 100;
                    result = parsedval - percent;

                    parsedresult = String.valueOf(result);
                    persentval = String.valueOf(percent);

                    min.setText("سيتم خصم : " + parsedresult);
                    urbenifit.setText("عمولتك : " + persentval);
                }
                break;
            case 2:
                // Keys 2 and 3 share amounts but read separate rates, "value11" and "value12", so
                // their figures can differ.
                new_comission = get_comissions.getFloat("value11",0);
                if (new_comission == 0){
                    percent = parsedval * 2 / 100;
                    result = parsedval - percent;

                    parsedresult = String.valueOf(result);
                    persentval = String.valueOf(percent);

                    min.setText("سيتم خصم : " + parsedresult);
                    urbenifit.setText("عمولتك : " + persentval);
                }else {
                    percent = parsedval * new_comission / 100;
                    result = parsedval - percent;

                    parsedresult = String.valueOf(result);
                    persentval = String.valueOf(percent);

                    min.setText("سيتم خصم : " + parsedresult);
                    urbenifit.setText("عمولتك : " + persentval);
                }
                break;
            case 3:
                new_comission = get_comissions.getFloat("value12",0);
                if (new_comission == 0){
                    percent = parsedval * 2 / 100;
                    result = parsedval - percent;

                    parsedresult = String.valueOf(result);
                    persentval = String.valueOf(percent);

                    min.setText("سيتم خصم : " + parsedresult);
                    urbenifit.setText("عمولتك : " + persentval);
                }else {
                    percent = parsedval * new_comission / 100;
                    result = parsedval - percent;

                    parsedresult = String.valueOf(result);
                    persentval = String.valueOf(percent);

                    min.setText("سيتم خصم : " + parsedresult);
                    urbenifit.setText("عمولتك : " + persentval);
                }
                break;
            case 4:
                // Key 4 reads "value13"; amount 4 at the default rate gives 0.08 commission, a
                // small fractional figure shown as the float prints it.
                new_comission = get_comissions.getFloat("value13",0);
                if (new_comission == 0){
                    percent = parsedval * 2 / 100;
                    result = parsedval - percent;

                    parsedresult = String.valueOf(result);
                    persentval = String.valueOf(percent);

                    min.setText("سيتم خصم : " + parsedresult);
                    urbenifit.setText("عمولتك : " + persentval);
                }else {
                    percent = parsedval * new_comission / 100;
                    result = parsedval - percent;

                    parsedresult = String.valueOf(result);
                    persentval = String.valueOf(percent);

                    min.setText("سيتم خصم : " + parsedresult);
                    urbenifit.setText("عمولتك : " + persentval);
                }
                break;
            case 5:
                // Key 5 reads "value14"; with a stored rate of 1, its 10000 amount gives 100.0 and
                // 9900.0.
                new_comission = get_comissions.getFloat("value14",0);
                if (new_comission == 0){
                    percent = parsedval * 2 / 100;
                    result = parsedval - percent;

                    parsedresult = String.valueOf(result);
                    persentval = String.valueOf(percent);

                    min.setText("سيتم خصم : " + parsedresult);
                    urbenifit.setText("عمولتك : " + persentval);
                }else {
                    percent = parsedval * new_comission / 100;
                    result = parsedval - percent;

                    parsedresult = String.valueOf(result);
                    persentval = String.valueOf(percent);

                    min.setText("سيتم خصم : " + parsedresult);
                    urbenifit.setText("عمولتك : " + persentval);
                }
                break;
            case 6:
                // Key 6 reads "value15"; amount 475 at the default rate gives 9.5 and 465.5.
                new_comission = get_comissions.getFloat("value15",0);
                if (new_comission == 0){
                    percent = parsedval * 2 / 100;
                    result = parsedval - percent;

                    parsedresult = String.valueOf(result);
                    persentval = String.valueOf(percent);

                    min.setText("سيتم خصم : " + parsedresult);
                    urbenifit.setText("عمولتك : " + persentval);
                }else {
                    percent = parsedval * new_comission / 100;
                    result = parsedval - percent;

                    parsedresult = String.valueOf(result);
                    persentval = String.valueOf(percent);

                    min.setText("سيتم خصم : " + parsedresult);
                    urbenifit.setText("عمولتك : " + persentval);
                }
                break;
            case 7:
                // Key 7 reads "value16"; amount 25 at the default rate gives 0.5 and 24.5.
                new_comission = get_comissions.getFloat("value16",0);
                if (new_comission == 0){
                    percent = parsedval * 2 / 100;
                    result = parsedval - percent;

                    parsedresult = String.valueOf(result);
                    persentval = String.valueOf(percent);

                    min.setText("سيتم خصم : " + parsedresult);
                    urbenifit.setText("عمولتك : " + persentval);
                }else {
                    percent = parsedval * new_comission / 100;
                    result = parsedval - percent;

                    parsedresult = String.valueOf(result);
                    persentval = String.valueOf(percent);

                    min.setText("سيتم خصم : " + parsedresult);
                    urbenifit.setText("عمولتك : " + persentval);
                }
                break;
            case 8:
                // Key 8 reads "value17"; amount 10 at the default rate gives 0.2 and 9.8 as
                // computed in float.
                new_comission = get_comissions.getFloat("value17",0);
                if (new_comission == 0){
                    percent = parsedval * 2 / 100;
                    result = parsedval - percent;

                    parsedresult = String.valueOf(result);
                    persentval = String.valueOf(percent);

                    min.setText("سيتم خصم : " + parsedresult);
                    urbenifit.setText("عمولتك : " + persentval);
                }else {
                    percent = parsedval * new_comission / 100;
                    result = parsedval - percent;

                    parsedresult = String.valueOf(result);
                    persentval = String.valueOf(percent);

                    min.setText("سيتم خصم : " + parsedresult);
                    urbenifit.setText("عمولتك : " + persentval);
                }
                break;

            default:
                // An unknown key leaves both labels as they were.
                break;
        }

    }






}
