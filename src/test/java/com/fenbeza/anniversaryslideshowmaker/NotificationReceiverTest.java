/*
 * Exercises NotificationReceiver.onReceive under Robolectric with two kinds of intent, one
 * carrying a direct-reply RemoteInput result and one carrying an "ID" extra. After each call the
 * test inspects the shadow of the NotificationManager. The context and manager fields come from
 * the shared Robolectric application.
 */
package com.fenbeza.anniversaryslideshowmaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.app.RemoteInput;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationReceiverTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

    @Test
    public void replyPostsTheThankYouNotificationOnThePushChannel() {
        Intent intent = new Intent();
        Bundle results = new Bundle();
        results.putCharSequence("DirectReplyNotification", "Lovely app");
        // addResultsToIntent stores the bundle under the RemoteInput's key, which is the same key
        // put in results, so a receiver reading that key gets "Lovely app".
        RemoteInput.addResultsToIntent(new RemoteInput[]{new RemoteInput.Builder("DirectReplyNotification").build()}, intent, results);
        new NotificationReceiver().onReceive(context, intent);
        // The thank-you reply is expected under notification id 0.
        Notification posted = shadowOf(manager).getNotification(0);
        assertEquals("Thank you for your feedback!!!", posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("PushNotifications", posted.getChannelId());
    }

    @Test
    public void idCancelsThatNotification() {
        // A notification with id 7 is posted first so that the receiver has something to cancel.
        manager.notify(7, new Notification.Builder(context, "PushNotifications").setSmallIcon(R.mipmap.ic_launcher).build());
        new NotificationReceiver().onReceive(context, new Intent().putExtra("ID", 7));
        assertNull(shadowOf(manager).getNotification(7));
        // A size of 0 also shows that the receiver posted nothing new in response.
        assertEquals(0, shadowOf(manager).size());
    }
}
