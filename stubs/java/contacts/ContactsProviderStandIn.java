/*
 * Stand-in for the device's contacts provider (authority com.android.contacts), which Robolectric
 * does not have: raw contacts, their data rows and the contacts made of them, in an in-memory
 * SQLite database with the columns of ContactsContract that the runtime uses. Each raw contact
 * is one contact (no aggregation); a contact's display name is its structured name's display
 * name. A test registers it with Robolectric.setupContentProvider.
 */
package contacts;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.List;

public class ContactsProviderStandIn extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        StringBuilder data = new StringBuilder("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "raw_contact_id INTEGER, contact_id INTEGER, mimetype TEXT");
        for (int i = 1; i <= 15; i++) {
            data.append(", data").append(i).append(" TEXT");
        }
        db.execSQL(data.append(")").toString());
        db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER, "
                + "account_type TEXT, account_name TEXT, display_name TEXT)");
        db.execSQL("CREATE VIEW contacts AS SELECT contact_id AS _id, display_name FROM raw_contacts");
        return true;
    }

    /** The table of a uri: raw_contacts, data or contacts; photo for a contact's photo. */
    private static String table(Uri uri) {
        List<String> path = uri.getPathSegments();
        if (path.size() == 3 && path.get(0).equals("contacts") && path.get(2).equals("photo")) {
            return "photo";
        }
        if (path.isEmpty() || !(path.get(0).equals("raw_contacts") || path.get(0).equals("data")
                || path.get(0).equals("contacts"))) {
            throw new IllegalArgumentException("unknown uri " + uri);
        }
        return path.get(0);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String table = table(uri);
        if (table.equals("photo")) {
            // A contact's photo always comes back as an empty cursor here, even where a photo data
            // row exists.
            return new MatrixCursor(projection == null ? new String[]{"data15"} : projection);
        }
        return db.query(table, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        // Gives null for every uri here, whereas the real contacts provider returns the MIME types
        // of contacts, raw contacts and data rows.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = table(uri);
        if (table.equals("raw_contacts")) {
            long id = db.insert(table, null, values);
            // Each raw contact becomes its own contact, with contact_id equal to its _id; the real
            // provider aggregates raw contacts, so several can share one contact.
            db.execSQL("UPDATE raw_contacts SET contact_id = _id WHERE _id = ?", new Object[]{id});
            return ContentUris.withAppendedId(uri, id);
        }
        if (!table.equals("data")) {
            throw new UnsupportedOperationException("insert into " + uri);
        }
        ContentValues row = new ContentValues(values);
        row.put("contact_id", values.getAsLong("raw_contact_id"));
        long id = db.insert(table, null, row);
        if (ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE.equals(values.getAsString("mimetype"))) {
            db.execSQL("UPDATE raw_contacts SET display_name = ? WHERE _id = ?",
                    new Object[]{values.getAsString("data1"), values.getAsLong("raw_contact_id")});
        }
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String table = table(uri);
        if (table.equals("contacts") || table.equals("photo")) {
            // Deleting a contact is refused here; the real provider allows it and removes the
            // contact's raw contacts.
            throw new UnsupportedOperationException("delete from " + uri);
        }
        return db.delete(table, selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String table = table(uri);
        if (table.equals("contacts") || table.equals("photo")) {
            throw new UnsupportedOperationException("update of " + uri);
        }
        return db.update(table, values, selection, selectionArgs);
    }
}
