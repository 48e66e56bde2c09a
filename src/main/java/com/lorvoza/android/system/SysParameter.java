/*
 * Keeps app settings in a static in-memory table keyed by field id, backed by the settings table
 * through DBHelper. It also reads and writes binary system records and dynamic-code seed records.
 * Construction loads field ids 1 to 31 and writes defaults for missing ones, so getRecord only
 * sees values after a SysParameter is built or setRecord is called. Each database method opens
 * DBHelper, does its work and closes it again.
 */
package com.lorvoza.android.system;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import java.util.Hashtable;

public class SysParameter {
	/**
	 * Entry i holds the default for field id i+1, so the constants below must stay in step with
	 * this order: SERVER_PORT is 2 and reads entry 1, "8002". Adding a setting means appending an
	 * entry here and adding the next id.
	 */
	public static final String[] m_strDefault = {
		"quote1.server.example",//SERVER_ADDRESS,服务器地址
		"8002",//SERVER_PORT,服务器端口
		"1",//CONNECT_TYPE,连接方式
		"",//SIGN_USERNAME,用户名
		"",//SIGN_PASSWORD,密码
		"0",//AUTO_SIGNIN,是否自动签到
		"0001",//DEFAULT_SC,默认市场
		"Z",//DEFAULT_ZHLX,默认账户类型
		"",//DEFAULT_ZJZH,默认交易账号  
		"000001.2,399001.1,100100.3",//CLIENT_STOCK,自选股票
		"1",//AUTO_REFRESH,是否自动刷新
		"20",//REFRESH_WAIT,刷新间隔 
		"",//CONT_VERSION, 行情版本
		"0",//NOTICE_ID
		"",//DEFAULT_YYB,默认营业部
		"",//DEFAULT_YYBNAME,默认营业部名称
		"0",//FONTSIZE,字体大小
		"1",//COLORSET 颜色设置
		"",//PHONENUM,手机号码
		"",//CHECKWORD,验证码
		"",//FSDJPARAM,放大镜参数
		"0",//FLUX,流速级别
		"",//REFLUX_DATE,翻流水日期
		"1",//PMD,自选fw包
		"1",//SAVEACCOUNT
		"1",//SUPCOMPRESS
		"",//MYFUND
		"",//SELECTED_CTR_NAME
		"",//SELECTED_CTR_CODE
		"",//DYN_CODE_ACCNT_NUM
		"",//DYN_CODE_SEED
	};

	public static final int SERVER_ADDRESS=1;//服务器地址
	public static final int SERVER_PORT=2;//服务器端口
	public static final int CONNECT_TYPE=3;//连接方式
	public static final int SIGN_USERNAME=4;//用户名
	public static final int SIGN_PASSWORD=5;//密码
	public static final int AUTO_SIGNIN=6;//是否自动签到
	public static final int DEFAULT_SC=7;//默认市场
	public static final int DEFAULT_ZHLX=8;//默认账户类型
	public static final int DEFAULT_ZJZH=9;//默认交易账号  
	public static final int CLIENT_STOCK=10;//自选股票
	public static final int AUTO_REFRESH=11;//是否自动刷新
	public static final int REFRESH_WAIT=12;//刷新间隔 
	public static final int CONT_VERSION=13; //行情版本
	public static final int NOTICE_ID=14;
	public static final int DEFAULT_YYB=15;// DEFAULT_YYB,默认营业部
	public static final int DEFAULT_YYBNAME=16;//DEFAULT_YYBNAME,默认营业部名称
	public static final int FONTSIZE=17;//FONTSIZE,字体大小
	public static final int COLORSET=18;//COLORSET 颜色设置
	public static final int PHONENUM=19;//PHONENUM,手机号码
	public static final int CHECKWORD=20;//CHECKWORD,验证码
	public static final int FSDJPARAM=21;//FSDJPARAM,放大镜参数
	public static final int FLUX=22;//FLUX,流速级别
	public static final int REFLUX_DATE=23;//REFLUX_DATE,翻流水日期
	public static final int PMD=24;//PMD,自选fw包
	public static final int SAVEACCOUNT=25;
	public static final int SUPCOMPRESS=26;
	public static final int MYFUND=27;
	public static final int SELECTED_CTR_NAME=28;
	public static final int SELECTED_CTR_CODE=29;
	public static final int DYN_CODE_ACCNT_NUM=30;
	public static final int DYN_CODE_SEED=31;
    
    /**
     * Field ids in the binary system table, a numbering separate from the setting ids above.
     */
    public static final int menus=1;
    public static final int pages=2;
    public static final int configs=3;
    
    public DBHelper mDBHelper;
    
    /**
     * Shared by all instances, with Integer field ids as keys and String values; getRecord casts
     * because the table is declared raw.
     */
    public static Hashtable m_dataStore = new Hashtable<Integer, String>();
  
	public SysParameter(Context context){
		mDBHelper = new DBHelper(context);     
	    mDBHelper.open(); 
		for(int i=0;i<m_strDefault.length;i++)
		{
			String readForm = mDBHelper.fetchSettingRecordByFieldId(i+1);
			// Writes the default when no row exists, or when the stored value is empty but the
			// default is not. For example, REFRESH_WAIT stored as "" becomes "20" in the cache,
			// while DEFAULT_ZJZH stored as "" stays "" because its default is also empty.
			if(readForm == null||( "".equals(readForm)&&!"".equals(m_strDefault[i]))){
				mDBHelper.createSettingRecord(i+1,m_strDefault[i]);	
				m_dataStore.put(i+1,m_strDefault[i]);	
			}else {
				m_dataStore.put(i+1,readForm);
			}
		}
	    mDBHelper.close();
		return; 
	}
	
	public static void printCursor(Cursor c) {               
            // Iteration starts from the cursor's current position, so a cursor already moved to
            // its first row would skip that row; column 1 is read as an int and column 2 as a
            // blob, the layout of fetchAllSystemRecords.
            while (c.moveToNext()) {
                Log.i("DebugInfo", "Row" + c.getInt(1) + " " + c.getBlob(2));
             }
    }
	
	public  boolean delDynCodRecordByFieldId(String fieldid){
		mDBHelper.open();		
		boolean result = mDBHelper.delDynCodRecordByFieldId(fieldid);
		mDBHelper.close();
		return result;
	}
	//删除记录  
	public void delRecordByVal(String valstr){
		mDBHelper.open();
		mDBHelper.deleteSettingRecordByVal(valstr);
	    mDBHelper.close();
		return;
	}
    
	//保存资金帐号、种子密码及种子的锁定次数 
	public boolean saveAccountSeed(String strAccountNOs, String strfundids, byte[] byteSeed){
		Cursor curaccseed;
		boolean blIsSuccess = false;
		mDBHelper.open();		
		// Substring lookup on accountlist; a null result means no row matched.
		curaccseed = mDBHelper.fetchDynCodRecordByFieldId(strAccountNOs);
		// Either branch leaves factor at 1: the update resets it and the insert passes 1.
		if(curaccseed != null && curaccseed.getCount() > 0){ 
			blIsSuccess = mDBHelper.updateAccountSeed(strAccountNOs, byteSeed);
		}
		else
		{
			blIsSuccess = mDBHelper.createAccDynCodRecord(strAccountNOs, strfundids, byteSeed, 1);
		}
		if(curaccseed != null)
			curaccseed.close();
		mDBHelper.close();
        return blIsSuccess; 
		
	}
	
	//取出资金帐号、种子的锁定次数
	public Cursor getAccSeedFactor(String strAccountNOs)
	{
		mDBHelper.open();
		Cursor curaccseed = mDBHelper.fetchDynCodRecordByFieldId(strAccountNOs);
		mDBHelper.close();
		return curaccseed;
	}
	
	//取出所有动态密码记录
	public Cursor getAllDynCodRecords()
	{
		mDBHelper.open();
		Cursor currtnCursor = mDBHelper.fetchAllDynCodRecords();
		mDBHelper.close();
		return currtnCursor;
	}
    
	//设置更新锁定次数
	public boolean updateAccountFactor(String strAccountNOs, int intFactor){
		boolean toDecide = false;
		mDBHelper.open();
		toDecide = mDBHelper.updateAccountFactor(strAccountNOs, intFactor);
		mDBHelper.close();	
		return toDecide;
	}
	
	public void setRecord(int menuid,String valstr){
		// Changes only the cache; the value is not written to the database, so it is lost when the
		// process ends unless saveRecord is used.
		m_dataStore.put(menuid,valstr);
		return;
	}
	//数据保存入库
	public void saveRecord(int menuid, String valstr){
		// The cache is updated before the database, so getRecord returns the new value even if the
		// write fails.
		setRecord(menuid,valstr);
		String readForm = null;
		mDBHelper.open();
		readForm = mDBHelper.fetchSettingRecordByFieldId(menuid);
		// A stored empty string is not null, so it is updated rather than inserted again.
		if(readForm == null)
		{	
			mDBHelper.createSettingRecord(menuid, valstr);
		}else {
			mDBHelper.updateSettingRecord(menuid, valstr);
		}
	    mDBHelper.close();
		return;
	}
	
	public void saveSystemData(int fieldid, byte[] value) {
		mDBHelper.open();
		boolean blIsExist = false;
	    // Scans every stored field id instead of querying one, stopping at the first match; the
	    // cursor starts before the first row, so moveToNext visits all of them.
	    Cursor allRecord = mDBHelper.fetchAllSystemRecordsId();
	    while (allRecord.moveToNext())
	    {
	    	if (fieldid == allRecord.getInt(0))
	    	{
	    		blIsExist = true;
	    		break;
	    	}
	    }
	    allRecord.close();
	    if (blIsExist)
    	{
    		mDBHelper.updateSystemRecord(fieldid, value);
    	}
	    else
	    {
	    	mDBHelper.createSystemRecord(fieldid, value);
	    }
		mDBHelper.close();
	}
	//取记录
	public String getRecord(int menuid){
		// Reads only the cache and returns null for an id that was never loaded or set.
		return (String) m_dataStore.get(menuid);
	}

	public byte[] getMenus(){
		byte[] menus = null;
		mDBHelper.open();
		// The result is null when no record with field id 1 has been saved through saveSystemData;
		// getPages and getConfigs do the same for ids 2 and 3.
		menus = mDBHelper.fetchSystemRecordByFieldId(SysParameter.menus);
		mDBHelper.close();
		return menus;
	}
	
	public byte[] getPages(){
		byte[] pages = null;
		mDBHelper.open();
		pages = mDBHelper.fetchSystemRecordByFieldId(SysParameter.pages);
		mDBHelper.close();
		return pages; 
	}
	
	public byte[] getConfigs(){
		byte[] configs = null;
		mDBHelper.open();
		configs = mDBHelper.fetchSystemRecordByFieldId(SysParameter.configs);
		mDBHelper.close();
		return configs;
	}
}
