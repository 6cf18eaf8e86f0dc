package app.ui;

import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteStatement;
import android.os.Build;

import com.solvavo.android.KonyMain;
import com.solvavo.api.db.IKonySQLDatabase;
import com.solvavo.api.db.IKonySQLStatement;

/**
 * Statement backed by an SQLiteStatement.
 */
public class KonySQLiteStatement implements IKonySQLStatement {
	
	SQLiteStatement statement = null;
	
	public KonySQLiteStatement (SQLiteStatement statement) {
		this.statement = statement;
	}

	/**
	 * Execute this SQL statement and return the ID of the row inserted due to this call. The SQL statement should be an INSERT for this to be successful.
	 * Return long the row ID of the last row inserted, if this insert is successful.
	 */
	@Override
	public long executeInsert() {
		try {
			return statement.executeInsert();
		} catch (SQLException e) {
			// Callers see SqlExceptionWrapper instead of the platform SQLException.
			throw new SqlExceptionWrapper(e);
		}
	}

	/**
	 * Execute an SQL UPDATE or DELETE statement and return the number of rows affected.
	 */
	@Override
	public int executeUpdateDelete(IKonySQLDatabase sqlDb, String sql, Object[] bindArguments) {
		int noOfRowsAffected = 0;
		try {
			// At HONEYCOMB or later, measured by KonyMain.sdkVersion, the prepared statement is bound and
			// executed. Otherwise the sql text runs on sqlDb and the count is read afterwards.
			if (KonyMain.sdkVersion >= Build.VERSION_CODES.HONEYCOMB) {
				if (bindArguments != null) {
					int length = bindArguments.length;
					for (int i = 0; i < length; i++) {
						// Bind positions are 1-based, so element 0 binds to the first placeholder.
						bindObjectToProgram(i + 1, bindArguments[i]);
					}
				}
				noOfRowsAffected = statement.executeUpdateDelete();
			} else {
				if (bindArguments != null) {
					sqlDb.execSQL(sql, bindArguments);
				} else {
					sqlDb.execSQL(sql);
				}
				noOfRowsAffected = sqlDb.getLastChangeCount();
			}
			return noOfRowsAffected;
		} catch (SQLException e) {
			throw new SqlExceptionWrapper(e);
		}
	}

	/**
	 * Bind argument Object to KonySQLiteStatement
	 */
	@Override
	public void bindObjectToProgram(int index, Object value) {
		DatabaseUtils.bindObjectToProgram(statement, index, value);
	}
	
}
