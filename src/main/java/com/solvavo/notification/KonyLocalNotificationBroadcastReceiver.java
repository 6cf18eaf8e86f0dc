/*
 * Receives local-notification broadcasts and, depending on the intent action, does one of four
 * things: hands the notification to LocalNotificationManager, posts a system notification, removes
 * a dismissed notification from LocalNotificationStore, or reschedules every stored alarm after
 * boot. showLocalNotification builds the notification from the app package's string resources,
 * then lets category properties and intent extras override priority, vibration, visibility and
 * color, and on API 26 and later registers a channel. Notification ids and action request codes
 * come from two static counters sized by getMaxNotifications, so they persist across receiver
 * instances while the process lives. Each posted notification's delete intent is the received
 * intent re-aimed at the clear action, which routes a dismissal back into onReceive.
 */
package com.solvavo.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.android.KonyStartupInitializer;
import com.solvavo.vm.LuaTable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import app.ui.LocalNotificationManager;
import app.ui.LocalNotificationStore;
import app.ui.NotificationChannelUtils;
import app.ui.ColorParser;
import app.ui.NotificationSettings;
import app.ui.NotificationStore;
import app.ui.ViewTransformUtil;

public class KonyLocalNotificationBroadcastReceiver extends BroadcastReceiver {
    /**
     * Last notification id handed out; it cycles through 1..getMaxNotifications(), so once the cap
     * is passed a new notification reuses an earlier id. It is static, so it survives between
     * broadcasts within the process and starts again at 0 in a new process.
     */
    private static int notificationCounter = 0;
    /**
     * Last request code handed out for action-button PendingIntents; it cycles in a range above
     * the notification ids, as described at nextActionId.
     */
    private static int actionCounter = 0;
    /**
     * Value of an action's availability column (details[2]) that marks the action as wearable-only
     * in showLocalNotification.
     */
    public static final Integer wearOnlyFlag = 0;

    static {
        Integer.valueOf(1);
    }

    /**
     * Reads the cap on distinct notification ids from the notify_local_msg_notifications_count
     * string resource. A missing resource or unparsable text gives 1, and values above 50 are cut
     * to 50; for example "80" gives 50 and "abc" gives 1. Every call repeats the resource lookup.
     */
    private final int getMaxNotifications(Context context) {
        int maxNoti = 1;
        String pkgName = context.getPackageName();
        int resId = context.getResources().getIdentifier("notify_local_msg_notifications_count", "string", pkgName);
        if (resId != 0) {
            String maxNotificationsStr = context.getString(resId);

            try {
                maxNoti = Integer.parseInt(maxNotificationsStr);
            } catch (Exception e) {
                return maxNoti;
            }

            if (maxNoti > 50) {
                maxNoti = 50;
            }
        }

        return maxNoti;
    }

    /**
     * Advances the shared counter and wraps it to 1 once it exceeds the cap; with a cap of 3,
     * successive calls yield 1, 2, 3, 1. Because notify replaces a notification posted with the
     * same id, a cap of 1 or more bounds how many of these notifications are visible at once.
     */
    private final int nextNotificationId(Context context) {
        ++notificationCounter;
        if (notificationCounter > this.getMaxNotifications(context)) {
            notificationCounter = 1;
        }

        return notificationCounter;
    }

    /**
     * Hands out PendingIntent request codes for action buttons in the range cap+1 to 3*cap+1,
     * which for a cap of 1 or more lies above every notification id. With a cap of 5 the range is
     * 6..16: the first call (counter 0) jumps to 6, later calls step through 7, 8 ... 16, and the
     * step past 16 wraps back to 6.
     */
    private final int nextActionId(Context context) {
        int actionsStartId = this.getMaxNotifications(context) + 1;
        int actionsLimit = this.getMaxNotifications(context) * 3 + 1;
        // A counter at or below the cap is either fresh or left over from a smaller cap, so it
        // restarts at the first action code instead of incrementing.
        if (actionCounter > this.getMaxNotifications(context)) {
            ++actionCounter;
        } else {
            actionCounter = actionsStartId;
        }

        if (actionCounter > actionsLimit) {
            actionCounter = actionsStartId;
        }

        return actionCounter;
    }

    /**
     * Dispatches on the intent action, which is dereferenced directly and so must not be null.
     * Actions other than the three handled here are ignored.
     */
    public void onReceive(Context context, Intent intent) {
        Bundle extras;
        if (intent.getAction().equals(context.getPackageName() + ".localnotifications")) {

            // Records in KonyMain whether appLaunchState equals 1 at the moment a local
            // notification fires.
            if (KonyMain.appLaunchState == 1) {
                KonyMain.appLaunched = true;
            } else {
                KonyMain.appLaunched = false;
            }

            // With app status 1 no system notification is posted; instead the notification's id
            // and category go in a LuaTable to LocalNotificationManager.notifyOnline. Any other
            // status posts the notification.
            if (NotificationChannelUtils.getAppStatus() == 1) {
                extras = intent.getExtras();
                String nid = extras.getString("notificationId");
                String category = extras.getString("categoryId");
                LuaTable response = new LuaTable();
                response.setTable("notificationId", nid);
                response.setTable("categoryId", category);
                LocalNotificationManager.notifyOnline(response);
            } else {
                this.showLocalNotification(context, intent);
            }
        } else if (intent.getAction().equals(context.getPackageName() + ".localnotificationclear")) {
            // This branch runs when a notification is dismissed. The delete intent built in
            // showLocalNotification keeps all of the original extras, so notificationId here is
            // the stored id of the dismissed notification.
            extras = intent.getExtras();
            String notificationId = extras.getString("notificationId");
            LocalNotificationStore db = new LocalNotificationStore();
            db.deleteNotification(notificationId);
            db.close();
        } else if (intent.getAction().equals("android.intent.action.BOOT_COMPLETED")) {
            LocalNotificationStore db = new LocalNotificationStore();
            String[] ids = db.getNotificationIds();
            String sdf;
            if (ids != null) {
                String[] idArray = ids;
                int count = ids.length;

                for (int i = 0; i < count; ++i) {
                    sdf = idArray[i];
                    String[] alarmDetails = db.getNotificationDetails(sdf);
                    if (alarmDetails != null) {
                        String msg = alarmDetails[0];
                        String noticicationTitle = alarmDetails[1];
                        String category = alarmDetails[2];
                        String dateTime = alarmDetails[3];
                        String dfpattern = alarmDetails[4];
                        // The date text is parsed with the pattern stored beside it, so the two
                        // must have been saved together. A date that does not parse skips only
                        // that notification.
                        SimpleDateFormat simpledateformat = new SimpleDateFormat(dfpattern);
                        Date date = null;

                        try {
                            date = simpledateformat.parse(dateTime);
                        } catch (ParseException e) {
                            continue;
                        }

                        long alarmTime = date.getTime();
                        int id = Integer.parseInt(alarmDetails[5]);
                        if (alarmDetails.length > 6) {
                            String priority = alarmDetails[6];
                            String visibility = alarmDetails[7];
                            String backgroundColor = alarmDetails[8];
                            String vibrate = alarmDetails[9];
                            LocalNotificationManager.scheduleAlarm(sdf, msg, noticicationTitle, category, alarmTime, id, priority, visibility, backgroundColor, vibrate);
                        } else {
                            LocalNotificationManager.scheduleAlarm(sdf, msg, noticicationTitle, category, alarmTime, id, null, null, null, null);
                        }
                    }
                }
            }

            db.close();
        }

    }

    /**
     * Posts a notification only when the notify_local_msg resource is "true" in any case. Where
     * several sources set the same builder value, the later one wins: priority comes from the
     * resource, then the category's stored properties, then the "priority" extra; vibration from
     * the resource, then the "vibrate" extra; visibility from the resource, then the "visibility"
     * extra. On API 26 and later the final priority also picks the channel importance.
     */
    public void showLocalNotification(Context context, Intent intent) {
        String pkgName = context.getPackageName();
        Bundle extras = intent.getExtras();
        String msg = extras.getString("message");
        String title = extras.getString("title");
        String category = extras.getString("categoryId");
        String backgroundColorFromPSPConfig = extras.getString("backgroundColor");
        String backgroundColorFromConfig = "";

        int resId = context.getResources().getIdentifier("notify_local_msg", "string", pkgName);
        String enable = context.getString(resId);
        if (enable != null && enable.equalsIgnoreCase("true")) {
            String icon = null;
            resId = context.getResources().getIdentifier("notify_local_msg_icon", "string", pkgName);
            if (resId != 0) {
                icon = context.getString(resId);
            }

            // A missing icon value, or the placeholder "icon", falls back to
            // app_notify_local_msg_icon, and a name with no matching drawable falls back to the
            // app icon from KonyMain.
            if (icon == null || icon.equals("icon")) {
                resId = context.getResources().getIdentifier("app_notify_local_msg_icon", "string", pkgName);
                icon = context.getString(resId);
            }

            int iconId = context.getResources().getIdentifier(icon, "drawable", pkgName);
            if (iconId == 0) {
                iconId = context.getResources().getIdentifier(KonyMain.getAppIconName(), "drawable", pkgName);
            }

            resId = context.getResources().getIdentifier("notify_local_msg_sound", "string", pkgName);
            String sound = context.getString(resId);
            resId = context.getResources().getIdentifier("notify_local_msg_vibrate", "string", pkgName);
            String vib = context.getString(resId);
            String priority = "";
            String visibility = "";

            resId = context.getResources().getIdentifier("notify_local_msg_priority", "string", pkgName);
            if (resId != 0) {
                priority = context.getString(resId);
            }

            resId = context.getResources().getIdentifier("notify_local_msg_visibility", "string", pkgName);
            if (resId != 0) {
                visibility = context.getString(resId);
            }

            resId = context.getResources().getIdentifier("notify_local_msg_background_color", "string", pkgName);
            if (resId != 0) {
                backgroundColorFromConfig = context.getString(resId);
            }

            resId = context.getResources().getIdentifier("notify_local_msg_lights", "string", pkgName);
            String light = context.getString(resId);
            resId = context.getResources().getIdentifier("notify_local_msg_clear", "string", pkgName);
            String clear = context.getString(resId);
            // This one id serves as the notify id, as the request code of both the content and
            // delete PendingIntents, and as the requestCode extra that the launched activity
            // reads.
            int id = this.nextNotificationId(context);
            Intent launchIntent = new Intent();
            launchIntent.putExtras(intent.getExtras());
            launchIntent.putExtra("requestCode", id);

            launchIntent.setAction(pkgName + ".LOCAL_MSG_VIEW");
            launchIntent.addCategory("android.intent.category.DEFAULT");
            launchIntent.setPackage(pkgName);
            // The same flag bits are used in createActionIntent; the second bit is added only on
            // API 23 and later.
            int flags = 134217728;
            if (Build.VERSION.SDK_INT >= 23) {
                flags |= 67108864;
            }

            PendingIntent pendIntent = PendingIntent.getActivity(context, id, launchIntent, flags);
            // The received intent itself, with all its extras, is re-aimed at the clear action, so
            // dismissing the notification sends the broadcast handled by the clear branch of
            // onReceive.
            intent.setAction(KonyMain.getAppContext().getPackageName() + ".localnotificationclear");
            intent.setPackage(pkgName);
            PendingIntent deletePendingIntent = PendingIntent.getBroadcast(KonyMain.getAppContext(), id, intent, flags);
            NotificationCompat.Builder builder = (new NotificationCompat.Builder(context)).setSmallIcon(iconId).setContentTitle(title).setAutoCancel(true).setContentText(msg).setWhen(System.currentTimeMillis()).setContentIntent(pendIntent).setDeleteIntent(deletePendingIntent);
            ArrayList<NotificationCompat.Action> wearbleActions = new ArrayList<>();
            ArrayList<NotificationCompat.Action> actions = new ArrayList<>();
            NotificationStore db = new NotificationStore();
            int priorityIntValue = 0;
            // An empty or non-numeric priority resource leaves the builder's priority unset and
            // priorityIntValue at 0; a parse failure is only logged.
            if (priority != null && !priority.equalsIgnoreCase("")) {
                try {
                    priorityIntValue = Integer.parseInt(priority);
                    builder.setPriority(priorityIntValue);
                } catch (NumberFormatException e) {
                    KonyApplication.getLogger().log(0, "KonyLocalNotificationBroadcastReceiver", "NumberFormatException in priority");
                }
            }

            if (visibility != null && !visibility.equalsIgnoreCase("")) {
                try {
                    builder.setVisibility(Integer.parseInt(visibility));
                } catch (NumberFormatException e) {
                    KonyApplication.getLogger().log(0, "KonyLocalNotificationBroadcastReceiver", "NumberFormatException in visibility");
                }
            }

            // The color from the intent extra wins; the resource color is used only when the extra
            // is absent or empty.
            if (backgroundColorFromPSPConfig == null || backgroundColorFromPSPConfig.equalsIgnoreCase("")) {
                backgroundColorFromPSPConfig = backgroundColorFromConfig;
            }

            int vibrateFlag;
            if (category != null && category.length() > 0) {
                // Each action row gives the button title at position 0, an icon file name at 1 and
                // an availability value at 2. Actions marked with wearOnlyFlag go only to the
                // wearable extender; all other actions go both there and onto the notification
                // itself.
                String[] actionIDs = db.getCategoryActions(category);
                if (actionIDs != null) {
                    String[] actionIdArray = actionIDs;
                    vibrateFlag = actionIDs.length;


                    int validator;
                    for (int i = 0; i < vibrateFlag; ++i) {
                        String actionID = actionIdArray[i];
                        if (actionID.length() > 0) {
                            String[] details = db.getAction(actionID);
                            if (details != null) {
                                Integer availableOn = Integer.valueOf(details[2]);
                                PendingIntent clearIntent = createActionIntent(context, intent, actionID, id);
                                validator = 0;

                                try {
                                    // The drawable name is the file name cut at its first dot, so
                                    // "reply.png" gives "reply". A name without a dot makes
                                    // substring throw; that case, like an unknown drawable, yields
                                    // icon 0.
                                    validator = context.getResources().getIdentifier(details[1].substring(0, details[1].indexOf(".")), "drawable", context.getPackageName());
                                } catch (Exception e) {
                                    validator = 0;
                                }

                                NotificationCompat.Action action = (new NotificationCompat.Action.Builder(validator, details[0], clearIntent)).build();
                                if (availableOn == wearOnlyFlag) {
                                    wearbleActions.add(action);
                                } else {
                                    wearbleActions.add(action);
                                    actions.add(action);
                                }
                            }
                        }
                    }

                    // Runs even when no action row resolved, in which case the wearable action
                    // list is empty.
                    builder.extend(new NotificationCompat.WearableExtender().addActions(wearbleActions));
                    Iterator<NotificationCompat.Action> actionIterator = actions.iterator();

                    while (actionIterator.hasNext()) {
                        NotificationCompat.Action action = actionIterator.next();
                        builder.addAction(action);
                    }
                }

				/*
                 * Priority set for the category overrides the app level setting.
				 */
                HashMap<String, Object> catSettings = db.getProperties(category);
                // The store is closed on both branches before the builder work continues, and the
                // store is not used after this point.
                db.close();
                if (catSettings != null && catSettings.size() > 0) {
                    Set<String> keys = catSettings.keySet();
                    Iterator<String> keyIterator = keys.iterator();

                    while (keyIterator.hasNext()) {
                        String key = keyIterator.next();
                        Object value = catSettings.get(key);
                        if (key.equalsIgnoreCase("priority")) {
                            // Category priority is stored as text and may be a decimal; "1.0"
                            // becomes 1 after truncation. Here vibrateFlag only serves as a
                            // scratch variable, and it is reset below.
                            vibrateFlag = (int) Double.parseDouble((String) value);
                            priorityIntValue = vibrateFlag;
                            builder.setPriority(vibrateFlag);
                        }
                    }
                }
            } else {
                db.close();
            }

            // A per-notification priority extra overrides both the resource value and the category
            // value, and it also feeds the channel importance below.
            if (intent.hasExtra("priority")) {
                priorityIntValue = extras.getInt("priority");
                builder.setPriority(priorityIntValue);
            }

            // Bits 1, 2 and 4 are the sound, vibrate and lights defaults. FLAG_NO_CLEAR is set on
            // the notification when the clear resource is "true".
            vibrateFlag = 0;
            boolean vibrateFlag1 = false;
            boolean noClear = false;
            if (clear != null && clear.equalsIgnoreCase("true")) {
                noClear = true;
            }

            if (sound != null && sound.equalsIgnoreCase("true")) {
                vibrateFlag |= 1;
            }

            if (vib != null && vib.equalsIgnoreCase("true")) {
                vibrateFlag |= 2;
                vibrateFlag1 = true;
            }

            if (light != null && light.equalsIgnoreCase("true")) {
                vibrateFlag |= 4;
            }

            // Check for notification specific extras
            if (intent.hasExtra("vibrate")) {
                // When present, the extra sets or clears only the vibrate bit and leaves sound and
                // lights alone. For example, resources with sound and vibrate set to true give 3,
                // and a "vibrate" extra of false turns that into 1.
                vibrateFlag1 = extras.getBoolean("vibrate");
                if (vibrateFlag1) {
                    vibrateFlag |= 2;
                } else {
                    vibrateFlag &= ~2;
                }
            }

            // When every bit is clear, setDefaults is never called and the builder's defaults stay
            // untouched.
            if (vibrateFlag > 0) {
                builder.setDefaults(vibrateFlag);
            }

            if (KonyMain.sdkVersion >= 26) {

                String channelKeyType;
                String channelName;
                String channelDescription;
                String channelId;
                String visid;
                NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                channelKeyType = "local";

                // Local notifications may reuse the push notification channel details
                resId = context.getResources().getIdentifier("use_same_channel_details_for_local_notifications", "string", pkgName);
                // When use_same_channel_details_for_local_notifications is "true", the channel id,
                // title, description and badge key all use the "push" prefix, so local
                // notifications share the push channel; otherwise "local" is used. The channel id
                // is the prefix, an underscore and the package name.
                visid = resId != 0 ? context.getString(resId) : "false";

                Boolean showBadgeValue = NotificationSettings.DEFAULT_TRUE;
                if (visid != null && visid.equalsIgnoreCase("true")) {

                    channelKeyType = "push";
                    showBadgeValue = KonyStartupInitializer.startupState.getBoolean("key_push_notification_show_badge", NotificationSettings.DEFAULT_TRUE);
                } else {
                    showBadgeValue = KonyStartupInitializer.startupState.getBoolean("key_local_notification_show_badge", NotificationSettings.DEFAULT_TRUE);
                }

                channelId = channelKeyType + "_" + context.getPackageName();

                resId = context.getResources().getIdentifier("notify_" + channelKeyType + "_msg_channel_title", "string", pkgName);
                channelName = resId != 0 ? context.getString(resId) : "Local Notifications";

                resId = context.getResources().getIdentifier("notify_" + channelKeyType + "_msg_channel_desc", "string", pkgName);
                channelDescription = resId != 0 ? context.getString(resId) : "All local notifications will be displayed under this category";


                // Channel importance follows the final priority value. Android keeps the
                // importance of a channel that already exists, so a later change in priority does
                // not alter an existing channel's importance.
                int importance = NotificationChannelUtils.getImportance(priorityIntValue);


                NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);

                channel.setDescription(channelDescription);

                channel.enableLights(true);
                // Vibration on the channel follows the combined result of the resource and the
                // "vibrate" extra.
                channel.enableVibration(vibrateFlag1);


                // Badge setting comes from the push or local show badge key.
                channel.setShowBadge(showBadgeValue);

                mNotificationManager.createNotificationChannel(channel);
                builder.setChannelId(channelId);
            }

			/*
			 * Visibility from the extras is added to builder irrespective of OS version.
			 */


            if (intent.hasExtra("visibility")) {
                builder.setVisibility(extras.getInt("visibility"));
            }

            /*
             * Set background color if it is valid.
             */
            if (backgroundColorFromPSPConfig != null) {
                // An invalid value or a parse failure leaves the color unset, and nothing is
                // logged.
                if(ViewTransformUtil.isValidValue(backgroundColorFromPSPConfig)) {
                    try {
                    	int colorVal = ColorParser.parseColor(backgroundColorFromPSPConfig);
                        builder.setColor(colorVal);
                    } catch (Exception e) {

                    }
                }

            }

            Notification notification = builder.build();
            if (noClear) {
                notification.flags |= Notification.FLAG_NO_CLEAR;
            }
            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
            // Posting with an id already in use replaces the notification shown under that id.
            notificationManager.notify(id, notification);
        }
    }

    /**
     * Builds the PendingIntent for one action button: a copy of the original extras plus actionId,
     * aimed at the same LOCAL_MSG_VIEW activity as the content intent. The requestCode extra
     * carries the notification id so the activity can tie the action to its notification, while
     * the PendingIntent's own request code comes from nextActionId.
     */
    protected final PendingIntent createActionIntent(Context context, Intent intent, String actionID, int requestCode) {
        Intent clearIntent = new Intent();
        clearIntent.putExtras(intent.getExtras());
        String pkgName = context.getPackageName();
        clearIntent.setAction(pkgName + ".LOCAL_MSG_VIEW");
        clearIntent.putExtra("actionId", actionID);
        clearIntent.addCategory("android.intent.category.DEFAULT");
        int id = this.nextActionId(context);
        clearIntent.putExtra("requestCode", requestCode);
        clearIntent.setPackage(pkgName);
        int flags = 134217728;
        if (Build.VERSION.SDK_INT >= 23) {
            flags |= 67108864;
        }

        // Extras do not count when Android matches PendingIntents. A request code distinct from
        // the notification id and from other actions therefore keeps each button from reusing or
        // updating the content PendingIntent or another button's PendingIntent.
        PendingIntent pendIntent = PendingIntent.getActivity(context, id, clearIntent, flags);
        return pendIntent;
    }
}
