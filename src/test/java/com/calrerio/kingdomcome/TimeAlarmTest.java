/*
 * Checks TimeAlarm under Robolectric. startAlarm should turn a "seconds:id:title:text" string into
 * one wake-up alarm whose pending broadcast carries the id, title and text. cancelNotification
 * should remove only the alarm with that id, and the delivered broadcast should post a
 * notification under that id. Each test starts from a fresh activity made in startUnity and reads
 * alarms and notifications back through Robolectric's shadows.
 */
package com.calrerio.kingdomcome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import com.unity3d.player.UnityPlayerNativeActivity;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class TimeAlarmTest {

    private UnityPlayerNativeActivity activity;
    private ShadowAlarmManager alarms;
    private NotificationManager notifications;

    @Before
    public void startUnity() {
        // setupActivity takes the activity through onCreate, where the stub records it as
        // UnityPlayer.currentActivity, so this has to run before any TimeAlarm call.
        activity = Robolectric.setupActivity(UnityPlayerNativeActivity.class);
        alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Returns the Intent the alarm's PendingIntent would deliver, as Robolectric saved it when the
     * PendingIntent was made.
     */
    private Intent broadcast(ScheduledAlarm alarm) {
        return shadowOf(alarm.operation).getSavedIntent();
    }

    @Test
    public void startAlarmSchedulesBroadcastSecondsFromNow() {
        long before = System.currentTimeMillis();
        TimeAlarm.startAlarm("60:3:Harvest:Crops are ready");
        long after = System.currentTimeMillis();

        List<ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        assertEquals(1, scheduled.size());
        ScheduledAlarm alarm = scheduled.get(0);
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        // The delay is in seconds, so 60 becomes 60000 ms; with before=1000 and after=1005, the
        // trigger must fall from 61000 to 61005.
        assertTrue(alarm.triggerAtTime >= before + 60000 && alarm.triggerAtTime <= after + 60000);
        Intent intent = broadcast(alarm);
        assertEquals(TimeAlarm.class.getName(), intent.getComponent().getClassName());
        assertEquals(3, intent.getIntExtra("id", 0));
        assertEquals("Harvest", intent.getStringExtra("title"));
        assertEquals("Crops are ready", intent.getStringExtra("text"));
    }

    @Test
    public void textKeepsItsColons() {
        // Only the first three colons separate fields; everything after the third, colons
        // included, must arrive as the text.
        TimeAlarm.startAlarm("60:3:Harvest:Crops are ready: come back");

        assertEquals("Crops are ready: come back", broadcast(alarms.peekNextScheduledAlarm()).getStringExtra("text"));
    }

    @Test
    public void cancelNotificationRemovesOnlyThatId() {
        TimeAlarm.startAlarm("60:3:Harvest:Crops are ready");
        TimeAlarm.startAlarm("120:4:Castle:Walls are built");

        // With ids 3 and 4 both scheduled, cancelling 3 must leave the alarm for 4 in place rather
        // than clearing every alarm.
        TimeAlarm.cancelNotification(3);

        List<ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        assertEquals(1, scheduled.size());
        assertEquals(4, broadcast(scheduled.get(0)).getIntExtra("id", 0));
    }

    @Test
    public void firedAlarmShowsNotification() {
        TimeAlarm.startAlarm("60:3:Harvest:Crops are ready");

        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        // The receiver runs from the main looper, so the looper must be idled before the
        // notification can be read.
        shadowOf(Looper.getMainLooper()).idle();

        Notification n = shadowOf(notifications).getNotification(3);
        assertNotNull(n);
        assertEquals("Harvest", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Crops are ready", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.app_icon, n.getSmallIcon().getResId());
        // The sound is a raw resource addressed by package name and resource id.
        assertEquals(Uri.parse("android.resource://com.calrerio.kingdomcome/" + R.raw.swipe_01), n.sound);
        assertEquals(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS, n.defaults);
        assertTrue((n.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        Intent opens = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(UnityPlayerNativeActivity.class.getName(), opens.getComponent().getClassName());
    }

    @Test
    public void broadcastWithoutIdShowsNotificationOne() {
        // A direct broadcast with no id extra and no alarm behind it; its notification must land
        // under id 1.
        activity.sendBroadcast(new Intent(activity, TimeAlarm.class).putExtra("title", "Harvest"));
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(shadowOf(notifications).getNotification(1));
    }
}
