/*
 * Drives TimeAlarm from the command line for a hand check: main hands its arguments to the
 * Robolectric-run method, which replays them as plug-in calls and then fires what is left. main
 * and run share only the host.calls property, so run has to be started through main; otherwise the
 * property is null and split throws.
 */
package com.calrerio.kingdomcome;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import com.unity3d.player.UnityPlayerNativeActivity;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowNotificationManager;

/**
 * Plays the Unity game's part under Robolectric: starts the Unity activity, calls
 * TimeAlarm.startAlarm for each argument with colons ("seconds:id:title:text") and
 * TimeAlarm.cancelNotification for each plain id, in the order given, then lets each alarm
 * still scheduled go off in time order and prints the notification shown.
 * Not a test: run it with the README's example command.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

    public static void main(String[] args) {
        // Robolectric runs this class in its own class loader: the arguments cross as a property.
        System.setProperty("host.calls", String.join("\n", args));
        // Runs the run method as a JUnit test so that Robolectric sets up Android; each failure's
        // trace goes to standard error, and the exit status is 1 if any test failed, else 0.
        Result result = JUnitCore.runClasses(UnityHostExample.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() {
        UnityPlayerNativeActivity activity = Robolectric.setupActivity(UnityPlayerNativeActivity.class);
        // Each argument is one call, taken in order; with no arguments the property is empty,
        // which splits to one empty call that Integer.parseInt rejects, failing the run.
        for (String call : System.getProperty("host.calls").split("\n")) {
            // Any colon marks an alarm such as "60:3:Harvest:Crops are ready"; anything else must
            // be a bare id like "3" to cancel.
            if (call.contains(":")) {
                TimeAlarm.startAlarm(call);
            } else {
                TimeAlarm.cancelNotification(Integer.parseInt(call));
            }
        }

        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        ShadowNotificationManager shown = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));
        List<ScheduledAlarm> due = new ArrayList<>(alarms.getScheduledAlarms());
        // ScheduledAlarm orders by trigger time, so the alarm due soonest fires and prints first.
        Collections.sort(due);
        for (ScheduledAlarm alarm : due) {
            alarms.fireAlarm(alarm);
            shadowOf(Looper.getMainLooper()).idle();
            // The default of 1 matches the id the receiver uses when the broadcast has no id
            // extra.
            int id = shadowOf(alarm.operation).getSavedIntent().getIntExtra("id", 1);
            Notification n = shown.getNotification(id);
            System.out.println("notification " + id + ": " + n.extras.getString(Notification.EXTRA_TITLE)
                    + " - " + n.extras.getString(Notification.EXTRA_TEXT));
        }
    }
}
