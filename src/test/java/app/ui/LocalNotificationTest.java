/*
 * Grants notification permission and starts the app, whose script schedules a reminder. The test
 * fires the same alarm twice: with the activity in front, the online callback gets it; after a
 * pause, it is posted to the status bar. Tapping the posted notification and handing the started
 * intent to the activity reaches the offline callback. The order of the steps matters, because
 * each check reads the print at a fixed index.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;

import androidx.test.platform.app.InstrumentationRegistry;

import com.solvavo.android.KonyMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Arrays;

import testing.AppHarness;
import testing.AppRunner;

@RunWith(AppRunner.class)
@AppRunner.App("src/test/apps/localnotifications")
public class LocalNotificationTest {
    @Test
    public void theAlarmGoesToTheRunningScriptAndIsPostedWhenTheAppIsAway() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        KonyMain activity = AppHarness.start();
        assertEquals(Arrays.asList("caught 101", "caught 102", "stored 1 Reminder 01/01/2099 10:00:00"), AppHarness.prints());
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        // The alarm the script scheduled at start.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // the app is in front: the script's online callback takes it
        alarm.operation.send();
        AppHarness.waitFor(() -> AppHarness.prints().size() == 4, 5000);
        assertEquals("online n1", AppHarness.prints().get(3));
        // the same alarm while no activity is in front: posted to the status bar
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        alarm.operation.send();
        AppHarness.waitFor(() -> shadowOf(app.getSystemService(NotificationManager.class)).size() == 1, 5000);
        Notification posted = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertEquals("Reminder", shadowOf(posted).getContentTitle().toString());
        assertEquals("Stand up", shadowOf(posted).getContentText().toString());
        // a tap on it opens the app, whose script's offline callback takes it
        posted.contentIntent.send();
        // Delivers the intent that the tap started to the running activity as a new intent.
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(activity,
                shadowOf(app).getNextStartedActivity());
        AppHarness.waitFor(() -> AppHarness.prints().size() == 5, 5000);
        assertEquals("offline n1", AppHarness.prints().get(4));
    }
}
