/*
 * Static helpers that map TableName values to SQLite table names and column lists, and run query,
 * delete and insert against the database built by DatabaseHelper. Each operation opens its own
 * DatabaseHelper and calls getWritableDatabase first, so create, upgrade or open errors close the
 * helper and surface before any work. Each closes the helper again before returning. The list from
 * columnNames drives both the JSON fields read from cursor rows and the JSON keys required on
 * insert, so it must match the schema. The three data methods are static synchronized, so they run
 * one at a time on the class lock.
 */
package com.torberio.bagibagi.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DatabaseOps {

	/**
	 * Each enum constant maps to the table with the same spelling; the default branch returns the
	 * empty string.
	 */
	public static String tableName(TableName table) {
		String tableName = "";
		
		switch (table) {

		case analytic_log: {
			tableName = "analytic_log";
		}
			break;		
		
		case log_ads: {
			tableName = "log_ads";
		} 
			break;
		case missions: {
			tableName = "missions";
		}
		break;
		case activities: {
			tableName = "activities";
		}
			break;
		case treasure: {
			tableName = "treasure";
		}
			break;
		default:
			break;

		}
		return tableName;
	}
	/**
	 * Lists the columns read by query and required by insert. "_id" is left out so AUTOINCREMENT
	 * assigns it. The missions list includes the two columns added in the last schema group.
	 */
	public static ArrayList<String> columnNames(TableName table) {
		// A new list is built on each call, and its order sets the order of keys in each query
		// item.
		ArrayList<String> fields = new ArrayList<String>();
		
		if(table==TableName.analytic_log){
			fields.add("last_accessed");
			fields.add("data_analytic");
		}else if (table==TableName.log_ads) {
			fields.add("id");
			fields.add("name");
			fields.add("start_time");
			fields.add("end_time");
			fields.add("activity_type");

        }else if (table==TableName.missions) {
			fields.add("id");
			fields.add("name");
			fields.add("task_type");
			fields.add("image_icons");
			fields.add("description");
			fields.add("start_url");
			fields.add("is_displayed");
			fields.add("end_url");
			fields.add("point_reward");
			fields.add("campaign_id");
			fields.add("adxmi_category");
			fields.add("image_highres");
			fields.add("adxmi_tracklink");
			fields.add("terms_and_condition");
			fields.add("package_name");
			fields.add("adxmi_id");
			fields.add("displayed_time");
			fields.add("title_terms_and_condition");
			fields.add("data_recorded");
			fields.add("is_gps_required");
			fields.add("is_pending_verification");
		}
        else if (table==TableName.activities) {
			fields.add("id");
			fields.add("created");
			fields.add("description");
			fields.add("point");			
			fields.add("status");
			fields.add("data_recorded");

		}else if (table==TableName.treasure) {
			fields.add("create_date");
			fields.add("count");
		}		
		return fields;
	}

	/**
	 * `query` is a raw WHERE clause with no bind arguments, and `filter` is used as ORDER BY.
	 * Returns {"response":{code, message, total_rows, data}}; each item also holds the row's "_id".
	 */
	public static synchronized JSONObject query(Context context, TableName tableName,String query, String filter) throws Exception {		
					
			JSONArray rows;		

			DatabaseHelper dh = new DatabaseHelper(context);
			
			try {
				// Opening for writing runs onCreate or onUpgrade when needed. A failure here
				// closes the helper and rethrows before any query runs.
				dh.getWritableDatabase();				
			} catch (SQLException sqle) {
				Log.i("", "sql exception write database");
				dh.close();
				throw sqle;
			}
			
			// Once the writable database is open, SQLiteOpenHelper returns that same instance
			// here.
			SQLiteDatabase sqliteDatabase = dh.getReadableDatabase();
									
				Cursor cu;
				try {
					// Every column is selected, so both the listed fields and "_id" are present in
					// the cursor.
					cu = sqliteDatabase.query(tableName(tableName), new String[] {"*"}, query, null, null, null, filter);
				} catch (SQLException sqle) {
					dh.close();
					throw sqle;
				}

					rows = new JSONArray();
					JSONObject jsonObjectItem;
										
					if (cu != null) {
					  	if(cu.moveToFirst()){
						    do {												    	
						    	jsonObjectItem = new JSONObject();
						    	// Every listed value, numbers included, is read with getString, so
						    	// items hold strings except "_id". A NULL column gives a null
						    	// string, and JSONObject.put with null leaves that key out of the
						    	// item.
						    	ArrayList<String> fields = columnNames(tableName);							    	
						    	for (String field : fields) {
						    		
						    		jsonObjectItem.put(field, cu.getString(cu.getColumnIndex(field)));
						    		
								}
						    	jsonObjectItem.put("_id", cu.getLong(cu.getColumnIndex("_id")));
								rows.put(jsonObjectItem);
						    } while(cu.moveToNext());
					    }
					  	cu.close();
					}				
					// The cursor and helper are closed before the response is built, so the
					// returned JSON holds no open resources.
					dh.close();
								
			JSONObject jsonObject = new JSONObject();
			JSONObject responseObject = new JSONObject();
			
			try {
												
				int code		=	200;
				String message	=	"";		
				int total_rows	=	rows.length();

				// An empty result is reported as code 400 instead of 200. For example, a WHERE
				// clause that matches nothing gives code 400, an empty message, total_rows 0 and
				// an empty data array.
				if(rows.length() < 1){
					code		=	400;
					message		=	"";
					
					jsonObject.put("code", code);
					jsonObject.put("message", message);							
				}else{						
					jsonObject.put("code", code);
					jsonObject.put("message", message);					
				}
				
				jsonObject.put("total_rows", total_rows);
				jsonObject.put("data", rows);								
				responseObject.put("response", jsonObject);
				
			} catch (JSONException jsone) {
				Log.i("", "error json response");
				throw jsone;
			}

			return responseObject;		
	}
	/**
	 * `filter` is the WHERE clause, and `args` its bind arguments, if any. Returns the status from
	 * SQLiteDatabase.delete.
	 */
	public static synchronized int delete(Context context, TableName tableName,String filter, String... args) throws Exception {

		int status = 0;
		DatabaseHelper dh = new DatabaseHelper(context);
		
		try {
			dh.getWritableDatabase();
		} catch (SQLException e) {
			dh.close();
			throw e;
		}
		
		// endTransaction and close run in finally. An exception from delete therefore ends the
		// transaction without marking it successful, which rolls it back, and the database is
		// still released.
		dh.getWritableDatabase().beginTransaction();
		try {
			// A null filter deletes every row. The returned count is the number of rows removed,
			// for example 3 when three rows match.
			status = dh.getWritableDatabase().delete(tableName(tableName), filter, args);
			dh.getWritableDatabase().setTransactionSuccessful();
		} finally {
			dh.getWritableDatabase().endTransaction();
			dh.close();
		}

		Log.i("Success delete table", "Success delete table "+tableName.name(), null);
		return status;
	}
	public static synchronized void insert(Context context, TableName tableName,JSONArray jsonArray) throws Exception {

		// A null or empty array only logs and returns, without opening the database.
		if(jsonArray == null) {
			Log.i("", "data is null", null);
		} else if(jsonArray.toString().equals("[]")) {
			Log.i("", "insert data empty", null);
		} else {

			DatabaseHelper dh = new DatabaseHelper(context);

			try {
				dh.getWritableDatabase();
			} catch (SQLException e) {
				dh.close();
				Log.i("", "error sql insert");
				throw e;
			}

			// Each element is inserted in its own transaction. If element 3 fails, elements 0 to 2
			// stay committed while the exception propagates.
			for (int i = 0; i < jsonArray.length(); i++) {

				JSONObject jsonObject = null;

				try {
					jsonObject = jsonArray.getJSONObject(i);
				} catch (JSONException e1) {
					Log.i("", "error json insert :"+e1.getMessage());
					dh.close();
					throw e1;
				}

				ContentValues contentValues = new ContentValues();
				// Every listed column must be a key in the element, or get throws, which closes
				// the helper and rethrows. Keys not in the list are ignored, so an "_id" from a
				// query result is not copied.
				ArrayList<String> fields = columnNames(tableName);
				for (String field : fields) {
					Log.i("", "fields A:"+fields+ "-"  );
					String st;
					try {
						// Values pass through toString, so numbers and booleans are stored as
						// their text forms.
						st = jsonObject.get(String.valueOf(field)).toString();
					} catch (JSONException e1) {
						dh.close();
						throw e1;
					}
					contentValues.put(field,st.replace("'","\'"));
					Log.i("", "fields B:"+fields+ "-"+st  );
				}

				dh.getWritableDatabase().beginTransaction();
				dh.getWritableDatabase().insert(tableName(tableName), null, contentValues);
				dh.getWritableDatabase().setTransactionSuccessful();
				dh.getWritableDatabase().endTransaction();
			}

			Log.i("success insert table", "table="+tableName.name(), null);
			dh.close();
		}

	}
}
