/*
 * Handles broadcasts from notification actions. An intent with an "ID" extra cancels that
 * notification. Otherwise, if the intent carries direct-reply results, the receiver posts a
 * thank-you notification.
 */
package com.fenbeza.anniversaryslideshowmaker;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;
import androidx.core.app.RemoteInput;

public class NotificationReceiver extends BroadcastReceiver {

    /**
     * Fetched again on every onReceive, so it never holds a stale context.
     */
    NotificationManager notificationManager;


    @Override
    public void onReceive(Context context, Intent intent) {
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // hasExtra is checked first, so the default of 0 is used only if "ID" holds a non-int
        // value.
        if (intent.hasExtra("ID")) {
            int notificationId = intent.getIntExtra("ID", 0);
            notificationManager.cancel(notificationId);
        } else {

            // RemoteInput returns null when the intent has no reply results, and then nothing is
            // posted.
            Bundle remoteInput = RemoteInput.getResultsFromIntent(intent);

            if (remoteInput != null) {
                remoteInput.getCharSequence("DirectReplyNotification");

                // Posted to the "PushNotifications" channel that Splashactivity creates; from API 26
                // on, a notification without a channel is dropped.
                NotificationCompat.Builder repliedNotification = new NotificationCompat.Builder(context, "PushNotifications")
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle("Thank you for your feedback!!!");
                // Posting with id 0 replaces any notification of this app already showing with
                // that id.
                notificationManager.notify(0, repliedNotification.build());

            }
        }
    }
}
