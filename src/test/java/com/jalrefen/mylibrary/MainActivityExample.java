/*
 * Drives MainActivity under Robolectric and prints what each public method returns or shows,
 * without asserting anything. Robolectric never fires alarms on its own, so the push is delivered
 * by sending the scheduled alarm's PendingIntent and then draining the main looper.
 */
package com.jalrefen.mylibrary;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.os.Looper;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Plays the game scripts' part: launches MainActivity and calls each of its public methods with
 * the activity as the context. Run it with: mvn test -Dtest=MainActivityExample
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityExample {
    @Test
    public void run() throws Exception {
        // setup() runs create, start and resume, so the content view from onCreate is in place
        // before it is read.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        System.out.println("onCreate shows: " + content.getChildAt(0));

        // Each call passes the activity twice, once as the receiver and once as the context
        // argument.
        activity.SetUserID(activity, "user-1001");
        System.out.println("GetUserID: " + activity.GetUserID(activity));
        activity.SetDevicID(activity, "device-2002");
        System.out.println("GetDevicID: " + activity.GetDevicID(activity));
        System.out.println("GameGetDevicID: " + activity.GameGetDevicID(activity));
        System.out.println("GameGetDeviceCountry: " + activity.GameGetDeviceCountry(activity));

        // The alarm is set one minute ahead; it would never go off here without the send below.
        activity.AndroidPush(activity, System.currentTimeMillis() + 60_000, 1, "Energy full", "Come back and play");
        // the system fires the alarm at its time
        shadowOf(activity.getSystemService(AlarmManager.class)).getNextScheduledAlarm().operation.send();
        // send only queues the broadcast; idling the main looper runs onReceive so notification 1
        // exists when it is read.
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager notificationManager = activity.getSystemService(NotificationManager.class);
        System.out.println("AndroidPush shows: " + shadowOf(notificationManager).getNotification(1).extras);

        activity.CancelAllNotification(activity);
        System.out.println("after CancelAllNotification: " + shadowOf(notificationManager).size() + " shown");

        // With notifications on, AccessToNotification starts nothing and the next line would print
        // null.
        shadowOf(notificationManager).setNotificationsEnabled(false);
        activity.AccessToNotification(activity);
        System.out.println("AccessToNotification opens: " + shadowOf(activity).getNextStartedActivity());
    }
}
