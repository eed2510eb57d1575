package com.jalrefen.mylibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

/**
 * Checks MainActivity's public entry points under Robolectric: the Unity view on launch, stored
 * user and device ids, the Android id and network country, scheduled pushes, cancelling, and
 * opening notification settings. setUp builds a fresh activity for each test and keeps shadows of
 * its alarm and notification managers, which the tests inspect directly. Because alarms never fire
 * by themselves, fire sends the alarm's PendingIntent and drains the main looper before any
 * notification is checked.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity activity;
    private ShadowAlarmManager alarms;
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() {
        // A new activity per test means the shadow managers start with no alarms and no
        // notifications.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        alarms = shadowOf(activity.getSystemService(AlarmManager.class));
        notifications = shadowOf(activity.getSystemService(NotificationManager.class));
    }

    /** Fires the due alarm as the system would. */
    private void fire(ShadowAlarmManager.ScheduledAlarm alarm) throws Exception {
        // send only queues the broadcast; the idle below delivers it to onReceive so the
        // notification is posted before the caller asserts.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void launchShowsUnityPlayer() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof UnityPlayer);
    }

    @Test
    public void idsRoundTripThroughTheirFiles() {
        activity.SetUserID(activity, "user-42");
        activity.SetDevicID(activity, "device-7");
        assertEquals("user-42", activity.GetUserID(activity));
        assertEquals("device-7", activity.GetDevicID(activity));
    }

    @Test
    public void missingDeviceIdFileReadsEmptyNotTheUserId() {
        // The device id is never set; reading the user id in between must not carry over into the
        // device id read, which must come back empty.
        activity.SetUserID(activity, "user-42");
        activity.GetUserID(activity);
        assertEquals("", activity.GetDevicID(activity));
    }

    @Test
    public void androidIdComesBackAsSet() {
        // ANDROID_ID is written straight into Robolectric's settings store, so the result proves
        // the method reads that setting.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        assertEquals("a1b2c3d4", activity.GameGetDevicID(activity));
    }

    @Test
    public void countryComesBackAsSet() {
        // The country is set as the network ISO code, which the method must return as is.
        shadowOf(activity.getSystemService(TelephonyManager.class)).setNetworkCountryIso("de");
        assertEquals("de", activity.GameGetDeviceCountry(activity));
    }

    @Test
    public void pushWaitsUntilItsAlarmThenPostsItsNotification() throws Exception {
        long time = System.currentTimeMillis() + 60_000;
        activity.AndroidPush(activity, time, 7, "Energy full", "Come back and play");
        // Different ids give different request codes, so the second push adds an alarm instead of
        // replacing the first.
        activity.AndroidPush(activity, time + 60_000, 8, "Daily reward", "Collect it");
        assertEquals(2, alarms.getScheduledAlarms().size());
        assertEquals(0, notifications.size());

        // getNextScheduledAlarm gives the earliest one, which is id 7 at time, not id 8 at time +
        // 60_000.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(time, alarm.triggerAtTime);
        fire(alarm);
        Notification notification = notifications.getNotification(7);
        assertEquals("Energy full", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Come back and play", notification.extras.getString(Notification.EXTRA_TEXT));
        // Only notification 7 is shown; the alarm for 8 is still waiting.
        assertEquals(1, notifications.size());
    }

    @Test
    public void cancelAllRemovesShownAndWaitingNotifications() throws Exception {
        // The trigger time is now, so firing it at once leaves one notification shown while id 2
        // waits.
        activity.AndroidPush(activity, System.currentTimeMillis(), 1, "shown", "now");
        fire(alarms.getNextScheduledAlarm());
        activity.AndroidPush(activity, System.currentTimeMillis() + 60_000, 2, "waiting", "later");
        assertEquals(1, notifications.size());

        activity.CancelAllNotification(activity);
        assertEquals(0, notifications.size());
        // The empty alarm list shows that the waiting id 2 was found through the stored id set and
        // cancelled.
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void accessOpensSettingsOnlyWhenNotificationsAreOff() {
        // Robolectric reports notifications as enabled by default, so no activity is started on
        // this first call.
        activity.AccessToNotification(activity);
        assertNull(shadowOf(activity).getNextStartedActivity());

        notifications.setNotificationsEnabled(false);
        activity.AccessToNotification(activity);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, intent.getAction());
        assertEquals(activity.getPackageName(), intent.getStringExtra(Settings.EXTRA_APP_PACKAGE));
    }
}
