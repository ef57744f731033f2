/*
 * Builds AlertDialogs with AlertDialog.Builder and shows them at once, returning the shown dialog
 * so the caller can dismiss it later. The two-button alert turns the positive button into index 1
 * and the negative one into 2 before calling the caller's listener. openAppSettings opens this
 * app's own details page in system settings.
 */
package com.fenbeza.anniversaryslideshowmaker.storymaker.Helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * Plain alerts and the way to the app's system settings.
 */
public class Miscellaneous {

    /**
     * Callback for the two-button alert; the dialog closes itself after either button, so the
     * listener need not dismiss it.
     */
    public interface AlertButtonClickListener {
        /**
         * buttonIndex is 1 for the first label and 2 for the second.
         */
        void onClick(int buttonIndex);
    }

    /**
     * A null title shows the message alone. The button only closes the alert.
     */
    public static AlertDialog showSingleButtonDefaultAlert(Context context, String title, String message, String buttonText) {
        // show() creates and displays the dialog in one step, so the context must be able to host
        // a window, such as a running activity.
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(buttonText, null)
                .show();
    }

    /**
     * A null listener leaves both buttons only closing the alert.
     */
    public static AlertDialog createDoubleButtonAlert(Context context, String title, String message,
                                                      String firstButtonText, String secondButtonText,
                                                      final AlertButtonClickListener listener) {
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(firstButtonText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) listener.onClick(1);
                    }
                })
                .setNegativeButton(secondButtonText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) listener.onClick(2);
                    }
                })
                .show();
    }

    public static void openAppSettings(Activity activity) {
        // The package: Uri points the settings screen at this app's own entry rather than the list
        // of all apps.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        // Started from the activity itself, so no new-task flag is needed.
        activity.startActivity(intent);
    }
}
