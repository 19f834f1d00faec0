/*
 * Wraps one SQLite database file kept in a "DB" folder under SyncState's hostTitle, and gives
 * callers insert, update, delete, raw-SQL, cursor and scalar-query helpers over it. The
 * constructor builds the path and creates the folder, but the shared database field stays unset
 * until open() succeeds, and the data methods all go through that field. Most helpers run an
 * operation once and, on failure, retry it up to two more times, logging each failure and
 * returning a default value instead of rethrowing. getRecordsOrThrow rethrows after a single
 * retry. Queries with placeholders are expanded by regex replacement of map keys before they run,
 * and callers drive transactions through beginTransaction, setTransactionSuccess and
 * endTransaction on the same connection.
 */
package app.sales;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDoneException;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.regex.Matcher;

import app.logging.AppLogger;
import app.util.AppPreferences;
import app.util.SyncState;

public final class SalesDbAdapter {
	
	private static final String TAG = "DBAdapter";

	/**
	 * Version handed to SalesDbHelper; onCreate and onUpgrade do no schema work, so raising it
	 * only produces the log line in onUpgrade.
	 */
	private static final int dbVersion = 1;

	public final SalesDbHelper dbHelper;
	/**
	 * Null until open() succeeds; only deleteRecordsWhere and executeNonQuery check it for null,
	 * and the other helpers dereference it directly.
	 */
	public SQLiteDatabase database;
	/**
	 * Full path of the database file, set by the constructor.
	 */
	public String AppsDBPath = "";
		
	public SalesDbAdapter(Context oContext) {
		final SyncState oSyncState = SyncState.getInstance();
		// Folder path is hostTitle plus "/DB"; for a hostTitle of "/sdcard/app" the file ends up
		// at "/sdcard/app/DB/" followed by the file name on the next line.
		String AppstxtDBFolderPath = oSyncState.hostTitle + "/DB";
		AppsDBPath = AppstxtDBFolderPath + "/XnappSalesNGDB.s3db";
		final File oDBFolder = new File(AppstxtDBFolderPath);
		// mkdirs also creates missing parent folders; its boolean result is ignored, so a failure
		// only shows up when the helper first opens the file.
		if (!oDBFolder.isDirectory() || !oDBFolder.exists()) //check for exist
		{
			oDBFolder.mkdirs();
		}
		// An absolute path is passed as the name, so SQLiteOpenHelper opens the file at that
		// location rather than in the app's default database folder.
		dbHelper = new SalesDbHelper(oContext, AppstxtDBFolderPath + "/XnappSalesNGDB.s3db");
	}

	/* Replaces every key (a regex) in the query with its value */
	public static String replaceTokens(String query, Map hmReplacements) {
		try {
			// Each key is a regular expression and each value a replacement string, so "$" or "\"
			// in a value is read as a group reference. Replacements run in map iteration order.
			// Example: "WHERE Id = @id" with {"@id" -> "7"} gives "WHERE Id = 7". An empty query
			// or empty map returns the query unchanged.
			if (!query.equals("") && hmReplacements.size() > 0) {
				for (Map.Entry entry : (Set<Entry<String, String>>) hmReplacements
						.entrySet()) {
					query = query.replaceAll((String) entry.getKey(),
							(String) entry.getValue());
				}
			}

		} catch (Exception e) {
			// Any exception, such as an invalid regex in a key, is logged, and the query is
			// returned as far as it was replaced.
			AppLogger.logException("getQuery " + "\n" + query, e, "XnappSalesNGDBAdapter",
					true);
		}
		return query;
	}

	/* Replaces every key (a regex) in the query with its value taken literally */
	public static String replaceTokensQuoted(String query,
                                              Map hmReplacements) {
		try {
			if (!query.equals("") && hmReplacements.size() > 0) {
				for (Map.Entry entry : (Set<Entry<String, String>>) hmReplacements
						.entrySet()) {
					query = query.replaceAll((String) entry.getKey(),
							Matcher.quoteReplacement((String) entry.getValue()));
				}
			}

		} catch (Exception e) {
			AppLogger.logException("getSQLQuery " + "\n" + query, e, "" + TAG,
					true);
		}
		return query;
	}


	public final void open() {

		try {
			// getWritableDatabase creates the file if it does not exist yet; on failure the
			// database field keeps its previous value.
			database = dbHelper.getWritableDatabase();
		} catch (SQLiteException ex) {
			try {
				AppLogger.info("Exception in DB Open with AppInstance Key " + ex, TAG);
				// A failure message mentioning "encrypted" turns on autoSync and stores the
				// ISDBENCRYPTED preference; no other recovery is attempted here.
				if(ex.getMessage().contains("encrypted")) {
					SyncState.getInstance().autoSync = true;
					AppPreferences.writeBooleanPreference("ISDBENCRYPTED", true);
				}
			} catch (SQLiteException exp) {
				AppLogger.info("Exception in DB open " + exp, TAG);
			}
        }
    }

	public final void close() {
		try {
			// Closing the helper closes the connection it opened; the database field is not
			// cleared, so open() must be called again before further use.
			dbHelper.close();
			AppLogger.info("closed", TAG);
		} catch (Exception e) {
			AppLogger.logException("close", e, "" + TAG, true);
		}
	}

	/**
	 * Marks the current transaction for commit; without this call, endTransaction rolls the
	 * transaction back.
	 */
	public final void setTransactionSuccess() {
		try {
			database.setTransactionSuccessful();
		}

		catch (Exception e) {
			AppLogger.logException("setTransactionSuccess", e, TAG,true);
			// Up to two retries, stopping at the first one that succeeds.
			for (int k = 0; k < 2; k++) {
				try {
					database.setTransactionSuccessful();
					break;
				} catch (SQLException ex) {
					AppLogger.logException("setTransactionSuccess", e, TAG,
							true);
				}
			}

		}
	}
	   /**
	    * SQLiteDatabase transactions nest, so every successful begin needs a matching
	    * endTransaction on the same thread.
	    */
	   public final void beginTransaction(){
	        try{
	            database.beginTransaction();
	        }
	        catch (Exception e) {
	        	AppLogger.logException("beginTransaction", e, TAG,true);
		        for(int k=0;k<2;k++)
		        {
			        try{
				        database.beginTransaction();
				        break;
			        }
			        catch(SQLException ex){
				        AppLogger.logException("beginTransaction", e, TAG,true);

			        }
		        }

	        }
	    }
	   
	   /**
	    * Commits if setTransactionSuccess was called since the matching begin, otherwise rolls
	    * back.
	    */
	   public final void endTransaction(){
		   try{
			  database.endTransaction();
		   }
		   catch (Exception e) {
		        	AppLogger.logException("endTransaction", e, TAG,true);
			        for(int k=0;k<2;k++)
			        {
				        try{
					        database.endTransaction();
					        break;
				        }
				        catch(SQLException ex){
					        AppLogger.logException("endTransaction", e, TAG,true);

				        }
			        }

		        }
	   }

	/**
	 * Returns the number of rows changed, or 0 if every attempt fails; whereArgs bind to the "?"
	 * marks in whereClause.
	 */
	public final int updateData(ContentValues values, String tbleName,
			String whereClause, String[] whereArgs) {
		int rowsAffected = 0;
		try {
			rowsAffected = database
					.update(tbleName, values, whereClause, whereArgs);

			// The logged statement shows whereClause with its "?" marks unfilled, since whereArgs
			// are not passed to buildStatement.
			AppLogger.debug("executeNonQuery -> " + buildStatement(values, whereClause, "UPDATE", "Update " + tbleName + " SET "));

		} catch (Exception e) {

			AppLogger.info("Exception in updateData " + e, TAG);
			// Up to two retries; rowsAffected stays 0 if both fail.
			for (int k = 0; k < 2; k++) {
				try {
					rowsAffected = database.update(tbleName, values,
							whereClause, whereArgs);
					AppLogger.debug("executeNonQuery -> " + buildStatement(values, whereClause, "UPDATE", "Update " + tbleName + " SET "));
					break;
				} catch (SQLException ex) {
					AppLogger.info("Exception in updateData " + e, TAG);
				}
			}
		}
		return rowsAffected;

	}

	/* Builds a readable SQL statement from the ContentValues for logging */
	public static String buildStatement(ContentValues cv, String WhereClause, String Operation, String sql){
		String columns = "";
		String values = "";

		//Parse ContentValues
		Set<Entry<String, Object>> s = cv.valueSet();
		Iterator itr = s.iterator();
		while (itr.hasNext()) {
			Map.Entry me = (Map.Entry) itr.next();
			String key = me.getKey().toString();
			Object value = me.getValue();

			// INSERT collects a comma-separated column list and a value list with every value in
			// single quotes, and a null value appears as 'null'.
			if(Operation.equals("INSERT")) {
				columns = columns.equals("") ? columns : columns+",";
				columns = columns + key;

				values = values.equals("") ? values : values+",";
				values = values + "'" + value + "'";
			}
			else if(Operation.equals("UPDATE")) {
				// While sql still ends with "SET " this is the first pair, written without a
				// leading comma; every later pair is prefixed with a comma.
				if (sql.endsWith("SET ")) {
					// For the first pair, ProgramVersion in RtSessionControl and the three date
					// columns in RtRouteControl are quoted; other values appear unquoted.
					if ((sql.contains("RtSessionControl") && key.equals("ProgramVersion")) ||
							(sql.contains("RtRouteControl") && (key.equals("DefaultDelDate") || key.equals("FiscalDate") || key.equals("JourneyDate")))) {
						sql = sql + key + " = '" + (value != null ? value.toString() : null) + "'";
					} else
						sql = sql + key + " = " + (value != null ? value.toString() : null);
				} else {
					// Later pairs quote only the RtRouteControl date columns.
					if (sql.contains("RtRouteControl") && (key.equals("DefaultDelDate") || key.equals("FiscalDate") || key.equals("JourneyDate")))
						sql = sql + "," + key + " = '" + (value != null ? value.toString() : null) + "'";
					else
						sql = sql + "," + key + " = " + (value != null ? value.toString() : null);
				}
			}
		}

		// Any Operation other than INSERT or UPDATE returns sql unchanged.
		if(Operation.equals("INSERT")) {
			sql = sql + "(" + columns + ")";
			sql = sql + " Values (" + values + ")";
		}
		if(Operation.equals("UPDATE") && WhereClause != null)
			sql = sql + " WHERE " + WhereClause;

		return sql;
	}

	/**
	 * Insert the record into the database
	 */
	public final void insertData(ContentValues values, String TableName) {

		try {
			// insert() returns -1 on a constraint failure instead of throwing, so such a failure
			// does not reach the retry path below.
			database.insert(TableName, null, values);
			// Inserts into RTOUTGOINGMSG are not logged; the table name is compared
			// case-insensitively and must match exactly.
			if(!TableName.equalsIgnoreCase("RTOUTGOINGMSG"))
				AppLogger.debug("executeNonQuery -> " + buildStatement(values, null, "INSERT", "INSERT INTO " + TableName));

		} 
		catch (Exception e) {
			AppLogger.info("Exception in insertData " + e, TAG);
			for(int k=0;k<2;k++)
			{
				try{
					database.insert(TableName, null, values);
					if(!TableName.equalsIgnoreCase("RTOUTGOINGMSG"))
						AppLogger.debug("executeNonQuery -> " + buildStatement(values, null, "INSERT", "INSERT INTO " + TableName));
					break;
				}
				
				catch(SQLException ex){
					AppLogger.info("Exception in insertData "+e, TAG);
					
				}
			}

		}

	}
	
	/**
	 * Insert the record into the database - Returns the ID of the Inserted Record
	 */
	public final long insertRecord(ContentValues values, String TableName) {

		// Stays -1 if all three attempts fail.
		long lastID = -1;
		try {
			// insertOrThrow throws on a constraint violation, so a duplicate key goes through both
			// retries, which fail the same way and leave -1.
			lastID = database.insertOrThrow(TableName, null, values);
			if(!TableName.equalsIgnoreCase("RTOUTGOINGMSG"))
			{
				AppLogger.trace("insertData -"+TableName, TAG, 4, "DB", false);
			}
			return lastID;
		} 
		catch (Exception e) {
			AppLogger.info("Exception in insertData " + e, TAG);
			for(int k=0;k<2;k++)
			{
				try{
					lastID = database.insertOrThrow(TableName, null, values);
					if(!TableName.equalsIgnoreCase("RTOUTGOINGMSG"))
					{
						AppLogger.trace("insertData -"+TableName, TAG, 4, "DB", false);
					}
					break;
				}
				
				catch(SQLException ex){
					AppLogger.info("Exception in insertData "+e, TAG);
					
				}
			}

		}
		
		return lastID;

	}

	/**
	 * Removes every row of the table; the name is placed into the SQL text unchanged.
	 */
	public final void deleteRecords(String sTableName) {
		String query;
		try {
			query = "DELETE FROM " + sTableName;
			database.execSQL(query);
			// Logging is skipped for any table name that contains RTOUTGOINGMSG, in any letter
			// case.
			if(!sTableName.toUpperCase().contains("RTOUTGOINGMSG")) {
				AppLogger.debug("executeNonQuery -> " + query);
			}
		}

		catch (SQLException e) {
			AppLogger.logException("deleteRecords : " + sTableName, e, TAG,true);
			for (int i = 0; i < 2; i++) {
				try {
					query = "DELETE FROM " + sTableName;
					database.execSQL(query);
					if (!sTableName.toUpperCase().contains("RTOUTGOINGMSG")) {
						AppLogger.debug("executeNonQuery -> " + query);
					}

					break;
				} catch (SQLException ex) {

					AppLogger.logException("deleteRecords : " + sTableName, e,
							TAG, true);
				}
			}
		}

	}

	/* Delete the records which is based on particular codition */
	public final void deleteRecordsWhere(String where, String sTableName) {
		String query;
		try {
			// With no open database nothing runs and nothing is logged.
			if (database != null) {
				// where must be a complete SQL condition without the WHERE keyword, for example
				// "Id = 3".
				query = "DELETE FROM " + sTableName + " WHERE " + where;
				database.execSQL(query);
				if(!sTableName.toUpperCase().contains("RTOUTGOINGMSG")) {
					AppLogger.debug("executeNonQuery -> " + query);
				}
			}
		}

		catch (SQLException e) {
			AppLogger.logException("deleteRecords : "+ sTableName + " WHERE " + where,  e, TAG, true);
			for (int i = 0; i < 2; i++) {
				try {
					query = "DELETE FROM " + sTableName + " WHERE " + where;
					database.execSQL(query);
					if(!sTableName.toUpperCase().contains("RTOUTGOINGMSG")) {
						AppLogger.debug("executeNonQuery -> " + query);
					}
					break;
				} catch (SQLException ex) {
					AppLogger.logException("deleteRecords : " + sTableName + " WHERE " + where, e, TAG, true);

				}
			}
		}

	}

	public final void executeNonQueryWithParams(String query,
			Map hmReplacements) {
		// Placeholders are replaced literally before the SQL runs; execSQL does not return rows.
		query = replaceTokensQuoted(query, hmReplacements);
		try {
			database.execSQL(query);
			if(!query.toUpperCase().contains("RTOUTGOINGMSG")) {
				AppLogger.debug("executeNonQuery -> " + query);
			}
		}

		catch (SQLException e) {
			// Failures of queries containing "ALTER" (case-sensitive) are not logged, but they are
			// still retried.
			if (!query.contains("ALTER"))
				AppLogger.logException("excuteNonQuery - " + query, e, TAG,
						true);
			for (int i = 0; i < 2; i++) {
				try {
					database.execSQL(query);
					if(!query.toUpperCase().contains("RTOUTGOINGMSG")) {
						AppLogger.debug("executeNonQuery -> " + query);
					}
					break;
				} catch (SQLException ex) {
					if (!query.contains("ALTER"))
						AppLogger.logException("excuteNonQuery - " + query, e,
								TAG, true);
				}
			}
		}

	}

	/**
	 * Replaces placeholders, runs the SQL, and collects the replacement values in sLogQuery so a
	 * failure log shows what was substituted.
	 */
	public final void executeInsertOrUpdate(String query,
			Map hmReplacements) {
		String sLogQuery = "";
		String sDebugQuery = "";
		try {
			// An empty query skips execution but still writes a log line.
			if (!query.equals("")) {
				if (hmReplacements != null && hmReplacements.size() > 0) {
					for (Map.Entry entry : (Set<Entry<String, String>>) hmReplacements
							.entrySet()) {
						query = query.replaceAll((String) entry.getKey(),
								Matcher.quoteReplacement((String) entry.getValue()));
						sLogQuery = sLogQuery + "," + (String) entry.getValue();
					}
				}
				database.execSQL(query);

			}

			sDebugQuery = query;
			AppLogger.debug("executeNonQuery -> " + sDebugQuery);

		} catch (Exception e) {
			AppLogger.logException("executeInsertOrUpdate " + "- " + query
					+ " - " + sLogQuery, e, TAG, true);
			for (int k = 0; k < 2; k++) {
				try {
					// Retries replace again on the already replaced query, this time without
					// quoteReplacement, and append the values to sLogQuery a second time.
					if (!query.equals("")) {
						if (hmReplacements != null && hmReplacements.size() > 0) {
							for (Map.Entry entry : (Set<Entry<String, String>>) hmReplacements
									.entrySet()) {
								query = query.replaceAll((String) entry.getKey(),
										(String) entry.getValue());
								sLogQuery = sLogQuery + ","
										+ (String) entry.getValue();
							}
						}
						database.execSQL(query);
					}
					sDebugQuery = query;
					AppLogger.debug("executeNonQuery -> " + sDebugQuery);
					break;

				} catch (SQLException ex) {
					AppLogger.logException("executeInsertOrUpdate " + "- "
							+ query + " - " + sLogQuery, e, TAG, true);

				}
			}

		}
	}

	public final void executeNonQuery(String query) {
		try {
			// Without an open database the call does nothing.
			if (database != null) {
				database.execSQL(query);

				if(!query.toUpperCase().contains("RTOUTGOINGMSG")) {
					AppLogger.debug("executeNonQuery -> " + query);
				}
			}
		}

		catch (SQLException e) {
			if (!query.contains("ALTER"))
				AppLogger.logException("excuteNonQuery - " + query, e, TAG,
						true);
			for (int i = 0; i < 2; i++) {
				try {
					database.execSQL(query);

					if(!query.toUpperCase().contains("RTOUTGOINGMSG")) {
						AppLogger.debug("executeNonQuery -> " + query);
					}
					break;
				} catch (SQLException ex) {
					if (!query.contains("ALTER"))
						AppLogger.logException("excuteNonQuery - " + query, e,
								TAG, true);

				}
			}
		}
	}

	/**
	 * Runs the provided SQL and returns a Cursor over the result set. Rethrows
	 * the error if the single retry also fails.
	 */
	
	public final Cursor getRecordsOrThrow(String query) {
		// Retries once on SQLiteException and rethrows if that fails too; other exception types
		// propagate at once. The caller owns the returned Cursor and must close it.
		Cursor cur = null;
		try {
            cur = database.rawQuery(query, null);


		} catch (SQLiteException e) {
			AppLogger.info("Exception in getRecordsWithRawQueryWithException " + e.getMessage() + query, TAG);
			try {
				cur = database.rawQuery(query, null);
			} catch (SQLException ex) {
				AppLogger.info("Exception in getRecordsWithRawQueryWithException "+ e.getMessage() + query, TAG);
				throw ex;

			}
		}
		return cur;
	}
	
	/**
	 * Runs the provided SQL and returns a Cursor over the result set.
	 */
	public final Cursor getRecords(String query) {
		// Returns null if all three attempts fail; the caller owns and closes any Cursor returned.
		Cursor cur = null;
		try {
            cur = database.rawQuery(query, null);

		} catch (SQLiteException e) {
			AppLogger.info("Exception in getRecordsWithRawQuery " + e.getMessage() + query, TAG);
			for (int i = 0; i < 2; i++) {
				try {
					cur = database.rawQuery(query, null);
					break;
				} catch (SQLException ex) {
					AppLogger.info("Exception in getRecordsWithRawQuery " + e.getMessage() + query, TAG);
				}
			}
		}
		return cur;
	}

	/**
	 * Runs the provided SQL and returns a Cursor over the result set.
	 */
	public final Cursor getRecordsByQuery(String query) {
		// Same behavior as getRecords: up to two retries, null if all fail.
		Cursor cur = null;
		try {
            cur = database.rawQuery(query, null);

		} catch (SQLiteException e) {
			AppLogger.info("Exception in getRecordsWithRawQuery " + e.getMessage() + query, TAG);
			for (int i = 0; i < 2; i++) {
				try {
					cur = database.rawQuery(query, null);
					break;
				} catch (SQLException ex) {
					AppLogger.info("Exception in getRecordsWithRawQuery " + e.getMessage() + query, TAG);
				}
			}
		}
		return cur;
	}

	/**
	 * Runs the provided SQL and returns a Cursor over the result set.
	 */
	public final Cursor getRecordsWithParams(String query, Map hmReplacements) {
		// The query runs with placeholders replaced, but failure logs show the original text with
		// placeholders.
		String sQuery = replaceTokensQuoted(query, hmReplacements);
		Cursor cur = null;
		try {
            cur = database.rawQuery(sQuery, null);

		} catch (SQLiteException e) {
			AppLogger.info("Exception in getRecordsWithRawQuery " + e.getMessage() + query, TAG);
			for (int i = 0; i < 2; i++) {
				try {
					cur = database.rawQuery(sQuery, null);
					break;
				} catch (SQLException ex) {
					AppLogger.info("Exception in getRecordsWithRawQuery " + e.getMessage() + query, TAG);
				}
			}
		}
		return cur;
	}

	public final int getMaxFromTable(String maxColumnName,
			String strTableName) {
		int maxValue = 0;
		try {
			String query = " SELECT MAX(" + maxColumnName + ") FROM "
					+ strTableName;
			// The long result is cast to int, so a maximum above Integer.MAX_VALUE wraps, for
			// example 2147483648 becomes -2147483648; any failure gives 0.
			maxValue = (int) executeScalarLong(query);
		} catch (Exception e) {
			AppLogger.logException("getMaxFromTable",e, SalesDbAdapter.class.getSimpleName(), true);
		}

		return maxValue;
	}

	public final int getRecordCount(String columnNames, String selection) {
		Cursor cursor = null;
		int recordCount = 0;
		try {
			// The table is fixed to RtCstGeoCode; columnNames is one projection expression and
			// selection a condition without WHERE.
			cursor = database.query("RtCstGeoCode",
					new String[]{columnNames}, selection, null, null,
					null, null);

		} catch (Exception e) {
			AppLogger.info("Exception in getRecordCount " + e, TAG);
			for (int i = 0; i < 2; i++) {
				try {
					cursor = database.query("RtCstGeoCode",
							new String[]{columnNames}, selection,
							null, null, null, null);
					break;
				} catch (SQLException ex) {
					AppLogger.info("Exception in getRecordCount " + e,
							TAG);
				}
			}
		}

		// The count is the number of rows in the cursor, or 0 if every attempt failed; the cursor
		// is closed before returning.
		if (cursor != null)
			recordCount = cursor.getCount();

		if (cursor != null && !cursor.isClosed())
			cursor.close();

		return recordCount;
	}

	public final String executeScalarString(String query) {
		String scalarValue = "";
		SQLiteStatement statement = null;
		try {
			// Reads column one of the first result row as text.
			statement = database.compileStatement(query);
			scalarValue = statement.simpleQueryForString();

		} catch (Exception e) {
			// No result row raises SQLiteDoneException, which returns "" without logging or
			// retrying.
			if (e instanceof SQLiteDoneException) return scalarValue;
			
			AppLogger.logException("executeScalarString " + "\n" + query, e,
					TAG, true);
			// The failed statement is closed before the retries compile a fresh one.
			if (statement != null) {
				statement.close();
				statement = null;
			}
			for (int i = 0; i < 2; i++) {
				try {
					statement = database.compileStatement(query);
					scalarValue = statement.simpleQueryForString();

					break;
				} catch (SQLException ex) {
					AppLogger.logException("executeScalarString " + "\n"
							+ query, e, TAG, true);

				}

				finally {
					if (statement != null) {
						statement.close();
					}
				}
			}

		}

		finally {
			if (statement != null) {
				statement.close();
			}
		}
		return scalarValue;
	}

	public final long executeScalarLong(String query) {
		SQLiteStatement statement = null;
		long scalarValue = 0;
		try {
			// No result row here is treated like any other error: it is logged, retried twice, and
			// 0 is returned.
			statement = database.compileStatement(query);
			scalarValue = statement.simpleQueryForLong();

		} catch (Exception e) {
			AppLogger.logException("executeScalarLong " + "\n" + query, e,
					TAG, true);
			if (statement != null) {
				statement.close();
				statement = null;
			}
			for (int i = 0; i < 2; i++) {
				try {
					statement = database.compileStatement(query);
					scalarValue = statement.simpleQueryForLong();

					break;
				} catch (SQLException ex) {
					AppLogger.logException("executeScalarLong " + "\n" + query,
							e, TAG, true);

				}

				finally {
					if (statement != null) {
						statement.close();
					}
				}
			}

		}

		finally {
			if (statement != null) {
				statement.close();
			}
		}
		return scalarValue;
	}

	public final int executeScalarInt(String query) {
		SQLiteStatement statement = null;
		int scalarValue = 0;
		try {
			// No retry: any failure, including an empty result, is logged and gives 0, and the
			// long result is truncated to int.
			statement = database.compileStatement(query);
			scalarValue = (int) statement.simpleQueryForLong();
		} catch (Exception e) {
			AppLogger.logException("executeScalarLong", e, "XnappSalesNGDBAdapter", true);
		} finally {
			if (statement != null) {
				statement.close();
			}
		}
		return scalarValue;
	}

	public final long executeScalarLongWithParams(String query,
			Map hmReplacements) {

		query = replaceTokensQuoted(query, hmReplacements);

		SQLiteStatement statement = null;
		long scalarValue = 0;
		try {
			statement = database.compileStatement(query);
			scalarValue = statement.simpleQueryForLong();

		} catch (Exception e) {
			// An empty result is detected from the exception text; it is logged without the flag
			// set and returns 0 with no retry.
			if (!e.toString().contains("SQLiteDoneException")) {
				AppLogger.logException("executeScalarLong " + "\n" + query, e,
						TAG, true);
				if (statement != null) {
					statement.close();
					statement = null;
				}
				for (int i = 0; i < 2; i++) {
					try {
						statement = database.compileStatement(query);
						scalarValue = statement.simpleQueryForLong();

						break;
					} catch (SQLException ex) {
						AppLogger.logException("executeScalarLong " + "\n"
								+ query, e, TAG, true);

					}

					finally {
						if (statement != null) {
							statement.close();
						}
					}
				}

			} else {
				AppLogger.logException("executeScalarLong " + "\n" + query, e,
						TAG, false);
			}
		}

		finally {
			if (statement != null) {
				statement.close();
			}
		}

		return scalarValue;
	}

	public final String executeScalarStringWithParams(String query,
			Map hmReplacements) {

		// Unlike executeScalarString, an empty result here is logged and retried, and "" is
		// returned.
		query = replaceTokensQuoted(query, hmReplacements);

		String scalarValue = "";
		SQLiteStatement statement = null;
		try {
			statement = database.compileStatement(query);
			scalarValue = statement.simpleQueryForString();

		} catch (Exception e) {
			AppLogger.logException("executeScalar " + "\n" + query, e,
					TAG, true);
			if (statement != null) {
				statement.close();
				statement = null;
			}
			for (int i = 0; i < 2; i++) {
				try {
					statement = database.compileStatement(query);
					scalarValue = statement.simpleQueryForString();

					break;
				} catch (SQLException ex) {
					AppLogger.logException("executeScalar " + "\n"
							+ query, e, TAG, true);

				}

				finally {
					if (statement != null) {
						statement.close();
					}
				}
			}

		}

		finally {
			if (statement != null) {
				statement.close();
			}
		}
		return scalarValue;
	}

	public final String[] getColumnNames(String tableName) {
		String [] col = null;
		Cursor cursor = null;
		try {
			// Queries the whole table only to read its column names; an exception from the query
			// propagates to the caller.
			cursor = database.query(tableName, null, null, null, null, null, null);
			col = cursor.getColumnNames();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		if(!cursor.isClosed())
			cursor.close();
		// A null result becomes an empty array, so callers can iterate without a null check.
		if(col == null)
			col = new String[0];

		return col;
	}

	public final SQLiteStatement compileStatement(String query) {
		// Runs against the open connection; the caller owns the returned statement and must close
		// it.
		return database.compileStatement(query);
	}

	/**
	 * Opens the file at the given path; this helper creates no tables, so a new file starts with
	 * no schema.
	 */
	public final class SalesDbHelper extends SQLiteOpenHelper {

		public SalesDbHelper(Context ctx, String dbPath) {
			super(ctx, dbPath, null, dbVersion);
		}

		@Override
		public final void onCreate(SQLiteDatabase db) {
		}

		@Override
		public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// An upgrade only writes this log line and leaves the schema as it is.
			AppLogger.info("onUpgrade from version:" + oldVersion + " to " + newVersion,
					TAG);
		}
	}

}
