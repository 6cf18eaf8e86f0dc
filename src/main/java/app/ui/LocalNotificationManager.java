/*
 * Carries out the script-level local-notification calls. createNotification validates a Lua config
 * table, stores it through LocalNotificationStore, and schedules an AlarmManager broadcast to
 * KonyLocalNotificationBroadcastReceiver. cancelNotifications deletes stored entries and cancels
 * their alarms by rebuilding the same PendingIntent from the stored request code. Delivered
 * payloads come back through notifyOnline and notifyOffline, which remove the stored record and
 * post to callbacks set by registerCallbacks. An offline payload that arrives before registration
 * is held until the callbacks exist. All state is static: a request-code counter, the two
 * callbacks and one pending payload.
 */
package app.ui;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.notification.KonyLocalNotificationBroadcastReceiver;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

public class LocalNotificationManager {
    /**
     * Counter for alarm request codes; it starts at 0 in each process and is not saved, so
     * numbering begins again at 1 after a restart.
     */
    private static int notificationCounter;
    private static Object onlineCallback, offlineCallback;
    /**
     * Holds at most one offline payload that arrived before any callback was registered; a later
     * one overwrites it.
     */
    private static boolean hasPendingData = false;
    private static LuaTable pendingData = null;

    /**
     * kony.localnotifications.create()
     *
     * @param args lua table with notification info as arguments
     */
    public static void createNotification(final Object[] args) {
        // No arguments gives error 101, and a non-table first argument gives error 100. When targetSdkVersion is
        // at least 33 and the device runs API 33 or later without permission, the call returns
        // without creating anything or raising an error.
        if (args != null && args.length >= 1) {
            if (args[0] instanceof LuaTable) {
                // on Android 13 and later, require the notification permission
                if (!(KonyMain.targetSdkVersion >= 33 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
                        !hasNotificationPermission())) {
                    LuaTable config = ((LuaTable) args[0]);
                    // Absent keys are detected below by comparing with LuaNil.nil.
                    Object notificationIdObj = config.getTable("id");
                    Object dateTimeTable = config.getTable("dateTime");
                    Object messageObj = config.getTable("message");
                    Object titleObj = config.getTable("title");
                    Object categoryIdObj = config.getTable("categoryId");
                    //psp params related
                    Object pspConfigTable = config.getTable("pspConfig");
                    // id, message and title must all be strings; any other combination gives error
                    // 100.
                    if (notificationIdObj instanceof String && messageObj instanceof String && titleObj instanceof String) {
                        long ts = 0;
                        Object dateObj = null;
                        Object dateFormatObj = null;
                        // A dateTime table needs string date and format values, parsed by
                        // SimpleDateFormat in the default locale and time zone. An unparsable date
                        // or an invalid pattern both give error 102.
                        if (dateTimeTable instanceof LuaTable) {
                            dateObj = ((LuaTable) dateTimeTable).getTable("date");
                            dateFormatObj = ((LuaTable) dateTimeTable).getTable("format");
                            if ((dateObj instanceof String) && (dateFormatObj instanceof String)) {
                                Date date = null;
                                try {
                                    final SimpleDateFormat sdf = new SimpleDateFormat((String) dateFormatObj);
                                    date = sdf.parse((String) dateObj);
                                } catch (ParseException | IllegalArgumentException e) {
                                    KonyApplication.getLogger().log(1, "KonyLocalNotificationManager", " EXIT kony.localnotifications.create via date input parse exception");
                                    throw new LuaError(102, "Error", "Invalid date input for kony.localnotifications.create()");
                                }
                                // ts is in epoch milliseconds; AlarmManager triggers an alarm
                                // whose time is already past right away.
                                ts = date.getTime();
                            } else {
                                KonyApplication.getLogger().log(1, "KonyLocalNotificationManager", " EXIT kony.localnotifications.create invalid date  args");
                                throw new LuaError(102, "Error", "Invalid date input for kony.localnotifications.create()");
                            }
                        } else if (dateTimeTable == LuaNil.nil) {
                            Calendar cal = Calendar.getInstance();
                            ts = cal.getTimeInMillis();
                        } else {
                            KonyApplication.getLogger().log(1, "KonyLocalNotificationManager", " EXIT kony.localnotifications.create via invalid date input");
                            throw new LuaError(102, "Error", "Invalid date input for kony.localnotifications.create()");
                        }

                        // categoryId is optional and must be a string
                        if (categoryIdObj != LuaNil.nil) {
                            // A categoryId that is not a string is dropped without an error.
                            if (!(categoryIdObj instanceof String)) {
                                categoryIdObj = null;
                            }
                        } else {
                            categoryIdObj = null;
                        }

                        LocalNotificationStore store = new LocalNotificationStore();
                        String notificationId = (String) notificationIdObj;
                        // reject an identifier that is already stored
                        String[] existingData = store.getNotificationDetails(notificationId);
                        // A duplicate id raises 101 before anything is stored or scheduled.
                        if (existingData != null) {
                            KonyApplication.getLogger().log(1, "KonyLocalNotificationManager", " EXIT kony.localnotifications.create via exception notification id already exist");
                            throw new LuaError(101, "Error", "notification id already exist");
                        }

                        Object priorityObj = null;
                        Object visibilityObj = null;
                        Object colorStrObj = null;
                        Object vibrateObj = null;

                        // Each pspConfig key is kept only when it is not nil. Only backgroundColor
                        // is type-checked here; priority, visibility and vibrate are converted in
                        // scheduleAlarm.
                        if (pspConfigTable instanceof LuaTable) {
                            LuaTable luaTable = (LuaTable) pspConfigTable;
                            Object configValueObj;
                            if ((configValueObj = luaTable.getTable("priority")) != LuaNil.nil) {
                                priorityObj = configValueObj;
                            }
                            if ((configValueObj = luaTable.getTable("visibility")) != LuaNil.nil) {
                                visibilityObj = configValueObj;
                            }
                            if ((configValueObj = luaTable.getTable("vibrate")) != LuaNil.nil) {
                                vibrateObj = configValueObj;
                            }
                            if ((configValueObj = luaTable.getTable("backgroundColor")) != LuaNil.nil) {
                                colorStrObj = configValueObj;
                            }

                            if (colorStrObj != null && !(colorStrObj instanceof String)) {
                                KonyApplication.getLogger().log(1, "KonyLocalNotificationManager", " EXIT kony.localnotifications.create via invalid args fro background colour");
                                throw new LuaError(102, "Error", "Invalid backgroundColor input for " +
                                        "kony.localnotifications.create()");
                            }
                        }

                        // The request code is stored with the record so that cancel can rebuild a
                        // matching PendingIntent. It wraps at the configured maximum: with a
                        // maximum of 3, the fourth notification reuses code 1, and through
                        // FLAG_UPDATE_CURRENT and AlarmManager.set it replaces the alarm already
                        // scheduled under that code.
                        final int alarmId = nextNotificationId(KonyMain.getAppContext());
                        // dateFormatObj is stored as received, and is null when dateTime was nil.
                        store.store(notificationIdObj, messageObj, titleObj,
                                categoryIdObj, ts, dateFormatObj, alarmId,
                                priorityObj, visibilityObj, colorStrObj, vibrateObj);
                        store.close();
                        scheduleAlarm((String) notificationIdObj, (String) messageObj, (String) titleObj, categoryIdObj, ts, alarmId,
                                priorityObj, visibilityObj, colorStrObj, vibrateObj);
                        KonyApplication.getLogger().log(1, "KonyLocalNotificationManager", " EXIT kony.localnotifications.create ");
                    } else {
                        KonyApplication.getLogger().log(1, "KonyLocalNotificationManager", " EXIT kony.localnotifications.create invalid  type of notificationid arg");
                        throw new LuaError(100, "Error", "Invalid type of arguments for kony.localnotifications.create()");
                    }
                }
            } else {
                KonyApplication.getLogger().log(1, "KonyLocalNotificationManager", " EXIT kony.localnotifications.create invalid args");
                throw new LuaError(100, "Error", "Invalid type of arguments for kony.localnotifications.create()");
            }
        } else {
            KonyApplication.getLogger().log(1, "KonyLocalNotificationManager", " EXIT kony.localnotifications.create invalid no args");
            throw new LuaError(101, "Error", "Invalid number of arguments for kony.localnotifications.create()");
        }

    }

    /**
     * Schedules the broadcast that shows a local notification at the given time.
     */
    public static void scheduleAlarm(String id, String message, String title, Object category,
                                     long ts, int alarmId, Object priorityObj, Object visibilityObj,
                                     Object colorStrObj, Object vibrateObj) {

        // intent for the local notification broadcast receiver
        Intent ii = new Intent(KonyMain.getAppContext(), KonyLocalNotificationBroadcastReceiver.class);
        // Action, component and package, together with the request code, identify the
        // PendingIntent. cancelNotifications builds the same intent to find it, and extras play no
        // part in that match.
        ii.setAction(KonyMain.getAppContext().getPackageName() + ".localnotifications");
        Bundle bundle = new Bundle();
        bundle.putString("notificationId", id);
        bundle.putString("message", message);
        bundle.putString("title", title);
        if (category != null)
            bundle.putString("categoryId", (String) category);
        // The converted priority is cast to Double and truncated by intValue, so 2.7 becomes 2;
        // visibility is handled the same way.
        Object temp = CommonUtil.convertType(priorityObj, 1);
        if (temp != null) {
            bundle.putInt("priority", ((Double) temp).intValue());
        }

        temp = CommonUtil.convertType(visibilityObj, 1);
        if (temp != null) {
            bundle.putInt("visibility", ((Double) temp).intValue());
        }

        temp = CommonUtil.convertType(colorStrObj, 2);
        if (temp != null) {
            bundle.putString("backgroundColor", (String) temp);
        }

        // The vibrate key is added only when a value was given, so a missing setting leaves it out
        // of the bundle.
        if ((vibrateObj != null) && !(vibrateObj == LuaNil.nil)) {
            bundle.putBoolean("vibrate", (Boolean) CommonUtil.toBoolean(vibrateObj));
        }

        ii.putExtras(bundle);

        // Set the explicit broadcast target.
        ii.setPackage(KonyMain.getAppContext().getPackageName());
        // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with the same
        // request code. Android 12 and later require a mutability flag, which is set from API 23
        // onward.
        int pendingIntentFlag = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pendingIntentFlag |= PendingIntent.FLAG_IMMUTABLE;
        }
        PendingIntent pintent = PendingIntent.getBroadcast(KonyMain.getAppContext(), alarmId, ii, pendingIntentFlag);
        final AlarmManager alarm = (AlarmManager) KonyMain.getAppContext().getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP uses wall-clock time and can wake the device. From API 19 on, set is inexact,
        // so delivery may come later than ts.
        alarm.set(AlarmManager.RTC_WAKEUP, ts, pintent);

    }

    /**
     * Returns the stored local notifications.
     *
     * @return the notifications table, or an empty list if there are none
     */
    public static Object[] getNotifications() {
        // Returns null, not an empty result, when the permission is missing on API 33 targets.
        if (KonyMain.targetSdkVersion >= 33 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (!hasNotificationPermission()) {
                return null;
            }
        }
        LocalNotificationStore store = new LocalNotificationStore();
        LuaTable list = store.getAllNotifications();
        //return empty list if no notifications
        if (list != null && list.size() > 0) {
            // A one-element array holding the stored notifications table, or an empty Vector when
            // there are none.
            return new Object[]{list};
        } else {
            return new Object[]{new Vector()};
        }
    }

    /**
     * kony.localnotifications.cancel()
     *
     * @param args list of notification id
     */
    public static void cancelNotifications(final Object[] args) {
        if (args != null && args.length >= 1) {
            if (args[0] instanceof LuaTable) {
                if (!(KonyMain.targetSdkVersion >= 33 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
                        !hasNotificationPermission())) {
                    LuaTable list = ((LuaTable) args[0]);
                    // An empty table gives error 100. A non-string element gives error 102, thrown
                    // after the ids before it in the list have already been cancelled.
                    if (list.list.size() != 0) {
                        for (int index = 0; index < list.list.size(); index++) {
                            Object notificationIdObj = null;
                            if (list.list.get(index) != null && (list.list.get(index) instanceof String)) {
                                notificationIdObj = list.list.get(index);
                            } else {
                                KonyApplication.getLogger().log(1, "KonyLocalNotificationManager", " EXIT kony.localnotifications.cancel via invalid args");
                                throw new LuaError(102, "Error", "Invalid notificationids input for kony.localnotifications.cancel()");
                            }
                            final String notificationId = (String) notificationIdObj;
                            LocalNotificationStore store = new LocalNotificationStore();
                            String[] result = store.getNotificationDetails(notificationId);
                            //notification doesn't exist, so skip it
                            if (result == null)
                                continue;
                            store.deleteNotification(notificationId);
                            store.close();

                            // intent for the local notification broadcast receiver
                            Intent ii = new Intent(KonyMain.getAppContext(), KonyLocalNotificationBroadcastReceiver.class);
                            ii.setAction(KonyMain.getAppContext().getPackageName() + ".localnotifications");
                            Bundle bundle = new Bundle();
                            bundle.putString("notificationId", notificationId);
                            // The stored details hold the message at index 0, the title at 1, the
                            // category at 2 and the alarm request code at 5. These extras do not
                            // affect the PendingIntent lookup.
                            bundle.putString("message", result[0]);
                            bundle.putString("title", result[1]);
                            bundle.putString("categoryId", result[2]);
                            ii.putExtras(bundle);
                            int alarmId = Integer.parseInt(result[5]);

                            // Set the explicit broadcast target.
                            ii.setPackage(KonyMain.getAppContext().getPackageName());
                            // FLAG_NO_CREATE makes getBroadcast return null when no matching
                            // PendingIntent exists, and then no alarm cancel is tried; the store
                            // record has already been deleted either way.
                            int pendingIntentFlag = PendingIntent.FLAG_NO_CREATE;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                pendingIntentFlag |= PendingIntent.FLAG_IMMUTABLE;
                            }
                            PendingIntent pintent = PendingIntent.getBroadcast(KonyMain.getAppContext(), alarmId, ii, pendingIntentFlag);
                            if (pintent != null) {
                                final AlarmManager alarm = (AlarmManager) KonyMain.getAppContext().getSystemService(Context.ALARM_SERVICE);
                                alarm.cancel(pintent);
                            }
                            KonyApplication.getLogger().log(1, "KonyLocalNotificationManager", " EXIT kony.localnotifications.cancel");
                        }
                    } else {
                        KonyApplication.getLogger().log(1, "KonyLocalNotificationManager", " EXIT kony.localnotifications.cancel via invalid luatable length");
                        throw new LuaError(100, "Error", "Invalid number of arguments for kony.localnotifications.cancel()");
                    }
                }
            } else {
                KonyApplication.getLogger().log(1, "KonyLocalNotificationManager", " EXIT kony.localnotifications.cancel via invalid args");
                throw new LuaError(100, "Error", "Invalid type of arguments for kony.localnotifications.cancel()");
            }
        } else {
            KonyApplication.getLogger().log(1, "KonyLocalNotificationManager", " EXIT kony.localnotifications.cancel via invalid no of args");
            throw new LuaError(101, "Error", "Invalid number of arguments for kony.localnotifications.cancel()");
        }

    }

    /**
     * Increments, then wraps back to 1 past the maximum, so codes cycle 1..max; with a maximum of
     * 1, every notification uses code 1.
     */
    private final static int nextNotificationId(Context c) {
        notificationCounter++;
        if (notificationCounter > getMaxNotifications(c))
            notificationCounter = 1;
        return notificationCounter;
    }

    /**
     * An absent resource or unparsable text leaves the value at 1, and values above 50 are capped,
     * so "80" gives 50. A parsed value of 0 or below makes nextNotificationId return 1 every time.
     */
    private final static int getMaxNotifications(Context c) {
        int noti = 1;
        String pn = c.getPackageName();
        int id = c.getResources().getIdentifier("notify_local_msg_notifications_count", "string", pn);
        if (id != 0) {
            String str = c.getString(id);
            try {
                noti = Integer.parseInt(str);
                if (noti > 50)
                    noti = 50;
            } catch (Exception ex) {
                //Ignore
            }
        }
        return noti;
    }

    /**
     * Returns 1400 unless there is exactly one argument, and 1401 when it is not a table or either
     * callback is not a Function. It returns 0 on success, and also 0 when the notification
     * permission is missing, in which case nothing is registered.
     */
    public static int registerCallbacks(Object[] args) {
        if (args == null || args.length != 1)
            return 1400;
        if (args[0] != null && (args[0] instanceof LuaTable)) {
            if (KonyMain.targetSdkVersion >= 33 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
                    !hasNotificationPermission()) {
                return 0;
            }
            LuaTable cbk = (LuaTable) args[0];
            Object online = cbk.getTable("onlinenotification");
            Object offline = cbk.getTable("offlinenotification");
            boolean isValidConfig = online != null && online instanceof Function && offline != null && offline instanceof Function;
            if (!isValidConfig)
                return 1401;
            onlineCallback = online;
            offlineCallback = offline;
            // A payload buffered by notifyOffline before registration is delivered at once to the
            // new offline callback.
            if (hasPendingData) {
                if (offlineCallback != null) {
                    sendNotificationMessage(pendingData, offlineCallback);
                    hasPendingData = false;
                }
            }

            return 0;
        }
        return 1401;
    }

    /**
     * Runs even when no online callback is set; sendNotificationMessage then still removes the
     * stored record and only logs.
     */
    public static void notifyOnline(LuaTable table) {
        sendNotificationMessage(table, onlineCallback);
    }

    /**
     * Without an offline callback, the table is kept for registerCallbacks and replaces any
     * payload kept earlier.
     */
    public static void notifyOffline(LuaTable table) {
        if (offlineCallback != null) {
            sendNotificationMessage(table, offlineCallback);
            hasPendingData = false;
        } else {
            pendingData = table;
            hasPendingData = true;
        }
    }

    public static void sendNotificationMessage(LuaTable table, Object callback) {
        // The store record is deleted before delivery whether or not a callback exists, so
        // delivered notifications no longer appear in getNotifications.
        if (table.getTable("notificationId") != LuaNil.nil) {
            // remove the delivered notification from the store
            final String notificationId = (String) table.getTable("notificationId");
            LocalNotificationStore store = new LocalNotificationStore();
            store.deleteNotification(notificationId);
            store.close();
        }
        if (callback != null) {
            // Passes the callback and payload to the handler from KonyMain.getVmThreadHandler as
            // message 7. The table goes under key0 and an optional actionId string under key1.
            Message msg = Message.obtain();
            msg.what = 7;
            msg.obj = callback;
            Bundle data = new Bundle(1);
            data.putSerializable("key0", table);
            if (table.getTable("actionId") != LuaNil.nil) {
                String actionIdVal = (String) table.getTable("actionId");
                data.putSerializable("key1", actionIdVal);
            }
            msg.setData(data);
            KonyMain.getVmThreadHandler().sendMessage(msg);
        } else {
            KonyApplication.getLogger().log(0, "KonyLocalNotificationManager", "LocalNotification callback not set");
        }
    }

    /**
     * Asks PermissionManager with the given permission code and message. Only status 50002 counts
     * as granted; a LuaError is logged and treated as denied.
     */
    private static Boolean hasNotificationPermission() {
        int permissionNumber = 8192;
        String errMessage = "Permission Denied for notifications";
        try {
            int status = PermissionManager.ensurePermission(permissionNumber, errMessage);
            return status == 50002;
        } catch (LuaError luaError) {
            KonyApplication.getLogger().log(0, "KonyLocalNotificationManager", luaError.getMessage());
            return false;
        }
    }

}
