/*
 * Provides one shared contact store, chosen by platform level, that holds the ContentResolver set
 * through initialize or attachResolver. Subclasses supply searching, loading, serializing, saving
 * and updating contacts. A helper turns an id-and-name cursor into a list of maps and always
 * closes the cursor.
 */
package app.ui;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Build;

import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

public abstract class ContactStore {
    /**
     * Created lazily on the first getInstance call and kept for the life of the process.
     */
    private static ContactStore instance = null;

    public static String firstNameKey = "firstname";
    public static String middleNameKey = "middlename";
    public static String lastNameKey = "lastname";
    public static String phoneKey = "phone";
    public static String mobileKey = "mobile";
    public static String emailKey = "email";
    public static String postalKey = "postal";
    public static String websiteKey = "website";
    public static String companyKey = "company";
    public static String photoRawBytesKey = "photorawbytes";

    public static ContactStore getInstance() {
        if (instance == null) {
            // Only the first call decides: SDK level 5 or higher gets the modern store, lower
            // levels the legacy one.
            if (Build.VERSION.SDK_INT >= 5) {
                instance = new ModernContactStore();
            } else {
                instance = new LegacyContactStore();
            }
        }
        return instance;
    }

    /** The contacts provider the store reads and writes. */
    protected ContentResolver resolver;

    /**
     * Replaces any resolver set before; initialize calls this with the context's resolver.
     */
    public void attachResolver(ContentResolver resolver) {
        this.resolver = resolver;
    }

    /** The {id, name} of each row of a cursor over (id, name), which is closed; empty for null. */
    protected static ArrayList<HashMap<String, String>> readIdsAndNames(android.database.Cursor cursor) {
        ArrayList<HashMap<String, String>> result = new ArrayList<>();
        // A null cursor yields an empty list instead of failing.
        if (cursor == null) {
            return result;
        }
        try {
            while (cursor.moveToNext()) {
                HashMap<String, String> contact = new HashMap<>();
                // Column 0 is read as the id and column 1 as the name, both as strings.
                contact.put("id", cursor.getString(0));
                contact.put("name", cursor.getString(1));
                result.add(contact);
            }
        } finally {
            // Closed in finally even if reading throws, so callers must not use the cursor
            // afterwards.
            cursor.close();
        }
        return result;
    }

    public abstract ArrayList<HashMap<String, String>> queryContacts(String query);

    public abstract HashMap<String, Object> loadContact(String contactId);

    public void initialize(Context context) {
        attachResolver(context.getContentResolver());
    }

    public abstract String serializeContact(Hashtable contact);

    public abstract boolean saveContact(Hashtable contact);

    public abstract HashMap<String, Object> updateContact(String contactId, LuaTable values);
}
