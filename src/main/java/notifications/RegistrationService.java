/*
 * Fetches a GCM instance-ID token on the IntentService worker thread and reports it to the server
 * with a Volley GET whose path carries the saved username and the token. The outcome is kept as
 * the boolean "Registered" in the "RegisteredGCM" preferences. It becomes true only when the
 * reply's status is 1, and false on any other status or on a request error. GCMInstanceIDListener
 * clears that flag and starts this service whenever the token is refreshed.
 */
package notifications;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.sellevel.one.All_URLs;
import com.google.android.gms.iid.InstanceID;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

//Registration Intent Service to get a GCM token and register it with the server
public class RegistrationService extends IntentService {

    SharedPreferences RegisteredGCM;
    SharedPreferences login_data;
    /**
     * Set in onHandleIntent before Register_Token runs, then used later by the Volley callbacks on
     * the main thread.
     */
    SharedPreferences.Editor editor;
    String url;

    public RegistrationService() {
        super("RegistrationService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        //login preferences
        login_data = getSharedPreferences("Login", Context.MODE_PRIVATE);

        RegisteredGCM = getSharedPreferences("RegisteredGCM", Context.MODE_PRIVATE);
        editor = RegisteredGCM.edit();

        InstanceID instanceID = InstanceID.getInstance(this);
        try {
            // getToken blocks on the network, which is allowed because onHandleIntent runs off the
            // main thread. An IOException skips the request and leaves the flag as it was.
            String token = instanceID.getToken("YOUR_GCM_SENDER_ID", "GCM", null);
            //Send the GCM token to server
            Log.i("GCM Token", token);
            SharedPreferences logindata = getSharedPreferences("logindata", Context.MODE_PRIVATE);
            // A missing username yields null, which the concatenation below writes into the URL as
            // "null".
            String pos = logindata.getString("username", null);

            // With base URL B, username u1 and token T, the request path is B + "u1/T".
            url= new All_URLs().getNotification()+pos+"/"+token;
            Log.i("Regiser URL",url);
            Register_Token(url);

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void Register_Token(final String url) {
        // Each call builds its own queue, so both listeners stop it once the single request ends.
        final RequestQueue requestQueue = Volley.newRequestQueue(this);
        JsonObjectRequest token_activate = new JsonObjectRequest(Request.Method.GET, url, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                requestQueue.stop();
                Log.i("Regiser URL",url);

                try {
                    // A reply without an integer status throws JSONException, which leaves the
                    // flag unchanged.
                    int status = response.getInt("status");

                    Log.i("Status",status+"");

                    if(status==1)
                    {
                        editor.putBoolean("Registered",true).apply();

                    }else {
                        editor.putBoolean("Registered",false).apply();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }


        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                requestQueue.stop();
                editor.putBoolean("Registered",false).apply();
            }
        });
        token_activate.setRetryPolicy(new RetryPolicy() {
            int retries = 0;

            @Override
            public int getCurrentTimeout() {
                // Every attempt waits 15000 ms with no backoff, so with two retries one
                // registration can take up to about 45 seconds.
                return 15000;
            }

            @Override
            public int getCurrentRetryCount() {
                return retries;
            }

            @Override
            public void retry(VolleyError error) throws VolleyError {
                // Up to 2 retries; then the error reaches the error listener.
                if (++retries > 2) {
                    throw error;
                }
            }
        });

        requestQueue.add(token_activate);
    }
}
