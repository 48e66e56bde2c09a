/*
 * Wraps DBHelper's account-table calls so that each call opens the database, does one action and
 * closes it again. addAccount looks up the fund id before inserting. A fund id that is already
 * stored is reported as success and is not written a second time. The remove methods delete the
 * rows for one fund id, or every row.
 */
package com.lorvoza.android.system;

import android.content.Context;
import android.database.Cursor;

public class AccountManager {
	public DBHelper mDBHelper;
	public static String curLoginAcc;
	
	public AccountManager(Context context){
		mDBHelper = new DBHelper(context);
	}
	//添加账号
	public boolean addAccount(String name,String account,String ctrname,String ctrcode,String acctype,String fundid){
		Cursor curaccs;
        mDBHelper.open();
        curaccs = mDBHelper.fetchAccRecordByFundId(fundid);
        // A matching fund id returns true with no insert, so adding the same fund id twice leaves
        // one row.
        if(curaccs != null && curaccs.getCount() > 0){ 
			curaccs.close();
			mDBHelper.close();
			return true;
		}
        if(curaccs != null)
        	curaccs.close();
        // A null argument makes insert fail on the table's not-null columns, so the result is
        // false.
        boolean result = mDBHelper.createAccRecord(account, name, ctrname, ctrcode, acctype,fundid);
        mDBHelper.close();
        return result;
	}
	//取得所有账号
	public Cursor fetchAllAccRecords(){
        mDBHelper.open();
        Cursor accs = mDBHelper.fetchAllAccRecords();
        mDBHelper.close();
		return accs;
	}
	//删除账号
	public boolean removeAccount(String fundid){
		mDBHelper.open();
	    boolean removeResult = mDBHelper.delAccRecordByFundId(fundid);
	    mDBHelper.close();
		return removeResult;
	}
	//删除所有账号
	public boolean removeAllAccounts(){
		mDBHelper.open();
		boolean removeResult = mDBHelper.delAccRecords();
		mDBHelper.close();
		return removeResult;
	}
}
