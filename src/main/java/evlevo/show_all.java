/*
 * Shows one page of issues with their answers and lets the user move to the previous or next page.
 * onCreate reads the page as a JSON string from the launching intent and takes the page numbers
 * from it. It enables the previous and next buttons to match, turns the data array into question
 * records and gives them to the list adapter. A click on an enabled button sends a Volley GET for
 * the page next to this one, using the saved token. On success the returned token replaces the
 * saved one and the activity starts again with the new page.
 */
package evlevo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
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

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class show_all extends Activity {
    int total;
    int per_page;
    int current_page;
    int last_page;
    int from;
    int to;
    String JSONobject;

    SharedPreferences logindata;
    String token;
    SharedPreferences.Editor editor;
    RequestQueue queue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The default font is set before setContentView inflates the layout, so the views built
        // from it get this font.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/Luma-Regular.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build());

        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_all_activity);
        queue = Volley.newRequestQueue(this);

        logindata = getSharedPreferences("logindata", MODE_PRIVATE);
        token = logindata.getString("token", null);
        final Button prev = (Button) findViewById(R.id.previous_qustion);
        final Button next = (Button) findViewById(R.id.next_qustion);

        Bundle bundle = getIntent().getExtras();
        // If the extra is absent, the null default skips all parsing and the list stays empty.
        JSONobject = bundle.getString("JSONobject", null);

        if (JSONobject != null) {
            try {
                // A missing key or a value that is not an integer throws JSONException here. The
                // catch below only logs it, so the buttons and the list are not set up.
                JSONObject jsonObject = new JSONObject(JSONobject);
                total = jsonObject.getInt("total");
                per_page = jsonObject.getInt("per_page");
                current_page = jsonObject.getInt("current_page");
                last_page = jsonObject.getInt("last_page");
                from = jsonObject.getInt("from");
                to = jsonObject.getInt("to");
                JSONArray data = jsonObject.getJSONArray("data");

                // The branches set the buttons from where current_page falls. With current_page 1
                // and last_page 1, both are disabled. With 3 of 5, both are enabled. With 5 of 5,
                // only previous is enabled. With 1 of 5, only next is enabled.
                if (current_page == 1 && current_page == last_page) {

                    prev.setEnabled(false);
                    next.setEnabled(false);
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


                List<qustion_model> evlevo_list = new ArrayList<qustion_model>();
                ArrayList<String> received_q_title = new ArrayList<>();
                ArrayList<String> received_q_body = new ArrayList<>();
                ArrayList<String> received_q_id = new ArrayList<>();
                ArrayList<String> received_q_answer = new ArrayList<>();

                String id;
                String title;
                String body;
                String answer;

                // Each pass adds one entry to all four lists, so they stay the same length and the
                // second loop can pair them by index into records, in array order.
                for (int i = 0; i < data.length(); i++) {

                    JSONObject object = data.getJSONObject(i);
                    id = object.getString("id");
                    title = object.getString("issue_title");
                    body = object.getString("issue_body");
                    answer = object.getString("answer");
                    received_q_id.add(id);
                    received_q_title.add(title);
                    received_q_body.add(body);
                    received_q_answer.add(answer);
                }

                for (int i = 0; i < received_q_title.size(); i++) {

                    qustion_model qustion_model1 = new qustion_model(received_q_id.get(i), received_q_title.get(i), received_q_body.get(i),received_q_answer.get(i));
                    evlevo_list.add(qustion_model1);

                }
                RecyclerView recyclerView = (RecyclerView) findViewById(R.id.all_evlevo);
                LinearLayoutManager layoutManager = new LinearLayoutManager(this);

                recyclerView.setLayoutManager(layoutManager);
                recyclerView.setItemAnimator(new DefaultItemAnimator());

                evlevo_adapter adapter = new evlevo_adapter(evlevo_list);

                recyclerView.setAdapter(adapter);


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Attaches a click handler chosen by the view's id. It does not change whether the button is
     * enabled; onCreate sets that. A view with any other id gets no handler.
     */
    private void listeners(View v){

        // The token is read once, while onCreate runs, and both handlers keep that value. A
        // refreshed token reaches the handlers only in the next started instance, which reads it
        // again.
        final String passedtoken = logindata.getString("token",null);

        switch (v.getId()){

            case R.id.previous_qustion:
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        editor = logindata.edit();
                        // The page number comes from current_page of the page on screen. On page
                        // 3, this handler asks for page 2 and the next handler asks for page 4.
                        String prev_evlevo_url = new All_URLs().getAll_issues()+ passedtoken + "&page="+ (current_page-1);
                        JsonObjectRequest page = new JsonObjectRequest(Request.Method.GET, prev_evlevo_url, new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                try {
                                    int status = response.getInt("status");
                                    // A status other than 1 is ignored with no message. A response
                                    // without status, issues or _token throws, and the connection
                                    // toast is shown instead.
                                    if (status == 1){
                                        JSONObject p_issues = response.getJSONObject("issues");
                                        String p_token = response.getString("_token");
                                        // Each page response carries a new token. It is stored
                                        // before the next screen starts, so that screen reads it
                                        // in onCreate.
                                        editor.putString("token", p_token);
                                        editor.apply();

                                        Intent rld = new Intent(show_all.this ,show_all.class);
                                        rld.putExtra("JSONobject" , p_issues.toString());
                                        // With CLEAR_TOP and the same class, the running show_all
                                        // is finished and a fresh one is built from the new extra.
                                        // No extra copy is added to the stack.
                                        rld.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                                        startActivity(rld);
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Toast.makeText(show_all.this, "برجاء التأكد من أتصالك بالانترنت", Toast.LENGTH_LONG).show();
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {

                                Toast.makeText(show_all.this, "برجاء التأكد من أتصالك بالانترنت", Toast.LENGTH_LONG).show();
                            }
                        });
                        // The request runs on the queue made in onCreate. Volley delivers both
                        // callbacks on the main thread, so they can show toasts and start
                        // activities.
                        queue.add(page);

                    }
                });
                break;
            case R.id.next_qustion:
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        editor = logindata.edit();
                        // Works like the previous handler, but asks for current_page+1 and then
                        // stores the token and restarts the same way.
                        String next_evlevo_url = new All_URLs().getAll_issues()+ passedtoken + "&page="+ (current_page+1);
                        JsonObjectRequest page = new JsonObjectRequest(Request.Method.GET, next_evlevo_url, new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                try {
                                    int status = response.getInt("status");
                                    if (status == 1){
                                        JSONObject n_issues = response.getJSONObject("issues");
                                        String n_token = response.getString("_token");
                                        editor.putString("token", n_token);
                                        editor.apply();

                                        Intent rld = new Intent(show_all.this ,show_all.class);
                                        rld.putExtra("JSONobject" , n_issues.toString());
                                        rld.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                                        startActivity(rld);
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Toast.makeText(show_all.this, "برجاء التأكد من أتصالك بالانترنت", Toast.LENGTH_LONG).show();
                                }

                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {

                                Toast.makeText(show_all.this, "برجاء التأكد من أتصالك بالانترنت", Toast.LENGTH_LONG).show();
                            }
                        });
                        queue.add(page);

                    }
                });
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the queue ends its dispatchers, so queued requests are not sent once this
        // screen is gone.
        queue.stop();
    }

    /**
     * Wraps the base context so that layout inflation uses the Calligraphy font set in onCreate.
     */
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
