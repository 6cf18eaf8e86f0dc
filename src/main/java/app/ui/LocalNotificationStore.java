package app.ui;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaTable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * SQLite store of the scheduled local notifications (konylocalnotification.db). A row reads back as
 * [0] message, [1] title, [2] category, [3] date text, [4] date pattern, [5] alarm id, [6]
 * priority, [7] visibility, [8] background colour, [9] vibrate.
 */
public class LocalNotificationStore {
    /** The pattern of the date text when the notification was created without a format. */
    private static final String DEFAULT_PATTERN = "yyyy-MM-dd HH:mm:ss.SSS Z";

    private SQLiteDatabase database = null;

    public LocalNotificationStore() {
        try {
            database = KonyMain.getAppContext().openOrCreateDatabase("konylocalnotification.db", Context.MODE_PRIVATE, null);
            database.execSQL("CREATE TABLE IF NOT EXISTS NOTIFICATIONS(ID VARCHAR PRIMARY KEY, MESSAGE VARCHAR, TITLE VARCHAR,"
                    + " CATEGORY VARCHAR, DATETIME VARCHAR, FORMAT VARCHAR, ALARMID INTEGER, PRIORITY VARCHAR,"
                    + " VISIBILITY VARCHAR, COLOR VARCHAR, VIBRATE VARCHAR);");
        } catch (SQLException e) {
            database = null;
        }
    }

    /** Stores a notification; ts is its time, kept as text in dateFormat (or the default pattern). */
    public void store(Object id, Object message, Object title, Object category, long ts, Object dateFormat,
                  int alarmId, Object priority, Object visibility, Object color, Object vibrate) {
        if (database == null) {
            return;
        }
        String pattern = dateFormat instanceof String ? (String) dateFormat : DEFAULT_PATTERN;
        String date = new SimpleDateFormat(pattern).format(new Date(ts));
        database.execSQL("INSERT OR REPLACE INTO NOTIFICATIONS(ID, MESSAGE, TITLE, CATEGORY, DATETIME, FORMAT, ALARMID,"
                        + " PRIORITY, VISIBILITY, COLOR, VIBRATE) VALUES (?,?,?,?,?,?,?,?,?,?,?);",
                new Object[]{id, message, title, category, date, pattern, alarmId, text(priority), text(visibility),
                        text(color), text(vibrate)});
    }

    /** The stored row of a notification, or null when there is none. */
    public String[] getNotificationDetails(String id) {
        if (database == null) {
            return null;
        }
        Cursor cursor = database.rawQuery("SELECT MESSAGE, TITLE, CATEGORY, DATETIME, FORMAT, ALARMID, PRIORITY,"
                + " VISIBILITY, COLOR, VIBRATE FROM NOTIFICATIONS WHERE ID = ?;", new String[]{id});
        try {
            if (!cursor.moveToNext()) {
                return null;
            }
            String[] row = new String[10];
            for (int i = 0; i < row.length; i++) {
                row[i] = cursor.getString(i);
            }
            return row;
        } finally {
            cursor.close();
        }
    }

    public void deleteNotification(String id) {
        if (database != null) {
            database.execSQL("DELETE FROM NOTIFICATIONS WHERE ID = ?;", new Object[]{id});
        }
    }

    /** The ids of every stored notification, or null when there is none. */
    public String[] getNotificationIds() {
        if (database == null) {
            return null;
        }
        ArrayList<String> ids = new ArrayList<>();
        Cursor cursor = database.rawQuery("SELECT ID FROM NOTIFICATIONS;", null);
        try {
            while (cursor.moveToNext()) {
                ids.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        return ids.isEmpty() ? null : ids.toArray(new String[0]);
    }

    /** Every stored notification as {id, message, title, categoryId, dateTime = {date, format}}. */
    public LuaTable getAllNotifications() {
        LuaTable list = new LuaTable();
        String[] ids = getNotificationIds();
        for (int i = 0; ids != null && i < ids.length; i++) {
            String[] row = getNotificationDetails(ids[i]);
            LuaTable notification = new LuaTable();
            notification.setTable("id", ids[i]);
            notification.setTable("message", row[0]);
            notification.setTable("title", row[1]);
            if (row[2] != null) {
                notification.setTable("categoryId", row[2]);
            }
            LuaTable dateTime = new LuaTable();
            dateTime.setTable("date", row[3]);
            dateTime.setTable("format", row[4]);
            notification.setTable("dateTime", dateTime);
            list.add(notification);
        }
        return list;
    }

    public void close() {
        if (database != null) {
            database.close();
            database = null;
        }
    }

    private static String text(Object value) {
        return value == null ? null : String.valueOf(value);
    }
}
