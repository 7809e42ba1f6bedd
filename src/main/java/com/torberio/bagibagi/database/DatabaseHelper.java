/*
 * Creates and upgrades the local SQLite database "bagibagi.db" at schema version 4. A fresh
 * install runs the analytic_log statements and then every group in tableSql in array order, so the
 * missions table gets its two ALTER columns right after it is created. An upgrade runs only the
 * groups between the old and new version and leaves analytic_log alone. DatabaseOps builds a new
 * helper for each call and closes it when done.
 */
package com.torberio.bagibagi.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.torberio.bagibagi.util.AppConfig;

public class DatabaseHelper extends SQLiteOpenHelper {

    private SQLiteDatabase database;
    /**
     * Drop comes before create, so running this on a database that already has the table leaves it
     * empty.
     */
    private static final String[] analyticLogSql = {
            "DROP TABLE IF EXISTS \"analytic_log\";",
            "CREATE TABLE \"analytic_log\" (\"_id\" INTEGER PRIMARY KEY  AUTOINCREMENT NOT NULL, \"last_accessed\" DATETIME DEFAULT (CURRENT_TIMESTAMP), \"data_analytic\" VARCHAR NOT NULL );"
    };
    // One group of statements per schema version step; onUpgrade runs tableSql[version - 1]
    private static final String[][] tableSql = {
            {  "DROP TABLE IF EXISTS \"log_ads\";",
                    "CREATE TABLE \"log_ads\" (\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, \"id\" VARCHAR NOT NULL,\"name\"  VARCHAR NOT NULL, \"start_time\" DATETIME DEFAULT (CURRENT_TIMESTAMP), \"end_time\" DATETIME DEFAULT (CURRENT_TIMESTAMP),\"activity_type\" VARCHAR NOT NULL);"

            },{

            "DROP TABLE IF EXISTS \"missions\";",
            "CREATE TABLE \"missions\" (\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,  'id' INTEGER NOT NULL, 'name' VARCHAR, 'task_type' INTEGER, 'image_icons' VARCHAR, 'description' VARCHAR, 'start_url' VARCHAR DEFAULT NULL , 'end_url' VARCHAR, 'is_displayed' INTEGER, 'point_reward' INTEGER, 'campaign_id' INTEGER, 'adxmi_category' VARCHAR, 'image_highres' VARCHAR, 'adxmi_tracklink' VARCHAR, 'terms_and_condition' VARCHAR, 'package_name' VARCHAR, 'adxmi_id' VARCHAR, 'displayed_time' VARCHAR, 'title_terms_and_condition' VARCHAR, 'data_recorded' VARCHAR DEFAULT (CURRENT_TIMESTAMP) );",

            "DROP TABLE IF EXISTS \"activities\";",
            "CREATE TABLE \"activities\" (\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,  'id' INTEGER NOT NULL, 'description' VARCHAR, 'point' INTEGER, 'status' INTEGER, 'created' VARCHAR DEFAULT (CURRENT_TIMESTAMP), 'data_recorded' VARCHAR DEFAULT (CURRENT_TIMESTAMP) );",

            "DROP TABLE IF EXISTS \"treasure\";",
            "CREATE TABLE \"treasure\" (\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,  'create_date' VARCHAR NULL, 'count' INTEGER NOT NULL );"
    },{
            "ALTER TABLE \"missions\" ADD \"is_gps_required\" INTEGER DEFAULT 0",
            "ALTER TABLE \"missions\" ADD \"is_pending_verification\" INTEGER DEFAULT 0"
    }};


    public DatabaseHelper(Context context) {
        // Version 4 is one more than the number of tableSql groups. Upgrading from version 1 runs
        // all three groups; upgrading from version 3 runs only the ALTER group.
        super(context, "bagibagi.db", null, 4);
    }
    @Override
    public void onCreate(SQLiteDatabase db) {
        for (int i = 0; i < DatabaseHelper.analyticLogSql.length; i++) {

            if (AppConfig.isDebugMode)
                Log.i("", "onCreate first DB_CREATE[" + i + "]" + DatabaseHelper.analyticLogSql[i], null);
            db.execSQL(DatabaseHelper.analyticLogSql[i]);
        }

        // The last group's ALTER statements need the missions table that the second group creates,
        // so the groups must run in this order.
        for (int i = 0; i < DatabaseHelper.tableSql.length; i++) {

            for (int j = 0; j < DatabaseHelper.tableSql[i].length; j++) {
                if (AppConfig.isDebugMode)
                    Log.i("", "onCreate second DB_CREATE[" + i + "]" + DatabaseHelper.tableSql[i][j], null);
                db.execSQL(DatabaseHelper.tableSql[i][j]);
            }
        }
    }
    
    @Override
    public synchronized void close()
    {
        if (database != null)
            database.close();

        super.close();
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Example: oldVersion 2 and newVersion 4 run i = 2 and 3, which is tableSql[1] and then
        // tableSql[2]. The first drops and recreates missions, activities and treasure, which
        // loses their rows. The second adds the missions columns.
        for(int i=(oldVersion);i<newVersion;i++) {
            for(int j=0;j<DatabaseHelper.tableSql[i-1].length; j++){
                // This logs every statement, whether or not debug mode is on, unlike onCreate.
                Log.i("", "=====update db="+DatabaseHelper.tableSql[i-1][j]);
                db.execSQL(DatabaseHelper.tableSql[i-1][j]);
            }


        }


    }
}
