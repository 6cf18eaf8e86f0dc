/*
 * Reads and writes contacts through the old provider. queryContacts lists matching people.
 * loadContact splits the single stored name into first, middle and last, then fills the other
 * fields from the person's child directories through read, keeping the first value per key.
 * saveContact and updateContact write the joined name to the person row and then insert each given
 * string field as a new child row through add and put. The field keys and resolver come from
 * ContactStore.
 */
package app.ui;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Contacts;

import com.solvavo.api.io.RawBytes;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

/**
 * The contacts of devices before API 5, through the old contacts provider (android.provider.Contacts):
 * a person has one name (first, middle and last joined), phones, contact methods (email, postal)
 * and organizations.
 */
@SuppressWarnings("deprecation")
public class LegacyContactStore extends ContactStore {
    @Override
    public ArrayList<HashMap<String, String>> queryContacts(String query) {
        // A null query selects every person; otherwise NAME LIKE %query% matches the text anywhere
        // in the name. Rows are sorted by the name column.
        return readIdsAndNames(resolver.query(Contacts.People.CONTENT_URI, new String[]{Contacts.People._ID, Contacts.People.NAME},
                query == null ? null : Contacts.People.NAME + " LIKE ?", query == null ? null : new String[]{"%" + query + "%"},
                Contacts.People.NAME));
    }

    @Override
    public HashMap<String, Object> loadContact(String contactId) {
        HashMap<String, Object> contact = new HashMap<>();
        // The person URI is the base for each child directory read below and for the photo entry.
        Uri person = Uri.withAppendedPath(Contacts.People.CONTENT_URI, contactId);
        Cursor cursor = resolver.query(person, new String[]{Contacts.People.NAME, Contacts.People.NOTES}, null, null, null);
        // A missing cursor or an empty result gives an empty map, which updateContact takes to
        // mean the id is unknown.
        if (cursor == null) {
            return contact;
        }
        try {
            if (!cursor.moveToFirst()) {
                return contact;
            }
            // The name is split on single spaces: "Ann Marie Lee" gives first Ann, middle Marie,
            // last Lee; "Ann Lee" gives first and last only; in "A B C D" the part C is dropped.
            String[] parts = cursor.getString(0) == null ? new String[0] : cursor.getString(0).split(" ");
            if (parts.length > 0) {
                contact.put(firstNameKey, parts[0]);
            }
            if (parts.length > 2) {
                contact.put(middleNameKey, parts[1]);
            }
            if (parts.length > 1) {
                contact.put(lastNameKey, parts[parts.length - 1]);
            }
        } finally {
            cursor.close();
        }
        // Mobile numbers go under mobileKey and every other phone type under phoneKey.
        read(Uri.withAppendedPath(person, Contacts.People.Phones.CONTENT_DIRECTORY), Contacts.Phones.NUMBER,
                Contacts.Phones.TYPE, contact, Contacts.Phones.TYPE_MOBILE, mobileKey, phoneKey);
        // Email rows go under emailKey, and every other kind, postal included, goes under
        // postalKey.
        read(Uri.withAppendedPath(person, Contacts.People.ContactMethods.CONTENT_DIRECTORY), Contacts.ContactMethods.DATA,
                Contacts.ContactMethods.KIND, contact, Contacts.KIND_EMAIL, emailKey, postalKey);
        // With match -1 and no matchKey, any organization row whose type is not -1 goes under
        // companyKey.
        read(Uri.withAppendedPath(person, Contacts.Organizations.CONTENT_DIRECTORY), Contacts.Organizations.COMPANY,
                Contacts.Organizations.TYPE, contact, -1, null, companyKey);
        contact.put(photoRawBytesKey, new RawBytes(person));
        return contact;
    }

    /** Puts the value column of each row under matchKey where the kind column is match, else under otherKey. */
    private void read(Uri uri, String valueColumn, String kindColumn, HashMap<String, Object> contact, int match,
                      String matchKey, String otherKey) {
        Cursor cursor = resolver.query(uri, new String[]{valueColumn, kindColumn}, null, null, null);
        if (cursor == null) {
            return;
        }
        try {
            while (cursor.moveToNext()) {
                // A row whose kind equals match is routed to matchKey; all others are routed to
                // otherKey.
                String key = cursor.getInt(1) == match ? matchKey : otherKey;
                // Only the first non-null value per key is kept, so a second mobile number is
                // dropped. The check also skips keys filled by an earlier read call.
                if (cursor.getString(0) != null && !contact.containsKey(key)) {
                    contact.put(key, cursor.getString(0));
                }
            }
        } finally {
            cursor.close();
        }
    }

    @Override
    public String serializeContact(Hashtable contact) {
        // Serialization is delegated to a new ModernContactStore, so the text is whatever that
        // class produces.
        return new ModernContactStore().serializeContact(contact);
    }

    @Override
    public boolean saveContact(Hashtable contact) {
        ContentValues values = new ContentValues();
        values.put(Contacts.People.NAME, name(contact));
        Uri person = resolver.insert(Contacts.People.CONTENT_URI, values);
        // A failed insert returns false without adding any child rows.
        if (person == null) {
            return false;
        }
        add(person, contact);
        return true;
    }

    private static String name(Hashtable contact) {
        StringBuilder name = new StringBuilder();
        for (String key : new String[]{firstNameKey, middleNameKey, lastNameKey}) {
            Object part = contact.get(key);
            // Non-string and empty parts are skipped, so first "Ann", middle "" and last "Lee"
            // join as "Ann Lee" with a single space.
            if (part instanceof String && ((String) part).length() > 0) {
                name.append(name.length() > 0 ? " " : "").append(part);
            }
        }
        return name.toString();
    }

    private void add(Uri person, Hashtable contact) {
        // Types are chosen to match how read sorts them back: home goes under phoneKey, mobile
        // under mobileKey, email under emailKey and postal under postalKey.
        put(Uri.withAppendedPath(person, Contacts.People.Phones.CONTENT_DIRECTORY), Contacts.Phones.NUMBER,
                Contacts.Phones.TYPE, contact.get(phoneKey), Contacts.Phones.TYPE_HOME);
        put(Uri.withAppendedPath(person, Contacts.People.Phones.CONTENT_DIRECTORY), Contacts.Phones.NUMBER,
                Contacts.Phones.TYPE, contact.get(mobileKey), Contacts.Phones.TYPE_MOBILE);
        put(Uri.withAppendedPath(person, Contacts.People.ContactMethods.CONTENT_DIRECTORY), Contacts.ContactMethods.DATA,
                Contacts.ContactMethods.KIND, contact.get(emailKey), Contacts.KIND_EMAIL);
        put(Uri.withAppendedPath(person, Contacts.People.ContactMethods.CONTENT_DIRECTORY), Contacts.ContactMethods.DATA,
                Contacts.ContactMethods.KIND, contact.get(postalKey), Contacts.KIND_POSTAL);
        put(Uri.withAppendedPath(person, Contacts.Organizations.CONTENT_DIRECTORY), Contacts.Organizations.COMPANY,
                Contacts.Organizations.TYPE, contact.get(companyKey), Contacts.Organizations.TYPE_WORK);
    }

    private void put(Uri uri, String valueColumn, String kindColumn, Object value, int kind) {
        // Only String values are inserted, and each call adds a new row; missing or non-string
        // values are skipped silently.
        if (value instanceof String) {
            ContentValues values = new ContentValues();
            values.put(valueColumn, (String) value);
            values.put(kindColumn, kind);
            resolver.insert(uri, values);
        }
    }

    /** Sets the name (when given) and adds the other fields given in values; the contact as loaded afterwards. */
    @Override
    public HashMap<String, Object> updateContact(String contactId, LuaTable values) {
        Hashtable<Object, Object> fields = new Hashtable<>();
        HashMap<String, Object> current = loadContact(contactId);
        // For an unknown id nothing is written and the empty map is returned.
        if (current.isEmpty()) {
            return current;
        }
        for (Object key : values.map.keySet()) {
            // Only string values are copied into fields; values of any other type in the table are
            // ignored.
            if (values.map.get(key) instanceof String) {
                fields.put(key, values.map.get(key));
            }
        }
        Uri person = Uri.withAppendedPath(Contacts.People.CONTENT_URI, contactId);
        // The name is rebuilt from the given parts, with the current ones filling the gaps. For
        // example, a current "Ann Lee" updated with lastName "Smith" becomes "Ann Smith".
        if (fields.containsKey(firstNameKey) || fields.containsKey(middleNameKey) || fields.containsKey(lastNameKey)) {
            Hashtable<Object, Object> name = new Hashtable<>();
            for (String key : new String[]{firstNameKey, middleNameKey, lastNameKey}) {
                Object part = fields.containsKey(key) ? fields.get(key) : current.get(key);
                if (part != null) {
                    name.put(key, part);
                }
            }
            ContentValues update = new ContentValues();
            update.put(Contacts.People.NAME, name(name));
            resolver.update(person, update, null, null);
        }
        // add inserts new child rows beside any existing ones rather than replacing them, and
        // loadContact keeps the first row per key.
        add(person, fields);
        return loadContact(contactId);
    }
}
