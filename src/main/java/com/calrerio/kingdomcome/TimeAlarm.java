/*
 * Schedules delayed local notifications for a Unity game and shows them when they fire. startAlarm
 * parses a colon-separated request, puts id, title and text into a broadcast intent aimed back at
 * this receiver, and sets a wakeup alarm for it. When the alarm fires, onReceive reads those
 * extras and posts the notification under the same id. cancelNotification rebuilds a PendingIntent
 * with the same target class and request code, so the alarm manager can find and drop the pending
 * alarm. Both static methods read UnityPlayer's current activity.
 */
package com.calrerio.kingdomcome;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

public class TimeAlarm extends BroadcastReceiver{

    NotificationManager notificationManager;

    /*
     * timeinfo = "second(after):id:title:text"
     */
    public static void startAlarm(String timeinfo)
    {
        Activity activity = com.unity3d.player.UnityPlayer.currentActivity;
        AlarmManager am = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);

        Log.d("sss", "Called with data: " + timeinfo);
        // Expects four colon-separated fields; the text is last and keeps its colons, while a
        // colon inside the title still cannot be told apart from the separator.
        String[] arr = timeinfo.split(":", 4);
        // Delay is in seconds, so "30:7:Hi:Come back" fires 30 s from now as id 7. Non-numeric
        // fields or fewer than four fields throw here.
        int delay = Integer.parseInt(arr[0]);
        int id = Integer.parseInt(arr[1]);
        String title = arr[2];
        String text = arr[3];
        Intent intent = new Intent(activity, TimeAlarm.class);
        intent.putExtra("id", id);	//id는 알람 지울 때 필요하다.
        intent.putExtra("title", title);
        intent.putExtra("text", text);

        // The id doubles as the request code. A second call with the same id updates the extras
        // and replaces the earlier alarm.
        PendingIntent sender = PendingIntent.getBroadcast(activity, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // The long literal makes the multiply happen in long arithmetic, so large delays cannot
        // overflow an int.
        am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delay * 1000L, sender);
    }

    public static void cancelNotification(int id)
    {
        Activity ac = com.unity3d.player.UnityPlayer.currentActivity;
        AlarmManager am = (AlarmManager) ac.getSystemService(Context.ALARM_SERVICE);

        Intent intent = new Intent(ac, TimeAlarm.class);
        PendingIntent sender = PendingIntent.getBroadcast(ac, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Only the scheduled alarm is removed; a notification already posted stays.
        am.cancel(sender);
    }


    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Failures are only logged, so no exception leaves the receiver.
        try
        {
            Intent activityIntent = new Intent(context, com.unity3d.player.UnityPlayerNativeActivity.class);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, activityIntent, 0);
            // Falls back to 1 if the extra is absent.
            int id = intent.getIntExtra("id", 1);
            String title = intent.getStringExtra("title");
            String text = intent.getStringExtra("text");
            Notification n = new Notification.Builder(context).setSmallIcon(R.drawable.app_icon).setContentTitle(title).setContentText(text).setContentIntent(pendingIntent).build();

            n.sound = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.swipe_01);

            // DEFAULT_SOUND is left out so it does not override the custom sound set above.
            n.defaults = Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS;
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            n.flags |= Notification.FLAG_AUTO_CANCEL;
            // Posting under an id already shown replaces that notification.
            notificationManager.notify(id, n);

            Log.d("Alarm", "id: " + id + "title: " + title + "text: " + text);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
}
