package com.sellevel.one;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Shows an error message in a dialog with a single OK button. Creating the object shows the
 * dialog, so callers only write new ShowError(context, msg).
 */
public class ShowError {

    public ShowError(Context context, String msg) {
        new AlertDialog.Builder(context)
                .setTitle("خطأ")
                .setMessage(msg)
                .setIcon(R.drawable.ic_dialog_alert)
                .setPositiveButton("حسناً", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }
}
