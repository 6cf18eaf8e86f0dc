/*
 * Runs a started, unbound Android service that shows a persistent notification and promotes itself
 * to the foreground. Each start intent carries an integer action type: 1 shows or refreshes the
 * notification, 2 drops foreground state, and 3 refreshes the notification only when the service
 * is already in the foreground. Title, body, auto-hide flag and action labels come from a LuaTable
 * that KonyForegroundServiceConnectionManager builds and sends as a serializable extra. A tap on
 * the notification or the Launch Activity button opens the launcher activity with an integer
 * extra; any other button sends a broadcast carrying its label. The auto-hide flag is kept in a
 * field between start commands, so how a stop request behaves depends on the last start or update.
 */
package com.solvavo.api.service;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.solvavo.android.KonyMain;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.List;

public class KonyForegroundService extends Service {
    /**
     * Holds the last auto-hide value read from a start or update intent. It starts as true, so a
     * stop request that arrives before any start still drops foreground state.
     */
    private boolean autoHideEnabled = true;
    /**
     * Extra key on the launcher-activity intents. Its value is 6 for a tap on the notification
     * body and 5 for the Launch Activity button, which matches dispatchForegroundAction: 5 selects
     * the launch label and any other value selects the on-click label.
     */
    public static String foregroundServiceExtraKey = "foregroundService";
    /**
     * Used both as the button text and as the callback-map key for actions configured with type
     * 11001. buildNotification matches this label and attaches an activity intent to it instead of
     * a broadcast.
     */
    public static String launchActivityActionLabel = "Launch Activity";
    /**
     * Callback key for a tap on the notification body. buildNotification skips any action-list
     * entry equal to this label, because the body tap is wired through setContentIntent.
     */
    public static String notificationOnClickLabel = "Notification OnClick";
    private NotificationManager   notificationManager;

    @Override
    public void onCreate() {
        notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        // Runs once per service instance, before any onStartCommand, so the channel already exists
        // when buildNotification posts to channel_01.
        createNotificationChannel();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported. The manager drives this service only through startService and
        // stopService.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Without an intent there is no action type and no config, so the service does nothing.
        if ( null == intent) {
            return START_NOT_STICKY;
        }

        // A missing extra gives 0, which matches no case and leaves both the service state and the
        // notification unchanged.
        int fgServiceType = intent.getIntExtra("ForegroundServiceActionType", 0);

        switch(fgServiceType) {
            case 1: //Start
                LuaTable notificationConfig = (LuaTable) intent.getSerializableExtra("fgNotificationObject");
                // The value is converted with type 0. A null result keeps the previous field value
                // rather than resetting it; configureNotification stores a boolean under this key.
                Object autoHideValue = CommonUtil.convertToType(notificationConfig.getTable(KonyForegroundServiceConnectionManager.autoHideKey), 0);
                if (autoHideValue != null) {
                    this.autoHideEnabled = (boolean) autoHideValue;
                }
                boolean isActivityInForeground = intent.getBooleanExtra("isActivityInForeground", false);
                // Example: if the app is visible and auto-hide is true, the result is true and
                // nothing is shown. If the app is in the background, or auto-hide is false, the
                // result is false and the notification is posted.
                boolean autoHideNotificationInFg = isActivityInForeground && autoHideEnabled;

                //check if auto hide is disabled in app foreground
                if (!autoHideNotificationInFg) {
                    // If the service is already in the foreground, notify with the same id
                    // replaces the visible notification. Otherwise startForeground both promotes
                    // the service and posts the notification.
                    if (isServiceInForeground(this)) {
                        notificationManager.notify(12345678, buildNotification(notificationConfig));
                    } else {
                        startForeground(12345678, buildNotification(notificationConfig));
                    }
                }

                break;

            case 2: //Stop
                if (autoHideEnabled) {
                    // Passing true removes the notification along with the foreground state, but
                    // the service keeps running. When auto-hide is off, the notification stays up
                    // while the app is visible.
                    stopForeground(true);
                }
                break;
            case 3: //update regular foreground service state if Running in app UI.
                // Unlike case 1, this case never calls startForeground. An update that arrives
                // while the service is not in the foreground only records the auto-hide flag.
                LuaTable notificationConfig2 = (LuaTable) intent.getSerializableExtra("fgNotificationObject");
                Object autoHideValue1 = CommonUtil.convertToType(notificationConfig2.getTable(KonyForegroundServiceConnectionManager.autoHideKey), 0);
                if (autoHideValue1 != null) {
                    this.autoHideEnabled = (boolean) autoHideValue1;
                }
                boolean isActivityInForeground1 = intent.getBooleanExtra("isActivityInForeground", false);
                boolean autoHideNotificationInFg1 = isActivityInForeground1 && autoHideEnabled;

                //check if auto hide is disabled in app foreground.
                if (!autoHideNotificationInFg1) {
                    //check if regular service is running in App UI
                    if (isServiceInForeground(this)) {
                        notificationManager.notify(12345678, buildNotification(notificationConfig2));
                    }
                }

                break;
        }


        // Not sticky, so if the system kills the process the service is not recreated until the
        // manager starts it again.
        return START_NOT_STICKY;
    }

    private void createNotificationChannel() {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = this.getString(17039374);

            // The channel id must match the one passed to the NotificationCompat.Builder,
            // otherwise notifications on API 26+ have no channel to post to.
            NotificationChannel channel = new NotificationChannel("channel_01", name, NotificationManager.IMPORTANCE_DEFAULT);
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Builds the notification from the config table. The title and body are taken with toString,
     * the small icon is looked up as a drawable named after the app icon, a body tap opens the
     * launcher activity, and each action label becomes one button.
     */
    private Notification buildNotification(LuaTable notificationConfig){
        NotificationCompat.Builder builder;
        Context context = KonyMain.getAppContext();
        String pkgName = context.getPackageName();
        // getIdentifier returns 0 when the package has no drawable with that name.
        int smallIcon = context.getResources().getIdentifier(KonyMain.getAppIconName(), "drawable", pkgName);
        builder = new NotificationCompat.Builder(this, "channel_01")
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setSmallIcon(smallIcon)
                .setContentTitle(notificationConfig.getTable(KonyForegroundServiceConnectionManager.titleKey).toString())
                .setContentText(notificationConfig.getTable(KonyForegroundServiceConnectionManager.bodyKey).toString());

        Intent resultIntent = new Intent();
        resultIntent.setClassName(pkgName, KonyMain.getLauncherActivityName());
        resultIntent.putExtra(foregroundServiceExtraKey, 6);
        resultIntent.setPackage(pkgName);
        int pendingIntentImmutable;
        // FLAG_IMMUTABLE exists only from API 23, so older devices get no flags.
        if (Build.VERSION.SDK_INT >= 23) {
            pendingIntentImmutable = PendingIntent.FLAG_IMMUTABLE;
        } else {
            pendingIntentImmutable = 0;
        }
        // Request code 0 is used for the body tap and 1 for the Launch Activity button. The two
        // intents differ only in extras, so the distinct codes keep them as separate
        // PendingIntents.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, resultIntent, pendingIntentImmutable);
        builder.setContentIntent(pendingIntent);

        Object notificationActionsLuaTable = notificationConfig.getTable(KonyForegroundServiceConnectionManager.actionsKey);
        // Buttons are added only when the value is a table. Nil or any other type leaves the
        // notification with no actions.
        if (notificationActionsLuaTable != LuaNil.nil && notificationActionsLuaTable instanceof LuaTable) {

            LuaTable notificationActionsList = (LuaTable) notificationActionsLuaTable;
            // Supplies distinct request codes for the broadcast buttons, which differ only in
            // extras and would otherwise collapse into one PendingIntent. The counter advances
            // only for broadcast buttons: for labels [Launch Activity, Pause, Resume], Pause gets
            // 0 and Resume gets 1.
            int i=0;
            for(Object action: notificationActionsList.list) {
                String notificationActionLabel = action.toString();
                if (notificationActionLabel.equals(notificationOnClickLabel)) { //onNotificationClick handled separately.
                    continue;
                }

                if (launchActivityActionLabel.equals(notificationActionLabel)) {
                    Intent launchActivityIntent = new Intent();
                    launchActivityIntent.setClassName(pkgName, KonyMain.getLauncherActivityName());
                    launchActivityIntent.putExtra(foregroundServiceExtraKey, 5);
                    launchActivityIntent.setPackage(pkgName);
                    int flag;
                    if (Build.VERSION.SDK_INT >= 23) {
                        flag = PendingIntent.FLAG_IMMUTABLE;
                    } else {
                        flag = 0;
                    }
                    PendingIntent launchPendingIntent = PendingIntent.getActivity(this, 1, launchActivityIntent, flag );
                    builder.addAction(0,notificationActionLabel,launchPendingIntent);
                }
                else {
                    // The broadcast targets the receiver nested in the connection manager. It
                    // carries action type 4 and the label, and the receiver uses that label as the
                    // callback key.
                    Intent startServiceIntent = new Intent(this, KonyForegroundServiceConnectionManager.KonyForegroundServiceBroadcastReceiver.class);
                    startServiceIntent.putExtra("ForegroundServiceNotificationActionTitle", notificationActionLabel);
                    startServiceIntent.putExtra("ForegroundServiceActionType", 4);
                    startServiceIntent.setPackage(pkgName);
                    int flag = Build.VERSION.SDK_INT >= 23 ? 201326592 : 134217728;
                    PendingIntent pendingIntent1 = PendingIntent.getBroadcast(this, i++, startServiceIntent, flag);
                    builder.addAction(0, notificationActionLabel, pendingIntent1);
                }
            }
        }

        return builder.build();
    }

    /**
     * Scans the running services for one whose class name equals this class and reports its
     * foreground flag. If ActivityManager is missing or no entry matches, the result is false.
     */
    private boolean isServiceInForeground(Context context) {
        // Check whether this service is running in the foreground
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        if (manager == null) {
            return false;
        }

        // Get running services
        List<ActivityManager.RunningServiceInfo> runningServices = manager.getRunningServices(Integer.MAX_VALUE);

        // Find the service in the list of running services
        for (ActivityManager.RunningServiceInfo service : runningServices) {
            if (this.getClass().getName().equals(service.service.getClassName())) {
                // Check if the service is in the foreground
                if (service.foreground) {
                    return true;
                }
            }
        }

        return false;
    }

}
