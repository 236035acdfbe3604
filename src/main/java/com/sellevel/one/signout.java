/*
 * Signs the user out: wipes every entry in the logindata preferences, including the username and
 * token other screens read, and opens Login as the root of a new task, so earlier screens cannot
 * be returned to.
 */
package com.sellevel.one;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class signout {

    Context context;

    signout(Context context){
        this.context = context;
    }

    public void SignOut(){
        SharedPreferences passedlogin = context.getSharedPreferences("logindata",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = passedlogin.edit();

        editor.clear();
        editor.commit();
        editor.apply();

        Intent logout = new Intent(context,Login.class);
        logout.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(logout);
    }

}
