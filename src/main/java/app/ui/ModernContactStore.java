/*
 * Reads, writes and exports device contacts through the Android contacts provider, using the field
 * keys inherited from ContactStore. loadContact turns the data rows of one contact into a key map
 * that keeps the first value of each kind. saveContact and updateContact build batches of provider
 * operations through addRows, row and addRow. serializeContact writes vCard text from the same
 * keys. updateContact deletes the rows of each kind it is given, inserts the new ones, then
 * reloads the contact through loadContact.
 */
package app.ui;

import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.Data;

import com.solvavo.android.KonyApplication;
import com.solvavo.api.io.RawBytes;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

/** The contacts of the device through the contacts provider (ContactsContract). */
public class ModernContactStore extends ContactStore {
    /**
     * Tag of the log lines written when a batch fails.
     */
    private static final String TAG = "KonyContacts";
    /** The contacts whose display name contains query (all for null): each {id, name}. */
    @Override
    public ArrayList<HashMap<String, String>> queryContacts(String query) {
        // A null query lists every contact. Otherwise the text is wrapped in %, so "an" matches
        // any display name that contains it. Results are sorted by display name.
        String selection = query == null ? null : ContactsContract.Contacts.DISPLAY_NAME + " LIKE ?";
        String[] args = query == null ? null : new String[]{"%" + query + "%"};
        return readIdsAndNames(resolver.query(ContactsContract.Contacts.CONTENT_URI,
                new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME}, selection, args,
                ContactsContract.Contacts.DISPLAY_NAME));
    }

    /** The fields of the contact contactId (empty when there is none); photorawbytes reads its photo. */
    @Override
    public HashMap<String, Object> loadContact(String contactId) {
        HashMap<String, Object> contact = new HashMap<>();
        // One query reads every data row of the contact. DATA1 is the main value of each kind. For
        // name rows, DATA2, DATA3 and DATA5 hold the given, family and middle names.
        Cursor cursor = resolver.query(Data.CONTENT_URI, new String[]{Data.MIMETYPE, Data.DATA1, Data.DATA2,
                        Data.DATA3, Data.DATA5}, Data.CONTACT_ID + "=?", new String[]{contactId}, null);
        if (cursor == null) {
            return contact;
        }
        try {
            while (cursor.moveToNext()) {
                String mime = cursor.getString(0);
                String value = cursor.getString(1);
                if (StructuredName.CONTENT_ITEM_TYPE.equals(mime)) {
                    putIfSet(contact, firstNameKey, cursor.getString(2));
                    putIfSet(contact, lastNameKey, cursor.getString(3));
                    putIfSet(contact, middleNameKey, cursor.getString(4));
                } else if (Phone.CONTENT_ITEM_TYPE.equals(mime)) {
                    // For a phone row, DATA2 is the type: a mobile number goes under mobileKey and
                    // every other type under phoneKey.
                    putIfSet(contact, cursor.getInt(2) == Phone.TYPE_MOBILE ? mobileKey : phoneKey, value);
                } else if (Email.CONTENT_ITEM_TYPE.equals(mime)) {
                    putIfSet(contact, emailKey, value);
                } else if (StructuredPostal.CONTENT_ITEM_TYPE.equals(mime)) {
                    putIfSet(contact, postalKey, value);
                } else if (Website.CONTENT_ITEM_TYPE.equals(mime)) {
                    putIfSet(contact, websiteKey, value);
                } else if (Organization.CONTENT_ITEM_TYPE.equals(mime)) {
                    putIfSet(contact, companyKey, value);
                }
            }
        } finally {
            cursor.close();
        }
        // The photo entry is added only when some field was found, so an id with no rows yields an
        // empty map.
        if (!contact.isEmpty()) {
            contact.put(photoRawBytesKey, new RawBytes(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI,
                    Long.parseLong(contactId))));
        }
        return contact;
    }

    /**
     * Keeps the first non-null value of each key. With two email rows, only the one the cursor
     * returns first is loaded.
     */
    private static void putIfSet(HashMap<String, Object> contact, String key, String value) {
        if (value != null && !contact.containsKey(key)) {
            contact.put(key, value);
        }
    }

    /** The contact as a vCard (3.0). */
    @Override
    public String serializeContact(Hashtable contact) {
        // Every line ends with CRLF, as vCard requires.
        StringBuilder card = new StringBuilder("BEGIN:VCARD\r\nVERSION:3.0\r\n");
        String first = field(contact, firstNameKey);
        String middle = field(contact, middleNameKey);
        String last = field(contact, lastNameKey);
        // N lists the family, given and middle names, then two empty parts. A missing name becomes
        // an empty string through escape.
        card.append("N:").append(escape(last)).append(';').append(escape(first)).append(';').append(escape(middle))
                .append(";;\r\n");
        card.append("FN:").append(escape(displayName(first, middle, last))).append("\r\n");
        line(card, "TEL;TYPE=HOME", field(contact, phoneKey));
        line(card, "TEL;TYPE=CELL", field(contact, mobileKey));
        line(card, "EMAIL", field(contact, emailKey));
        // The postal text goes into the street part of ADR, after two empty parts and before four.
        // It is escaped here, so line must not escape it again.
        line(card, "ADR", field(contact, postalKey) == null ? null : ";;" + escape(field(contact, postalKey)) + ";;;;");
        line(card, "URL", field(contact, websiteKey));
        line(card, "ORG", field(contact, companyKey));
        return card.append("END:VCARD\r\n").toString();
    }

    private static void line(StringBuilder card, String name, String value) {
        if (value != null) {
            // ADR arrives already escaped, because its separating semicolons must stay unescaped.
            card.append(name).append(':').append(name.equals("ADR") ? value : escape(value)).append("\r\n");
        }
    }

    /**
     * The backslash is doubled first; otherwise the backslashes added for ; , and newline would be
     * doubled too. For example, a;b becomes a\;b.
     */
    private static String escape(String value) {
        return value == null ? "" : value.replace("\\", "\\\\").replace(";", "\\;").replace(",", "\\,")
                .replace("\n", "\\n");
    }

    /**
     * A value that is not a String counts as absent.
     */
    private static String field(Hashtable contact, String key) {
        Object value = contact.get(key);
        return value instanceof String ? (String) value : null;
    }

    /**
     * Joins the non-empty parts with single spaces. First Ann, no middle name and last Lee give
     * Ann Lee.
     */
    private static String displayName(String first, String middle, String last) {
        StringBuilder name = new StringBuilder();
        for (String part : new String[]{first, middle, last}) {
            if (part != null && part.length() > 0) {
                name.append(name.length() > 0 ? " " : "").append(part);
            }
        }
        return name.toString();
    }

    /** Adds a contact with the fields of contact; true when the provider took it. */
    @Override
    public boolean saveContact(Hashtable contact) {
        // The first operation inserts the raw contact with no account. Every data row then refers
        // back to its result at index 0.
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null).build());
        addRows(ops, contact, -1);
        try {
            // Returns true only when the provider returns one result per operation. Any exception
            // is logged and reported as false.
            return resolver.applyBatch(ContactsContract.AUTHORITY, ops).length == ops.size();
        } catch (Exception e) {
            KonyApplication.getLogger().log(2, TAG, "saveContact failed: " + e);
            return false;
        }
    }

    /** Adds the data rows of contact to the new raw contact (rawContactId -1) or to rawContactId. */
    private static void addRows(ArrayList<ContentProviderOperation> ops, Hashtable contact, long rawContactId) {
        String first = field(contact, firstNameKey);
        String middle = field(contact, middleNameKey);
        String last = field(contact, lastNameKey);
        // The name row is written only when at least one name part is set. A null part goes in as
        // a null value.
        if (first != null || middle != null || last != null) {
            ops.add(row(rawContactId, StructuredName.CONTENT_ITEM_TYPE)
                    .withValue(StructuredName.DISPLAY_NAME, displayName(first, middle, last))
                    .withValue(StructuredName.GIVEN_NAME, first).withValue(StructuredName.MIDDLE_NAME, middle)
                    .withValue(StructuredName.FAMILY_NAME, last).build());
        }
        addRow(ops, rawContactId, Phone.CONTENT_ITEM_TYPE, field(contact, phoneKey), Phone.TYPE_HOME);
        addRow(ops, rawContactId, Phone.CONTENT_ITEM_TYPE, field(contact, mobileKey), Phone.TYPE_MOBILE);
        addRow(ops, rawContactId, Email.CONTENT_ITEM_TYPE, field(contact, emailKey), Email.TYPE_HOME);
        addRow(ops, rawContactId, StructuredPostal.CONTENT_ITEM_TYPE, field(contact, postalKey), StructuredPostal.TYPE_HOME);
        addRow(ops, rawContactId, Website.CONTENT_ITEM_TYPE, field(contact, websiteKey), Website.TYPE_HOMEPAGE);
        addRow(ops, rawContactId, Organization.CONTENT_ITEM_TYPE, field(contact, companyKey), Organization.TYPE_WORK);
    }

    /**
     * A negative rawContactId uses a back reference to the result of operation 0. This holds only
     * in saveContact's batch, where the raw contact insert comes first.
     */
    private static ContentProviderOperation.Builder row(long rawContactId, String mime) {
        ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(Data.CONTENT_URI)
                .withValue(Data.MIMETYPE, mime);
        return rawContactId < 0 ? builder.withValueBackReference(Data.RAW_CONTACT_ID, 0)
                : builder.withValue(Data.RAW_CONTACT_ID, rawContactId);
    }

    private static void addRow(ArrayList<ContentProviderOperation> ops, long rawContactId, String mime, String value,
                               int type) {
        if (value != null) {
            // DATA1 holds the value and DATA2 the type, the same columns loadContact reads back.
            ops.add(row(rawContactId, mime).withValue(Data.DATA1, value).withValue(Data.DATA2, type).build());
        }
    }

    /**
     * Sets the fields given in values on the contact contactId (each replaces that kind of
     * field); the contact as loaded afterwards.
     */
    @Override
    public HashMap<String, Object> updateContact(String contactId, LuaTable values) {
        // Only String values of the table's keyed part are taken. List entries and other types are
        // ignored.
        Hashtable<Object, Object> fields = new Hashtable<>();
        for (Object key : values.map.keySet()) {
            if (values.map.get(key) instanceof String) {
                fields.put(key, values.map.get(key));
            }
        }
        // New rows go to the first raw contact found. When there is none, an empty map is returned
        // and nothing is changed.
        long rawContactId = -1;
        Cursor cursor = resolver.query(ContactsContract.RawContacts.CONTENT_URI,
                new String[]{ContactsContract.RawContacts._ID}, ContactsContract.RawContacts.CONTACT_ID + "=?",
                new String[]{contactId}, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    rawContactId = cursor.getLong(0);
                }
            } finally {
                cursor.close();
            }
        }
        if (rawContactId < 0) {
            return new HashMap<>();
        }
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        HashMap<String, Object> current = loadContact(contactId);
        // The name parts share one row. Changing any part deletes that row and rewrites it, with
        // the other parts carried over from current. Ann Lee given a new last name Kay becomes Ann
        // Kay.
        boolean name = fields.containsKey(firstNameKey) || fields.containsKey(middleNameKey)
                || fields.containsKey(lastNameKey);
        if (name) {
            for (String key : new String[]{firstNameKey, middleNameKey, lastNameKey}) {
                if (!fields.containsKey(key) && current.get(key) != null) {
                    fields.put(key, current.get(key));
                }
            }
            ops.add(delete(contactId, StructuredName.CONTENT_ITEM_TYPE, null));
        }
        // Phone and mobile share one MIME type, so their deletes also match DATA2 and remove only
        // the home or the mobile rows. The other kinds delete every row of their type.
        String[][] kinds = {{phoneKey, Phone.CONTENT_ITEM_TYPE, String.valueOf(Phone.TYPE_HOME)},
                {mobileKey, Phone.CONTENT_ITEM_TYPE, String.valueOf(Phone.TYPE_MOBILE)},
                {emailKey, Email.CONTENT_ITEM_TYPE, null}, {postalKey, StructuredPostal.CONTENT_ITEM_TYPE, null},
                {websiteKey, Website.CONTENT_ITEM_TYPE, null}, {companyKey, Organization.CONTENT_ITEM_TYPE, null}};
        for (String[] kind : kinds) {
            if (fields.containsKey(kind[0])) {
                ops.add(delete(contactId, kind[1], kind[2]));
            }
        }
        // addRows runs on the merged fields, so it inserts only the kinds deleted above.
        addRows(ops, fields, rawContactId);
        try {
            // The deletes and inserts run as one batch. A failure is only logged, and the returned
            // map shows the contact as the provider now holds it.
            resolver.applyBatch(ContactsContract.AUTHORITY, ops);
        } catch (Exception e) {
            KonyApplication.getLogger().log(2, TAG, "updateContact failed: " + e);
        }
        return loadContact(contactId);
    }

    /**
     * Deletes the contact's rows of one MIME type, narrowed by DATA2 when type is not null.
     */
    private static ContentProviderOperation delete(String contactId, String mime, String type) {
        return ContentProviderOperation.newDelete(Data.CONTENT_URI)
                .withSelection(Data.CONTACT_ID + "=? AND " + Data.MIMETYPE + "=?" + (type == null ? "" : " AND "
                        + Data.DATA2 + "=?"), type == null ? new String[]{contactId, mime}
                        : new String[]{contactId, mime, type}).build();
    }
}
