/*
 * Creates and upgrades the schema for DBHelper through SQLiteOpenHelper, using DBHelper's database
 * name, version and create statements. Android calls onCreate when the database is new, and
 * onUpgrade when DBHelper.DATABASE_VERSION exceeds the stored version.
 */
package com.lorvoza.android.system;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBHelper_DatabaseHelper extends SQLiteOpenHelper {

    public DBHelper_DatabaseHelper(Context context) {
        super(context, DBHelper.DATABASE_NAME, null, DBHelper.DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    	db.execSQL(DBHelper.DATABASE_CREATE_SETTING);
        db.execSQL(DBHelper.DATABASE_CREATE_SYS);
        db.execSQL(DBHelper.DATABASE_CREATE_DYN_COD);
        db.execSQL(DBHelper.DATABASE_CREATE_ACC);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w(DBHelper.TAG, "Upgrading database from version " + oldVersion + " to "
                + newVersion + ", which will destroy all old data");           
        // Drops each table name, including one that onCreate never makes; IF EXISTS keeps a
        // missing table from failing. onCreate then rebuilds empty tables, and SysParameter writes
        // setting defaults again when it is next constructed.
        db.execSQL("DROP TABLE IF EXISTS guosensetting");
        db.execSQL("DROP TABLE IF EXISTS guosensys");
        db.execSQL("DROP TABLE IF EXISTS guosenconfig");
        db.execSQL("DROP TABLE IF EXISTS guosendyncod");
        db.execSQL("DROP TABLE IF EXISTS guosenaccount");
        onCreate(db);
    }
}
