package notifications;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.iid.InstanceIDListenerService;

//Listener to check if Instance ID token is changed or not


public class GCMInstanceIDListener extends InstanceIDListenerService {

    SharedPreferences preferences;
    SharedPreferences.Editor prefEditor;

    @Override
    public void onTokenRefresh() {

        preferences = getSharedPreferences("RegisteredGCM", Context.MODE_PRIVATE);
        prefEditor = preferences.edit();
        // Clearing the flag before requesting a new token marks the server's copy as stale until
        // RegistrationService confirms the refreshed one.
        prefEditor.putBoolean("Registered",false).apply();

        //Generate a new registration ID
        Intent intent = new Intent(this, RegistrationService.class);
        startService(intent);
    }
}
