package com.calbevan.lapz.utils;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.calbevan.lapz.R;

/**
 * Alert dialogs shared by the screens. The context must be an activity with an AppCompat theme.
 */
public class DialogUtil {

    /**
     * Shows message with an OK button. The title is shown only when not empty; onOk runs when OK
     * is pressed, if not null.
     */
    public static void showAlert(Context context, String message, String title, final Runnable onOk) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message);
        if (title != null && title.length() > 0)
            builder.setTitle(title);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (onOk != null)
                    onOk.run();
            }
        });
        builder.show();
    }
}
