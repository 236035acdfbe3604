/*
 * Lets a logged-in user buy a prepaid voucher for one mobile operator, chosen by the "from" extra
 * on the host activity's intent. The operator picks the voucher endpoint, the spinner's list of
 * amounts, and the title and logo. Picking an amount can fill in profit labels from stored
 * commission and tax values. Pressing charge asks for confirmation, then sends one GET that
 * carries the saved session token. The response always replaces that token in "logindata". On
 * success its voucher fields go to the Result screen. On failure an error dialog is shown and the
 * form is reset.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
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

public class Card extends Fragment
{
	View rootview;
	/**
	 * final_url is fixed once per view from the operator; url is rebuilt on each confirmed charge;
	 * _token is read from preferences at confirm time.
	 */
	String url,_token,final_url;
	Context context;
	Spinner cardsvalues;
	Button charge;
	ProgressBar loading;
	RequestQueue queue;
	SharedPreferences prefs;
	SharedPreferences.Editor editor;
	String passedtype;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		rootview = inflater.inflate(R.layout.card_activity, container, false);
		setHasOptionsMenu(true);

		loading = (ProgressBar) rootview.findViewById(R.id.progressBarcard);
		charge = (Button) rootview.findViewById(R.id.chargecard);

		// The same "from" value is read again in changeAttr and calculatProfit, so all three agree
		// on the operator.
		passedtype = getActivity().getIntent().getExtras().getString("from");

		if(passedtype != null && passedtype.equals("etisalat"))
		{
			// Only "etisalat" and "voda" get their own endpoints; "mobinil", null or any other
			// value uses the orange voucher URL.
			final_url = new All_URLs().getEts_voucher();
		} else if (passedtype != null && passedtype.equals("voda"))
		{
			final_url = new All_URLs().getVoda_voucher();
		}
		else
		{
			final_url = new All_URLs().getOrng_voucher();
		}

		// Order matters: changeAttr creates cardsvalues, which the click listener set up in
		// chargeBTN reads.
		hideProfite();
		changeAttr();
		chargeBTN();


		// context is assigned after chargeBTN has registered its listener; that works because the
		// listener only reads it when clicked.
		context = getActivity();
		queue = Volley.newRequestQueue(context);

		return rootview;
	}

	private  void chargeBTN()
	{
		// The token and balance live in the private "logindata" preferences that the login and
		// sign-out code also use.
		prefs = getActivity().getSharedPreferences("logindata", Context.MODE_PRIVATE);
		editor = prefs.edit();

		charge.setEnabled(true);
		loading.setVisibility(View.INVISIBLE);

		charge.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(final View v)
			{
				loading.setVisibility(View.VISIBLE);

				// Position 0 is the prompt entry, so no amount was picked; the user gets a toast
				// and no request is sent.
				if(cardsvalues.getSelectedItemPosition() == 0)
				{
					Toast.makeText(context,"برجاء إختيار قيمة" ,Toast.LENGTH_LONG).show();
					loading.setVisibility(View.INVISIBLE);
				}
				else
				{
					// The confirm dialog shows the amount plus 10%, for example 10 becomes 10 +
					// 1.0 = 11.0; this figure is for display only.
					final float val = Float.parseFloat(cardsvalues.getSelectedItem().toString());
					float added =  val * 0.1f;
					final float total = val + added  ;

					new AlertDialog.Builder(context)
							.setIcon(android.R.drawable.ic_menu_info_details)
							.setTitle("هل أنت متأكد ؟")
							.setMessage("هل تريد الشحن بقيمة " +total)
							.setPositiveButton("نعم", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Disabling the button stops a second tap while the request is
									// pending; every outcome below turns it back on.
									charge.setEnabled(false);
									// Reading the token here, not earlier, picks up the token
									// saved by the previous response.
									_token = prefs.getString("token", null);

									// The token is appended directly to the base URL, then the
									// selected spinner text is sent as the amount parameter.
									url = final_url + _token + "&amount=" + cardsvalues.getSelectedItem();
									StringRequest cardinfo = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
										@Override
										public void onResponse(String response) {
											String token;
											try {
												// A malformed body, or any missing key including
												// _token, throws JSONException and goes to the catch
												// block; the stored token is then left unchanged.
												final JSONObject object = new JSONObject(response);
												final int status = 	object.getInt("status");
												// The server returns a new token on every response.
												// It is saved before the status check so the next
												// request uses it even when this charge failed. Any
												// status other than 1 shows the server's msg.
												token= object.getString("_token");
												editor.putString("token", token);
												editor.commit();
												editor.apply();

												// On status 1 every voucher field must be present;
												// one missing key aborts the success path before
												// Result is started.
												if(status==1)
												{
													String msg =	object.getString("msg");
													String service =	object.getString("service_name");
													float amount = Float.parseFloat(object.getString("amount"));
													String transaction =	object.getString("transaction");
													String charge_code = 	object.getString("voucher_pin");
													String short_code =	object.getString("short_code");
													String long_code =	object.getString("long_code");
													String serial_number =	object.getString("serial_number");
													int pos =  object.getInt("pos");
													String date = object.getString("timestamp");
													float added_tax =  Float.parseFloat(object.getString("added_tax"));
													float total = Float.parseFloat(	object.getString("total"));

													Toast.makeText(context,msg,Toast.LENGTH_SHORT).show();
													Intent result = new Intent(context, Result.class);
													// CLEAR_TOP together with NEW_TASK opens Result from
													// this listener on top of the existing stack.
													result.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_NEW_TASK);
													result.putExtra("Title",service);
													result.putExtra("amount",amount);
													result.putExtra("transaction", transaction);
													result.putExtra("charge_code", charge_code);
													result.putExtra("short_code", short_code);
													result.putExtra("long_code", long_code);
													result.putExtra("serial", serial_number);
													result.putExtra("added_tax",added_tax);
													result.putExtra("total",total);
													result.putExtra("pos",pos);
													result.putExtra("date",date);

													startActivity(result);
													// clearAll hides the progress bar, resets the
													// spinner to the prompt and re-enables the button
													// once the voucher has been handed to Result.
													clearAll();
												}
												else
												{
													String msg= object.getString("msg");
													new ShowError(context,msg);
													charge.setEnabled(true);
													clearAll();

												}
											} catch (JSONException e) {
												e.printStackTrace();
												loading.setVisibility(View.INVISIBLE);
												charge.setEnabled(true);
												new ShowError(context,"حدث خطأ أثناء التحميل");
											}
										}
									} , new Response.ErrorListener() {
										@Override
										public void onErrorResponse(VolleyError error) {
											// A network error or timeout carries no JSON, so no
											// new token is saved and the next charge reuses the
											// current one.
											loading.setVisibility(View.INVISIBLE);
											charge.setEnabled(true);

											new ShowError(context,"حدث خطأ أثناء التحميل");

										}
									});

									// A 30-second timeout with zero retries makes Volley send the
									// charge once; a timeout goes to the error listener instead of
									// repeating the request.
									cardinfo.setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(30), 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

									queue.add(cardinfo);

								}
							})
							.setNegativeButton("إالغاء",new DialogInterface.OnClickListener() {
								// Cancelling sends nothing and only undoes the progress bar that
								// was shown when the button was tapped.
								@Override
								public void onClick(DialogInterface dialog, int which) {
									loading.setVisibility(View.INVISIBLE);
									charge.setEnabled(true);
								}
							})
							.setCancelable(false)
							.show();

				}

			}
		});
	}

	private void clearAll()
	{
		TextView min = (TextView) rootview.findViewById(R.id.yougetcard);
		TextView urbenifit = (TextView) rootview.findViewById(R.id.youhavecard);

		// The labels are reset to their bare prefixes, dropping the figures that calculatProfit
		// added.
		min.setText("سيتم خصم : ");
		urbenifit.setText("عمولتك : ");

		loading.setVisibility(View.INVISIBLE);
		// If position 0 raises the selection listener, that listener does nothing there, so the
		// cleared labels stay empty.
		cardsvalues.setSelection(0);
		charge.setEnabled(true);
	}

	//This method hides or shows the profit layout (cardinq) depending on the saved preference
	private void hideProfite()
	{
		LinearLayout profit_layout = (LinearLayout) rootview.findViewById(R.id.cardinq) ;


		SharedPreferances preferances = new SharedPreferances();

		String status = preferances.getValue(getActivity());

		// Only the exact stored value "checked" shows the profit layout; null or anything else
		// uses GONE, so the layout takes no space.
		if(status !=null && status.equals("checked"))
		{
			profit_layout.setVisibility(View.VISIBLE);
		}
		else
		{
			profit_layout.setVisibility(View.GONE);
		}


	}

	private void changeAttr()
	{
		passedtype = getActivity().getIntent().getExtras().getString("from");

		cardsvalues = (Spinner)rootview.findViewById(R.id.cardvalue);
		String[] cardsValue;

		// Each list starts with the prompt and ends with a cancel entry, so numeric amounts are
		// always at positions 1 to length-2.
		if(passedtype != null && passedtype.equals("etisalat")) {
			cardsValue = new String[]{"أختر القيمة", "0.5", "1", "1.5", "3", "5", "10", "15", "25", "50", "100", "إالغاء"};
		}
		else
		if(passedtype != null && passedtype.equals("mobinil")){
			cardsValue = new String[]{"أختر القيمة", "0.5", "1", "5", "10", "15", "25", "40", "50", "100", "200", "إالغاء"};
		}
		//this is only for voda
		else {
			cardsValue = new String[]{"أختر القيمة", "1.25", "2.5", "3", "5", "10", "15", "25", "50", "100", "إالغاء"};
		}

		ArrayAdapter<String> adapter1 =  new ArrayAdapter<>(getActivity(),R.layout.custom_spinner2,cardsValue);

		cardsvalues.setAdapter(adapter1);
		cardsvalues.setSelection(0);

		// A final copy is needed because the anonymous listener captures the array.
		final String[] finalCardsValue = cardsValue;
		cardsvalues.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l)
			{
				if(i != 0 && i != finalCardsValue.length - 1) // 0 equals Choose value ,
				{
					// The selected text is parsed as a number, for example "2.5" becomes 2.5f, and
					// passed on to update the profit labels.
					Float enteredval = Float.parseFloat(finalCardsValue[i]);
					calculatProfit(enteredval);
				}

				if(i == finalCardsValue.length - 1) //	Cancel operation and back to first position, the last item is cancel
				{
					// The cancel entry never stays selected; it jumps back to the prompt, so the
					// charge button sees either 0 or a numeric position.
					cardsvalues.setSelection(0);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView)
			{
				//do nothing
			}
		});


		TextView currentservice = (TextView)rootview.findViewById(R.id.cardtitle);

		Typeface typeFace = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Luma-Regular.ttf");
		currentservice.setTypeface(typeFace);

		ImageButton
				currentservicelogo = (ImageButton)rootview.findViewById(R.id.cardcurrentservice);

		// The title and logo use the same three-way check as the amount list, so "voda", null and
		// unknown types all show the third set.
		if(passedtype != null && passedtype.equals("etisalat"))
		{
			currentservice.setText("كارت \n إتصالات");
			currentservicelogo.setBackgroundResource(R.drawable.etisalatmini);
		}
		else if(passedtype != null && passedtype.equals("mobinil"))
		{
			currentservice.setText("كارت \n أورنج");
			currentservicelogo.setBackgroundResource(R.drawable.mobinilmini);
		}
		else
		{
			currentservice.setText("كارت \n فودافون");
			currentservicelogo.setBackgroundResource(R.drawable.vodamini);
		}
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		// Each onCreateView builds a new queue, and stopping it here halts that queue's dispatch
		// threads when the view goes away.
		queue.stop();
	}

	//	Menu code
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		inflater.inflate(R.menu.extra_menu, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		SharedPreferences passedlogin = context.getSharedPreferences("logindata",Context.MODE_PRIVATE);
		// The balance is whatever the login code stored, with 0.0 if nothing is saved.
		float	  balance =	passedlogin.getFloat("balance",0.0f);

		switch (item.getItemId())
		{
			case R.id.showbalance:


				Snackbar.make(getActivity().getWindow().getDecorView(), "رصيدك الحالي : "+balance, Snackbar.LENGTH_LONG)
						.setAction("Action", null).show();

				return true;
			case R.id.action_signout:

				SharedPreferences.Editor editor = 	passedlogin.edit();
				// Clearing "logindata" removes the token and balance together, so any later charge
				// would need a fresh login.
				editor.clear();
				editor.commit();
				editor.apply();
				Intent logout = new Intent(context,Login.class);
				// CLEAR_TASK together with NEW_TASK replaces the whole task with Login, so back
				// can't return to this screen.
				logout.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(logout);

				return true;


			case R.id.action_settings:


				Intent setting = new Intent(context,Settings.class);
				setting.setAction("Settings");

				startActivity(setting);

				return true;

			default:
				return super.onOptionsItemSelected(item);
		}
	}

	// This is responsible for Calculate the profit if user want to see profite and the change layout depending on the method

	public void calculatProfit(Float parsedval)
	{
		Bundle data = getActivity().getIntent().getExtras();
		passedtype = data.getString("from");
		// The "comission" preferences hold per-operator commission percentages and flat tax
		// amounts; all of them are logged for inspection.
		SharedPreferences get_comissions  =  context.getSharedPreferences("comission",Context.MODE_PRIVATE);
		Log.i("Comission",String.valueOf(get_comissions.getAll()));
		TextView min = (TextView) rootview.findViewById(R.id.yougetcard);
		TextView urbenifit = (TextView) rootview.findViewById(R.id.youhavecard);
		TextView added_value = (TextView) rootview.findViewById(R.id.added_value);
		TextView total_value = (TextView) rootview.findViewById(R.id.total_value);

		// Each operator reads its own commission and tax keys: etisalat uses value1/tax1, mobinil
		// uses value6/tax6, voda uses value8/tax8. Any other type, or none, updates nothing.
		switch (passedtype == null ? "" : passedtype)
		{
			case "etisalat":
			{
				float new_comission = get_comissions.getFloat("value1", 0.0f);
				float added_tax = get_comissions.getFloat("tax1", 0.0f);

				// A stored commission of exactly 0, which is also the default for a missing key,
				// uses fixed rates: 2% commission and 10% added value; for 10 that gives added
				// 1.0, total 11.0, commission 0.2 and deduction 10.8.
				if (new_comission == 0.0f) {
					float percent = parsedval * 2.0f / 100.0f;
					float added = parsedval * 0.1f;
					float total = parsedval + added;
					float result = total - percent; //	To show the discount

					String parsedresult = String.valueOf(result);
					String persentval = String.valueOf(percent);

					added_value.setText("القيمة المضافة :" + added);
					min.setText("سيتم خصم : " + parsedresult);
					urbenifit.setText("عمولتك : " + persentval);
					total_value.setText("القيمة المستحقة :" + total);

				} else {
					// Here the commission is a percentage but the tax is a flat amount added once;
					// with value1=2.5 and tax1=1.4, 10 gives commission 0.25, total 11.4 and
					// deduction about 11.15.
					float percent = parsedval * new_comission / 100.0f;
					String persentval = String.valueOf(percent);
					float total = parsedval + added_tax;
					float result = total - percent; //	To show the discount

					String parsedresult = String.valueOf(result);
					added_value.setText("القيمة المضافة :" + added_tax);
					min.setText("سيتم خصم : " + parsedresult);
					urbenifit.setText("عمولتك : " + persentval);
					total_value.setText("القيمة المستحقة :" + total);
				}

				break;
			}
			case "mobinil":
			{
				float new_comission = get_comissions.getFloat("value6", 0.0f);
				float added_tax = get_comissions.getFloat("tax6", 0.0f);

				if (new_comission == 0.0f)
				{
					// The fallback commission rate is 1.8% here; for 10 that gives commission 0.18
					// and a deduction of about 10.82 against a total of 11.0.
					float percent = parsedval * 1.8f / 100.0f;
					float added = parsedval * 0.1f;
					float total = parsedval + added;
					float result = total - percent; //	To show the discount

					String parsedresult = String.valueOf(result);
					String persentval = String.valueOf(percent);

						added_value.setText("القيمة المضافة :" + added);
						min.setText("سيتم خصم : " + parsedresult);
						urbenifit.setText("عمولتك : " + persentval);
						total_value.setText("القيمة المستحقة :" + total);

				} else
				{
					float percent = parsedval * new_comission / 100.0f;
					String persentval = String.valueOf(percent);
					float total = parsedval + added_tax;
					float result = total - percent; //	To show the discount

					String parsedresult = String.valueOf(result);
						added_value.setText("القيمة المضافة :" + added_tax);
						min.setText("سيتم خصم : " + parsedresult);
						urbenifit.setText("عمولتك : " + persentval);
						total_value.setText("القيمة المستحقة :" + total);
				}
				break;
			}
			case "voda": {
				float new_comission = get_comissions.getFloat("value8", 0.0f);
				float added_tax = get_comissions.getFloat("tax8", 0.0f);

				if (new_comission == 0.0f) {
					// The fallback commission rate is 1.9% here; for 10 that gives commission 0.19
					// and a deduction of about 10.81.
					float percent = parsedval * 1.9f / 100.0f;
					float added = parsedval * 0.1f;
					float total = parsedval + added;
					float result = total - percent; //	To show the discount

					String parsedresult = String.valueOf(result);
					String persentval = String.valueOf(percent);



						added_value.setText("القيمة المضافة :" + added);
						min.setText("سيتم خصم : " + parsedresult);
						urbenifit.setText("عمولتك : " + persentval);
						total_value.setText("القيمة المستحقة :" + total);

				} else
				{
					float percent = parsedval * new_comission / 100.0f;
					String persentval = String.valueOf(percent);
					float total = parsedval + added_tax;
					float result = total - percent; //	To show the discount

					String parsedresult = String.valueOf(result);
						added_value.setText("القيمة المضافة :" + added_tax);
						min.setText("سيتم خصم : " + parsedresult);
						urbenifit.setText("عمولتك : " + persentval);
						total_value.setText("القيمة المستحقة :" + total);
				}
				break;
			}
			default: {
				break;
			}
		}
	}


}
