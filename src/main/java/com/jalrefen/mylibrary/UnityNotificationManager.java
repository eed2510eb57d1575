/*
 * Schedules local notifications through AlarmManager and posts them when the alarm broadcast comes
 * back to this same receiver. showMulti arms an RTC_WAKEUP alarm whose PendingIntent targets this
 * class and carries the id, title and text as extras, then adds the id to a string set in private
 * SharedPreferences. onReceive reads those extras and posts the notification under that id.
 * cancelAllNotification walks the stored set to rebuild matching PendingIntents, so it can cancel
 * only alarms that showMulti recorded.
 */
package com.jalrefen.mylibrary;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.util.HashSet;
import java.util.Set;

/**
 * 定时推送通知: 闹钟到时广播给自己, onReceive 发出通知
 */
public class UnityNotificationManager extends BroadcastReceiver {
    private static final String CHANNEL_ID = "UnityNotification";
    private static final String PREFS_NAME = "UnityNotificationManager";
    private static final String KEY_IDS = "ids";
    private static final String KEY_ID = "id";
    private static final String KEY_TITLE = "title";
    private static final String KEY_TEXT = "text";

    //在 time (毫秒) 推送通知, 请求码是通知Id, 所以几个通知可以同时等待
    public void showMulti(Context context, long time, int id, String title, String text) {
        AlarmManager alarmManager = context.getSystemService(AlarmManager.class);
        // Calling again with an id that is still waiting replaces that alarm, because
        // getPendingIntent yields an equal PendingIntent (same request code and component) and set
        // replaces an alarm with an equal operation.
        alarmManager.set(AlarmManager.RTC_WAKEUP, time, getPendingIntent(context, id, title, text));
        //记下通知Id, 以便取消
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // The returned set is copied before adding, since SharedPreferences forbids changing the
        // instance it hands out; adding an id already present leaves the set unchanged.
        Set<String> ids = new HashSet<>(prefs.getStringSet(KEY_IDS, new HashSet<>()));
        ids.add(String.valueOf(id));
        prefs.edit().putStringSet(KEY_IDS, ids).apply();
    }

    //闹钟到时: 发出通知
    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
        // This runs on every broadcast; creating a channel whose id already exists does not add a
        // second channel.
        notificationManager.createNotificationChannel(
                new NotificationChannel(CHANNEL_ID, CHANNEL_ID, NotificationManager.IMPORTANCE_DEFAULT));
        Notification notification = new Notification.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle(intent.getStringExtra(KEY_TITLE))
                .setContentText(intent.getStringExtra(KEY_TEXT))
                .setAutoCancel(true)
                .build();
        // Posting under an id that is already shown replaces that notification; a missing id extra
        // falls back to 0.
        notificationManager.notify(intent.getIntExtra(KEY_ID, 0), notification);
    }

    //移除已显示的通知, 取消还在等待的通知
    public void cancelAllNotification(Context context) {
        // cancelAll only clears what is already on screen; alarms still waiting are cancelled in
        // the loop below.
        context.getSystemService(NotificationManager.class).cancelAll();
        AlarmManager alarmManager = context.getSystemService(AlarmManager.class);
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        for (String id : prefs.getStringSet(KEY_IDS, new HashSet<>())) {
            // Title and text can be null here because PendingIntent matching ignores extras, so
            // only the request code id and the target class must match.
            alarmManager.cancel(getPendingIntent(context, Integer.parseInt(id), null, null));
        }
        // Ids of alarms that have already fired stay in the set until this call clears it.
        prefs.edit().remove(KEY_IDS).apply();
    }

    //通知被关闭时, 打开本应用的通知设置
    public void notificationsEnabledIsOpen(Context context) {
        // Settings open only when notifications are off; FLAG_ACTIVITY_NEW_TASK is needed when the
        // context is not an Activity.
        if (!context.getSystemService(NotificationManager.class).areNotificationsEnabled()) {
            context.startActivity(new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                    .putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName())
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    /**
     * FLAG_UPDATE_CURRENT writes the new title and text into an existing matching PendingIntent
     * instead of keeping the old extras, and FLAG_IMMUTABLE keeps whoever sends it from filling in
     * the intent.
     */
    private static PendingIntent getPendingIntent(Context context, int id, String title, String text) {
        Intent intent = new Intent(context, UnityNotificationManager.class)
                .putExtra(KEY_ID, id)
                .putExtra(KEY_TITLE, title)
                .putExtra(KEY_TEXT, text);
        return PendingIntent.getBroadcast(context, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
