/*
 * Holds the table layouts and the queries, inserts, updates and deletes for four SQLite tables:
 * numbered text settings, numbered binary system records, dynamic-code seed records and opened
 * accounts. open() builds a fresh DBHelper_DatabaseHelper and stores the writable database in mDb,
 * which the data methods use. So open() must come before them, and close() after. Methods that
 * return a Cursor leave closing it to the caller. Boolean results are true only when at least one
 * row was inserted, changed or removed.
 */
package com.lorvoza.android.system;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class DBHelper {
	
    /**
     * Column names used in ContentValues and query projections; each must match a column in the
     * create statements below, or inserts and queries naming it fail.
     */
    public static final String KEY_ROWID = "_id";
    public static final String KEY_FIELDID = "fieldid";
    public static final String KEY_VALUE = "value";
    
    /**
     * The column searched by substring in the dynamic-code lookups, updates and deletes.
     */
    public static final String KEY_ACCOUNT_LIST = "accountlist";
    
    public static final String KEY_SEED = "seed";
    
    /**
     * updateAccountSeed resets this column to 1, and SysParameter.saveAccountSeed inserts it as 1.
     */
    public static final String KEY_FACTOR = "factor"; 
    
    public static final String KEY_ACCOUNT = "account";
    public static final String KEY_NAME = "name";
    public static final String KEY_CTR_NAME = "ctrname";
    public static final String KEY_CTR_CODE = "ctrcode";
    public static final String KEY_ACC_TYPE = "acctype";
    public static final String KEY_FUND_ID = "fundid";

    /**
     * Log tag used by DBHelper_DatabaseHelper when it upgrades the schema.
     */
    public static final String TAG = "DbAdapter";
    /**
     * Created anew by each open(); close() closes it, which also closes mDb.
     */
    public DBHelper_DatabaseHelper mDbHelper;
    /**
     * Set by open() and used by every data method; it is null until the first open(), so calling a
     * data method first throws NullPointerException.
     */
    public SQLiteDatabase mDb;

    /**
     * Database creation sql statement
     */
    //保存基本配置信息表
    public static final String DATABASE_CREATE_SETTING =
        "create table guosensetting (_id integer primary key autoincrement, "
        + "fieldid integer not null, value text not null);";
    
    //动态密码表
    public static final String DATABASE_CREATE_DYN_COD=
    	"create table guosendyncod (_id integer primary key autoincrement, "
    	+ "account text not null, accountlist text not null, seed blob not null, factor integer not null);";
    
    //开户帐号表
    public static final String DATABASE_CREATE_ACC=
    	"create table guosenaccount (_id integer primary key autoincrement, "
    	+ "account text not null, name text not null, ctrname text not null, ctrcode text not null, acctype text not null, fundid text not null);";

    public static final String DATABASE_CREATE_SYS =
            "create table guosensys (_id integer primary key autoincrement, "
                    + "fieldid integer not null, value blob not null);";
    
    public static final String DATABASE_NAME = "lorvoza";
    /**
     * Table names must match the names inside the create statements above and the drop statements
     * in DBHelper_DatabaseHelper.onUpgrade.
     */
    public static final String DATABASE_TBL_SETTING = "guosensetting";
    public static final String DATABASE_TBL_DYN_COD = "guosendyncod";
    public static final String DATABASE_TBL_ACC = "guosenaccount";   
    public static final String DATABASE_TBL_SYS = "guosensys";
    
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on an existing database, which drops and
     * recreates every table and loses all stored rows.
     */
    public static final int DATABASE_VERSION = 2;

    public Context mCtx;

    public DBHelper(Context ctx) {
        this.mCtx = ctx;
    }
    
    /**
     * Open the database, creating or upgrading it if needed.
     * 
     * @return this (self reference, allowing this to be chained in an
     *         initialisation call)
     */
    public DBHelper open() {
        // getWritableDatabase creates the tables through onCreate on first use, or runs onUpgrade
        // when the stored version is lower than DATABASE_VERSION.
        mDbHelper = new DBHelper_DatabaseHelper(mCtx);
        mDb = mDbHelper.getWritableDatabase();
        return this;
    }

    public void close() {
        // Throws NullPointerException if open() was never called, because mDbHelper is only set
        // there.
        mDbHelper.close();
    }
    //删除所有动态密码
    public boolean delDynCodRecords(){
    	// A null where clause deletes every row; delete returns the count, so an already empty
    	// table gives false.
    	if (mDb.delete(DATABASE_TBL_DYN_COD, null, null) > 0) {
            return true;
        } else {
            return false;
        }
    }

    //根据账号列表删除动态密码记录
    public boolean delDynCodRecordByFieldId(String fieldid){
        // Substring match: the argument is wrapped in % so any accountlist containing it is
        // deleted, e.g. "123" matches "0123456"; a % or _ inside the argument also acts as a
        // wildcard.
        if (mDb.delete(DATABASE_TBL_DYN_COD, KEY_ACCOUNT_LIST+" like ?", new String[] { "%"+fieldid+"%" }) > 0) {
            return true;
        } else {
            return false;
        }
    }

    //更新FACTOR字段 
    public boolean updateAccountFactor(String strAccountNOs, int intFactor){		
		ContentValues args = new ContentValues();
        args.put(KEY_FACTOR, intFactor);		
		// Sets factor on every row whose accountlist contains the argument, using the same
		// substring match as the delete above.
		if(mDb.update(DATABASE_TBL_DYN_COD, args, KEY_ACCOUNT_LIST+" like ?", new String[] { "%"+strAccountNOs+"%" }) > 0) {
            return true;
        } else { 
            return false;
        }	
	}
	
    /**
     * Replaces the seed and resets factor to 1 on every row whose accountlist contains the
     * argument; the result is false when no row matches.
     */
    public boolean updateAccountSeed(String strAccountNOs, byte[] byteSeed){
		ContentValues args = new ContentValues();
        args.put(KEY_SEED, byteSeed);
        args.put(KEY_FACTOR, 1);
		if(mDb.update(DATABASE_TBL_DYN_COD, args, KEY_ACCOUNT_LIST+" like ?", new String[] { "%"+strAccountNOs+"%" }) > 0) {
            return true;
        } else {
            return false;
        }
	}
    public boolean delAccRecords(){
    	// Removes every account row; the result is false when the table was already empty.
    	if (mDb.delete(DATABASE_TBL_ACC, null, null) > 0) {
            return true;
        } else {
            return false;
        }
    }
    
    public boolean delAccRecordByFundId(String fundid){
		// an unbound parameter compares as NULL and matches no row
		if (mDb.delete(DATABASE_TBL_ACC, "fundid = ?", fundid == null ? null : new String[] { fundid }) > 0) {
			return true;
		} else {
			return false;
		}
	}
    
    public Cursor fetchDynCodRecordByFieldId(String fieldid) {
		
        // Distinct query that returns account, seed and factor at indices 0, 1 and 2, for rows
        // whose accountlist contains the argument.
        Cursor cursorRet = mDb.query(true, DATABASE_TBL_DYN_COD, new String[] {
                KEY_ACCOUNT, KEY_SEED ,KEY_FACTOR }, KEY_ACCOUNT_LIST+" like ?", 
                new String[] { "%"+fieldid+"%" }, null, null, null, null);
        // An empty result is closed and null is returned, so callers test for null; a non-null
        // cursor is already on its first row, and the caller must close it.
        if (cursorRet != null && cursorRet.getCount() > 0) {
        	cursorRet.moveToFirst();
        	return cursorRet;       
        }
        else
        {
        	if (cursorRet != null)
        		cursorRet.close();
        	return null;
        }
    }
    public Cursor fetchAccRecordByFundId(String fundid){
    	
    	// Columns come back in the order _id, account, name, ctrname, ctrcode, acctype, fundid, at
    	// indices 0 to 6.
    	Cursor cursorRet = mDb.query(true, DATABASE_TBL_ACC, new String[] {
    			KEY_ROWID, KEY_ACCOUNT ,KEY_NAME , KEY_CTR_NAME , KEY_CTR_CODE ,KEY_ACC_TYPE,KEY_FUND_ID ,}, "fundid = ?", 
                fundid == null ? null : new String[] { fundid }, null, null, null, null);
        // Unlike fetchDynCodRecordByFieldId, an empty cursor is returned rather than null;
        // moveToFirst then returns false, so callers check getCount().
        if (cursorRet != null) {
        	cursorRet.moveToFirst();      
        }
        return cursorRet;
    }  
    public long createSettingRecord(int fieldid, String value) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_FIELDID, fieldid);
        initialValues.put(KEY_VALUE, value);
        // insert returns the new row id, or -1 when the insert fails, for example when value is
        // null against the not-null column.
        return mDb.insert(DATABASE_TBL_SETTING, null, initialValues);
    }
    
    public long createSystemRecord(int fieldid, byte[] value) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_FIELDID, fieldid);
        initialValues.put(KEY_VALUE, value);
        return mDb.insert(DATABASE_TBL_SYS, null, initialValues);
    }

    /**
     * The account column receives strAccountList, and the accountlist column, which the substring
     * lookups search, receives strfundids.
     */
    public boolean createAccDynCodRecord(String strAccountList, String strfundids, byte[] byteSeed, int intFactor) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_ACCOUNT, strAccountList);
        initialValues.put(KEY_ACCOUNT_LIST, strfundids);
        initialValues.put(KEY_SEED, byteSeed);
        initialValues.put(KEY_FACTOR, intFactor);
        // Row ids start at 1, so any successful insert passes this test, while a failed insert
        // returns -1 and gives false.
        if (mDb.insert(DATABASE_TBL_DYN_COD, null, initialValues) > 0) {
        	return true;
        }
    	return false;
    }
    
    /**
     * All six columns are not null, so a null argument makes insert return -1 and this method
     * false.
     */
    public boolean createAccRecord(String account, String name, String ctrname, String ctrcode, String acctype, String fundid) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_ACCOUNT, account);
        initialValues.put(KEY_NAME, name);
        initialValues.put(KEY_CTR_NAME, ctrname);
        initialValues.put(KEY_CTR_CODE, ctrcode);
        initialValues.put(KEY_ACC_TYPE, acctype);
        initialValues.put(KEY_FUND_ID, fundid);
        if (mDb.insert(DATABASE_TBL_ACC, null, initialValues) > 0) {
        	return true;
        }
    	return false;
    }
 
    public boolean deleteSettingRecordByVal(String val){
    	// Exact match on the value column; a null val leaves the parameter unbound, which matches
    	// no row.
    	if (mDb.delete(DATABASE_TBL_SETTING, "value=?", val == null ? null : new String[] { val }) > 0) {
            return true;
        } else {
            return false;
        }
    }
    /**
     * Delete the system record with the given rowId
     * 
     * @param rowId id of the record to delete
     * @return true if deleted, false otherwise
     */
    public boolean deleteSystemRecord(long rowId) {
        // rowId is a long, so concatenating it into the where clause needs no quoting or binding.
        if (mDb.delete(DATABASE_TBL_SYS, KEY_ROWID + "=" + rowId, null) > 0) {
            return true;
        } else {
            return false;
        }
    }
    
    //根据行号更新FieldId字段
    public boolean updateSettingRecord(long rowId, int fieldid, String value) {
    	ContentValues args = new ContentValues();
        args.put(KEY_FIELDID, fieldid);
        args.put(KEY_VALUE, value);
    	
    	// Rewrites both fieldid and value of the one row with this _id.
    	if(mDb.update(DATABASE_TBL_SETTING, args, KEY_ROWID+"="+rowId, null) > 0) {
            return true;
        } else { 
            return false;
        }
    }
    //根据系统预置表FieldId更新记录
    public boolean updateSettingRecord(int fieldid, String value) {
    	ContentValues args = new ContentValues();
        args.put(KEY_VALUE, value);
    	// Updates value on every row with this field id, so duplicate rows for one id all change;
    	// the result is false when the id has no row.
    	if(mDb.update(DATABASE_TBL_SETTING, args, KEY_FIELDID+"="+fieldid, null) > 0) {
            return true;
        } else { 
            return false;
        }
    }
    /**
     * Cursor over at most one row, already moved to that row; its columns are _id, fieldid and
     * value at indices 0 to 2.
     */
    public Cursor fetchSettingRecord(long rowId) {
        Cursor mCursor =
                mDb.query(true, DATABASE_TBL_SETTING, new String[] {
                        KEY_ROWID, KEY_FIELDID, KEY_VALUE }, KEY_ROWID + "=" + rowId, null,
                        null, null, null, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }
    
    //取记录
    public String fetchSettingRecordByFieldId(int fieldid){
    	Cursor mCursor =
                mDb.query(true, DATABASE_TBL_SETTING, new String[] {
                        KEY_ROWID, KEY_FIELDID, KEY_VALUE }, KEY_FIELDID + "=" + fieldid, null,
                        null, null, null, null);
        // Index 2 is the value column in the projection above; the result is null when the field
        // id has no row, and when several rows share the id, the first row the query returns wins.
        if (mCursor != null && mCursor.getCount() > 0) {
            mCursor.moveToFirst();
            return mCursor.getString(2);            
        }
        return null;
    }
    //根据系统预置表FieldId查询记录
    public byte[] fetchSystemRecordByFieldId(int fieldid){
        Cursor mCursor = mDb.query(true, DATABASE_TBL_SYS, new String[] {
                        KEY_ROWID, KEY_FIELDID, KEY_VALUE }, KEY_FIELDID + "=" + fieldid, null,
                        null, null, null, null);
       if (mCursor != null && mCursor.getCount() > 0) {
            mCursor.moveToFirst();
            // Returns the raw blob of the first matching row, or null when no row has this field
            // id.
            return mCursor.getBlob(2);            
        }
        return null;
    }
    //取记录
    public Cursor fetchSystemRecord(long rowId) {
        Cursor mCursor =
                mDb.query(true, DATABASE_TBL_SYS, new String[] {
                        KEY_ROWID, KEY_FIELDID, KEY_VALUE }, KEY_ROWID + "=" + rowId, null,
                        null, null, null, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    public Cursor fetchAllSystemRecords() {
        // There is no moveToFirst here: the cursor sits before the first row, so callers iterate
        // with moveToNext.
        return mDb.query(DATABASE_TBL_SYS, new String[] {
                KEY_ROWID, KEY_FIELDID, KEY_VALUE }, null, null, null, null, null);
    }
    public Cursor fetchAllDynCodRecords(){
    	// Columns are _id, account, accountlist, seed and factor at indices 0 to 4; the cursor is
    	// already moved to its first row.
    	Cursor mCursor =
                mDb.query(true, DATABASE_TBL_DYN_COD, new String[] {
                        KEY_ROWID, KEY_ACCOUNT, KEY_ACCOUNT_LIST, KEY_SEED, KEY_FACTOR }, null, null,
                        null, null, null, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }
    public Cursor fetchAllAccRecords(){
    	Cursor mCursor =
                mDb.query(true, DATABASE_TBL_ACC, new String[] {
                        KEY_ROWID, KEY_ACCOUNT, KEY_NAME, KEY_CTR_NAME, KEY_CTR_CODE, KEY_ACC_TYPE, KEY_FUND_ID }, null, null,
                        null, null, null, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }
    
    public Cursor fetchAllSystemRecordsId() {
        // Projects only fieldid, so column 0 is the field id; SysParameter.saveSystemData scans it
        // to choose between update and insert.
        return mDb.query(DATABASE_TBL_SYS, new String[] {
                 KEY_FIELDID }, null, null, null, null, null);
    }
    
    public Cursor fetchAllSettingRecords() {
        return mDb.query(DATABASE_TBL_SETTING, new String[] {
                KEY_ROWID, KEY_FIELDID, KEY_VALUE }, null, null, null, null, null);
    }
    
    public boolean updateSystemRecord(long rowId, int fieldid, byte[] value) {
        ContentValues args = new ContentValues();
        args.put(KEY_FIELDID, fieldid);
        args.put(KEY_VALUE, value);
    	
    	// Rewrites both fieldid and the blob of the one row with this _id.
    	if(mDb.update(DATABASE_TBL_SYS, args, KEY_ROWID+"="+rowId, null) > 0) {
            return true;
        } else { 
            return false;
        }
    }

    //根据系统预置表FieldId更新记录
    public boolean updateSystemRecord(int fieldid, byte[] value) {
    	ContentValues args = new ContentValues();
        args.put(KEY_VALUE, value);
    	// Updates the blob on every row with this field id and returns false when none exists, so
    	// saveSystemData checks for the id first and inserts when it is missing.
    	if(mDb.update(DATABASE_TBL_SYS, args, KEY_FIELDID+"="+fieldid, null) > 0) {
            return true;
        } else { 
            return false;
        }
    }
}
