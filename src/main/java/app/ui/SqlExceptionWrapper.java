/*
 * Wraps an Android SQLException as an IKonySQLException: toString, getMessage and printStackTrace
 * pass to the wrapped exception when one is held, and otherwise fall back to the superclass.
 */
package app.ui;

import android.database.SQLException;

import com.solvavo.api.db.IKonySQLException;

public class SqlExceptionWrapper extends IKonySQLException {
	
	SQLException sqlException=null;

	public SqlExceptionWrapper(String msg){
		super(msg);
	}	

	/**
	 * No message reaches the superclass here, so passing null makes every output method use the
	 * superclass's empty state.
	 */
	public SqlExceptionWrapper(SQLException excep)
	{
		sqlException=excep;
	}

	public String toString() {
		
		if(null==sqlException)
		{
			return super.toString();
		}

		return sqlException.toString();
	}

	public String getMessage() {
		
		if(null==sqlException)
		{
			return super.getMessage();
		}

		return sqlException.getMessage();
	}

	public void printStackTrace() {
		
		if(null==sqlException)
		{
			super.printStackTrace();
		}
		else
		{
			sqlException.printStackTrace();
		}
	}
}
