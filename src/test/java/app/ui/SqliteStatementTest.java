/*
 * Exercises KonySQLiteStatement and CursorAdapter against an in-memory SQLite table. It makes one
 * insert, an update that hits row 1 and one that matches nothing, and reads the row back through
 * the cursor wrapper. A duplicate insert must then surface the UNIQUE constraint failure as an
 * IKonySQLException.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.database.sqlite.SQLiteDatabase;

import com.solvavo.api.db.IKonySQLCursor;
import com.solvavo.api.db.IKonySQLException;
import com.solvavo.api.db.IKonySQLStatement;

import org.junit.Test;

import java.util.Arrays;
import org.junit.runner.RunWith;

import testing.AppHarness;
import testing.AppRunner;

@RunWith(AppRunner.class)
@AppRunner.App("src/test/apps/store")
public class SqliteStatementTest {
    @Test
    public void statementsInsertUpdateAndWrapErrors() {
        AppHarness.start();
        // A null path gives an in-memory database that lives only as long as this object.
        SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE t (id INTEGER PRIMARY KEY, name TEXT UNIQUE NOT NULL)");
        // This statement is reused for the duplicate insert below, with parameter 1 bound again.
        IKonySQLStatement insert = new KonySQLiteStatement(db.compileStatement("INSERT INTO t (name) VALUES (?)"));
        insert.bindObjectToProgram(1, "a");
        // The new row's id, 1, is returned.
        assertEquals(1, insert.executeInsert());
        String update = "UPDATE t SET name = ? WHERE id = ?";
        // The id is bound as the double 1.0 and still matches the INTEGER key 1, so one row
        // changes. id 9.0 matches none, giving 0.
        assertEquals(1, new KonySQLiteStatement(db.compileStatement(update))
                .executeUpdateDelete(null, update, new Object[]{"b", 1.0}));
        assertEquals(0, new KonySQLiteStatement(db.compileStatement(update))
                .executeUpdateDelete(null, update, new Object[]{"c", 9.0}));
        IKonySQLCursor rows = new CursorAdapter(db.rawQuery("SELECT id, name FROM t", null));
        assertTrue(rows.moveToFirst() && rows.isInstanceOfAbstractWindowedCursor() && rows.isLong(0) && rows.isString(1));
        // getLong's value equals the Double 1.0, and getCount reports the single row.
        assertEquals(Arrays.asList(1.0, "b", 1), Arrays.asList(rows.getLong(0), rows.getString(1), rows.getCount()));
        try {
            insert.bindObjectToProgram(1, "b");
            insert.executeInsert();
            fail("duplicate name inserted");
        } catch (IKonySQLException e) {
            // The wrapped exception keeps SQLite's message, which names the UNIQUE constraint.
            assertTrue(e.getMessage(), e.getMessage().contains("UNIQUE"));
        }
    }
}
