/*
 * Exercises ContactStore against a content provider registered under the contacts authority. It
 * saves two contacts, queries by a name fragment, loads the match by id, updates part of it and
 * serializes one contact, checking its FN and TEL lines.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.provider.ContactsContract;

import com.solvavo.api.io.RawBytes;
import com.solvavo.vm.LuaTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

import contacts.ContactsProviderStandIn;
import testing.AppHarness;
import testing.AppRunner;

@RunWith(AppRunner.class)
@AppRunner.App("src/test/apps/store")
public class ContactStoreTest {
    @Test
    public void savesQueriesLoadsAndUpdatesContacts() {
        AppHarness.start();
        // Registers ContactsProviderStandIn for ContactsContract.AUTHORITY, so the store's reads
        // and writes go to it.
        Robolectric.setupContentProvider(ContactsProviderStandIn.class, ContactsContract.AUTHORITY);
        ContactStore store = ContactStore.getInstance();
        store.initialize(RuntimeEnvironment.getApplication());
        Hashtable<String, Object> ada = new Hashtable<>();
        ada.put("firstname", "Ada");
        ada.put("lastname", "Lovelace");
        ada.put("mobile", "555-1");
        ada.put("email", "ada@example.org");
        Hashtable<String, Object> bob = new Hashtable<>();
        bob.put("firstname", "Bob");
        assertTrue(store.saveContact(ada));
        // Bob has only a first name, so saving succeeds with just that field.
        assertTrue(store.saveContact(bob));
        // Love matches only Ada's last name, which gives one result whose name field joins the
        // first and last names.
        ArrayList<HashMap<String, String>> found = store.queryContacts("Love");
        assertEquals(1, found.size());
        assertEquals("Ada Lovelace", found.get(0).get("name"));
        HashMap<String, Object> loaded = store.loadContact(found.get(0).get("id"));
        assertEquals("555-1", loaded.get("mobile"));
        // A loaded contact carries its photo as a RawBytes.
        assertTrue(loaded.get("photorawbytes") instanceof RawBytes);
        LuaTable change = new LuaTable();
        change.setTable("lastname", "King");
        change.setTable("email", "ada@king.org");
        // The update receives a LuaTable of changed fields only; the returned contact keeps the
        // untouched firstname and mobile.
        HashMap<String, Object> updated = store.updateContact(found.get(0).get("id"), change);
        assertEquals("Ada", updated.get("firstname"));
        assertEquals("ada@king.org", updated.get("email"));
        assertEquals("555-1", updated.get("mobile"));
        // A null query returns every contact, here the two saved above.
        assertEquals(2, store.queryContacts(null).size());
        // Lines end with CR LF; the full name line comes first, then the cell number.
        assertTrue(store.serializeContact(ada).contains("FN:Ada Lovelace\r\nTEL;TYPE=CELL:555-1\r\n"));
    }
}
