/*
 * Runs the login handshake as a state machine in m_nState. onStart loads the stored phone number
 * and password, and makeRequest sends the session request. buildRequestData and parseRequestData
 * are called back for that request and build or read its body according to the current state. A
 * session reply either ends login, asks the user to register, stops on update info, or schedules
 * onTimeoutNotify after one second to send a second request whose reply saveSystemMenu stores. The
 * APN helpers read and rewrite the telephony carriers table through the content resolver.
 */
package com.lorvoza.android.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.talvirex.ENOCoder.Hex;
import com.talvirex.ENOCoder.RSA;
import com.talvirex.kjava.system.ENOTimeout;
import com.talvirex.kjava.system.TimeoutNotify;
import com.talvirex.utils.ENOUtils;
import com.talvirex.utils.TCRS;
import com.lorvoza.android.R;
import com.lorvoza.android.config.SysConfig;
import com.lorvoza.android.param.DialogParam;
import com.lorvoza.android.system.SystemHUB;
import com.lorvoza.android.utils.APNMatchTools;
import com.lorvoza.android.utils.Constants;

import ixretix.com.eno.kjava.net.ENOCommServ;
import ixretix.com.lorvoza.android.system.SysParameter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LorvozaLogon extends BasicActivity implements TimeoutNotify {

	/**
	 * Taken from the session reply, sent as lastver in the second request, and saved as the
	 * content version by saveSystemMenu outside debug builds.
	 */
	public static String lastVer;
	public String m_nvInfo;
	public String m_phonenum;
	public String m_pwd;
	public boolean m_REGISTED;
	public String pnonregistedInfo = "";
	public String helpInfo = "";
	public int m_nState ;
	public DialogParam param;
	public boolean m_needdrawFace = false;
	/**
	 * Normal progression is 0→1→2→3→4; 5 means the user must register, -1 means the handshake
	 * stopped on an error.
	 */
	public static final int _state_init=0;
	public static final int _state_getSession_reqOK=1;
	public static final int _state_getSession_OK=2;
	public static final int _state_login_reqOK=3;
	public static final int _state_login_OK=4;
	public static final int _state_to_regist=5;
	public static final int _state_error=-1;

	public void onCreate(Bundle savedInstanceState) {
		Constants.isExitApp = false;
		super.onCreate(savedInstanceState,R.layout.activity_login);
		SystemHUB.initialize(this);
	}
    public void setBtnsText()
    {
    	super.setBtnsText();
    	btn0.setText("令牌");
    	btn2.setText(R.string.cs1);
    }
    public void onStart()
    {   	
           
    	m_nvInfo=null;
        // Resetting to init on every start lets makeRequest begin a fresh handshake.
        m_nState=_state_init;
        m_islogonoage = true;
        m_phonenum = SysParameter.getRecord(SystemHUB.getParameter(),19);
        m_pwd = SysParameter.getRecord(SystemHUB.getParameter(), 20);
        // Counts as registered only when both stored values are non-empty.
        if(m_phonenum!=null&&!m_phonenum.equals("") && m_pwd!=null&&!m_pwd.equals(""))
        {
        	m_REGISTED = true;
        }else{
        	m_REGISTED = false;
        }
        if(SysParameter.getRecord(SystemHUB.getParameter(),com.lorvoza.android.system.SysParameter.CONNECT_TYPE).compareTo("0") == 0){
        	param=new DialogParam();
    		param.clear();
    		param.setActivity(0);
    		param.setReqCode(0);
    		param.setMsgId(R.string.unopen_info);
    		param.setMainThread(true);
    		showMessage(param);	
        }
        super.onStart();
    }
    
	public void makeRequest() {
		// Only the init state sends anything, so repeated calls do nothing until onStart resets
		// the state.
		if(m_nState==_state_init)
			{
			SystemHUB.RequestState = 1;
			m_nState=_state_getSession_reqOK;
			ENOCommServ.setCommand(SystemHUB.getCommServ(), 100, 1, this, this, this);
			}
	}
	public Object buildRequestData() {
		String strRtn="";
		if(m_nState == _state_getSession_reqOK) {
			String userkey = ixretix.com.lorvoza.android.system.SystemHUB.getKey();
			RSA rsa = new RSA();
			// If the public key fails to load, the session request goes out with an empty body.
			if(rsa.loadPublicKey())
			{
				byte[] userkeyencode = rsa.encode(userkey.getBytes());
				String hexStr = Hex.encode(userkeyencode);
				strRtn = "userKey="+hexStr;
				com.talvirex.kjava.net.ENOCommServ cServ = SystemHUB.getCommServ();
				// The comm server's login command gets only userKey and softName; the login type,
				// ID and password below are appended to the body afterwards.
				cServ.setLoginCmd(strRtn+"&softName="+SystemHUB.m_SoftID);
				strRtn+="&loginType="+(m_REGISTED?"1":"0");
			    strRtn+="&loginID="+m_phonenum;
				// The password field carries the MD5 of the phone number followed by the password.
				String tele = ENOUtils.str2MD5(m_phonenum + m_pwd);
				strRtn+="&loginPwd="+tele;
			}
		}
		else if(m_nState == _state_login_reqOK) {
			String tmpstr = SysParameter.getRecord(SystemHUB.getParameter(), com.lorvoza.android.system.SysParameter.CONT_VERSION);// no stored version yet: send the system version instead of an empty one
			if("".equals(tmpstr))
			{
				tmpstr = SysConfig.getSysVer();
			}
			// The body starts with "&" because strRtn is empty at this point.
			strRtn+="&curver="+tmpstr;
			strRtn+="&lastver="+lastVer;

		}
		// The session-stage body is masked in the log because it carries the login fields.
		Log.i("DebugInfo","strRtn >>>  "+(m_nState == _state_getSession_reqOK ? "[login data]" : strRtn));
		return strRtn;
	}
	public static boolean saveSystemMenu(byte[] data){
		boolean ret=true;
		// Records are processed independently: a failing one is logged and marks the result false,
		// but later records are still saved.
		TCRS[] body = TCRS.buildMRS(data,0);
		for(int i=0;i<body.length;i++) {
			if(!body[i].IsError()) {
				byte[] mrsData = body[i].getData();
				int dataType;
				// "sys.menu" and "sys.conf" select their own stores, and any other record name is
				// saved as pages.
				if(body[i].getRecordInfo().equals("sys.menu"))dataType=com.lorvoza.android.system.SysParameter.menus;
				else if(body[i].getRecordInfo().equals("sys.conf"))dataType=com.lorvoza.android.system.SysParameter.configs;
				else dataType=com.lorvoza.android.system.SysParameter.pages;
				SystemHUB.getParameter().saveSystemData(dataType,mrsData);
			}else{
				SystemHUB.println(body[i].getErrMsg());
				ret=false;
			}
		}
		if(ret) {
			// The content version is written only when every record succeeded; debug builds store
			// the system version, others lastVer.
			if(SysConfig.isDebug())SystemHUB.getParameter().saveRecord(com.lorvoza.android.system.SysParameter.CONT_VERSION,SysConfig.getSysVer());
			else SystemHUB.getParameter().saveRecord(com.lorvoza.android.system.SysParameter.CONT_VERSION,lastVer);
		}
		return ret;
	}
	public void parseRequestData(byte[] data, boolean bError) {
		
		// Replies that arrive after the app started exiting are dropped.
		if(Constants.isExitApp)return;
		SystemHUB.RequestState = 2;
		if(bError) {
			param=new DialogParam();
			param.clear();
			param.setActivity(0);
			param.setReqCode(0);
			param.setTitleId(R.string.login_failed);
			param.setMsg(SystemHUB.getCommServ().getErrorMessage());
			
			param.setMainThread(false);
			showAlert(param);
							
			return;
		}
		if(m_nState==_state_getSession_reqOK) {
			TCRS tcrs=new TCRS(data);
			// An error record or an end-of-data record both abort with the record's message.
			if(tcrs.IsError()||ixretix.com.eno.utils.TCRS.IsEof(tcrs)) {
				param=new DialogParam();
				param.clear();
				param.setActivity(0);
				param.setReqCode(0);
				param.setTitleId(R.string.tip_error);
				param.setMsg(tcrs.getErrMsg());
				
				param.setMainThread(false);
				showAlert(param);
				SystemHUB.println("msg : "+tcrs.getErrMsg());
								
				return;
			}

			byte isOk = tcrs.getByte("isok");
			SystemHUB.m_session = ixretix.com.eno.utils.TCRS.toString(tcrs,"session");
			// Without a session nothing later can be requested, so the handshake stops in the
			// error state.
			if("".equals(SystemHUB.m_session))
			{
				m_nState=_state_error;
				param=new DialogParam();
				param.clear();
				param.setActivity(0);
				param.setReqCode(0);
				param.setTitleId(R.string.tip_error);
				param.setMsgId(R.string.session_loss);
				
				param.setMainThread(false);
				showAlert(param);
				return;
			}
			lastVer = ixretix.com.eno.utils.TCRS.toString(tcrs,"prd_soft_versn");
			pnonregistedInfo=tcrs.getUniString("reginfo");
			helpInfo = ixretix.com.eno.utils.TCRS.toString(tcrs,"help");
			SystemHUB.isPopView = ixretix.com.eno.utils.TCRS.toString(tcrs,"popmsg");
			SystemHUB.isAutoRefresh = ixretix.com.eno.utils.TCRS.toString(tcrs, "refresh");
			String servUrl = ixretix.com.eno.utils.TCRS.toString(tcrs, "servurl");
			// A non-empty servurl redirects later requests to that server.
			if(null!=servUrl&&!servUrl.equals(""))
			{
				 SystemHUB.getCommServ().setServerAdrress(servUrl);
			}
			String tmpstr = SysParameter.getRecord(SystemHUB.getParameter(),13);
			boolean reged=false;
			// Registered here requires both stored credentials and the server's isok flag equal to
			// 1.
			if(m_REGISTED&&isOk==1)reged=true;
			
			String sysVer = tmpstr;
			if("".equals(tmpstr))
			{
				sysVer = SysConfig.getSysVer();// nothing stored on first login: compare against the configured version
			}
			// Skipped in debug builds, and for a registered user with nothing stored in record 13;
			// both go to the delayed second request at the end.
			if((!SysConfig.isDebug())&&(!reged||!"".equals(tmpstr)))
			{
				if(lastVer.substring(0,3).compareTo(sysVer.substring(0,3))>0)
				{
					// newer major version: stop here if the server sent update info
					m_nvInfo = ixretix.com.eno.utils.TCRS.toString(tcrs,"prd_updateinfo");
					// With empty update info the code falls through to the login-complete message
					// below.
					if(m_nvInfo!=null&&m_nvInfo.length()>0)
					{
						return;
					}
				}
				else
				{
					if(!reged)
					{
						// Unregistered users get the registration screen, with the server's
						// registration and help texts passed as extras.
						m_nState=_state_to_regist;
						param=new DialogParam();
						param.clear();
						param.setActivity(2);
						param.setReqCode(2);
						param.setMsgId(2131165242);
						
						param.setMainThread(false);
						Bundle extras = new Bundle();
						extras.putString("notRegInfo", pnonregistedInfo);
						extras.putString("helpInfo", helpInfo);
						param.setExtras(extras);
						showMessage(param);
						return;
					}
					if(lastVer.substring(6).compareTo(sysVer.substring(6))>0)
					{
						m_nState=_state_getSession_OK;
						// After one second onTimeoutNotify sends the second request.
						ENOTimeout.wakeupAfter(this, -1,1000);
						return;
					}
				}
					
				// Reached when no newer content is found, so login completes without the second
				// request.
				m_nState=_state_login_OK;	
				param=new DialogParam();
				param.clear();
				param.setActivity(1);
				param.setReqCode(1);
				param.setMsgId(R.string.login_ok);
				
				param.setMainThread(false);
				showMessage(param);
				return;
			}	
			m_nState=_state_getSession_OK;
			ENOTimeout.wakeupAfter(this, -1,1000);
		}
		else if(m_nState==_state_login_reqOK)
		{
			if(saveSystemMenu(data))
			{
				m_nState=_state_login_OK;
				param=new DialogParam();
				param.clear();
				param.setActivity(1);
				param.setReqCode(1);
				param.setMsgId(R.string.login_ok);
				
				param.setMainThread(false);
				showMessage(param);
				
			}else
			{
				m_nState=_state_error;
				param=new DialogParam();
				param.clear();
				param.setActivity(0);
				param.setReqCode(0);
				param.setTitleId(R.string.tip_error);
				param.setMsgId(R.string.systemmenu_loss);
				
				param.setMainThread(false);
				showAlert(param);
				return;
			}
		}	
	}
	/**
	 * NO_INTERNET_CONNECTION builds a yes/no dialog where yes opens the wireless settings; other
	 * ids go to the base class.
	 */
	public Dialog onCreateDialog(int id)
	{
		switch(id)
		{
		case NO_INTERNET_CONNECTION:
			return new AlertDialog.Builder(this).setTitle("没有网络连接")
			        .setMessage("没检测到可用网络连接，是否转到网络设置界面？")
			        .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
			            public void onClick(DialogInterface dialog, int whichButton)
			            {
			            	dialog.dismiss();
				        }
			            }
			        )
			        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {// open the wireless settings
			            public void onClick(DialogInterface dialog, int whichButton)
			            {
			            	 Intent intent=new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS); 
		                     startActivity(intent);  
			            }
			            }
			        ).create();
		}
		return super.onCreateDialog(id);
	}
	/**
	 * Acts only after a successful session reply, so a stray timeout cannot send the second
	 * request twice.
	 */
	public void onTimeoutNotify(int arg0) {
		if(m_nState==_state_getSession_OK){
        SystemHUB.RequestState = 1;
		m_nState=_state_login_reqOK;//发送登录信息		
		ENOCommServ.setCommand(SystemHUB.getCommServ(), 100,2, this, this, this,(byte)36,true);
		}	
	}
	public void btn2OnClick()
	{
		SystemHUB.switchToWnd("cssz",0,"参数设置","",this);
	}
	public void btn3OnClick()
	{
		SystemHUB.exitApp();
		this.finish();
	}
	
	/**
     * APN record: id, name and type
     * 
     */
    
    public static class APN {
    	public String id;
    	public String apn;
    	public String type;
    }
    
    public Uri uri=Uri.parse("content://telephony/carriers");
	 public List getAPNList() {	// 查询并返回APN列表  
	        // The single projection entry names all four columns in one comma-separated string.
	        String[] projection = { "_id,apn,type,current" };  
	          
	        Cursor cursor = getContentResolver().query(uri, projection, null, null, null);  
	          
	        List list = new ArrayList();  
	        // A null cursor yields an empty list.
	        while (cursor != null && cursor.moveToNext()) {  
	                Log.d("Main.getAPNList()", cursor.getString(cursor.getColumnIndex("_id")) + "  " +   
	                        cursor.getString(cursor.getColumnIndex("apn")) + "  " +  
	                        cursor.getString(cursor.getColumnIndex("type")) + "  " +  
	                        cursor.getString(cursor.getColumnIndex("current")));  
	                APN apn = new APN();  
	                apn.id = cursor.getString(cursor.getColumnIndex("_id"));  
	                apn.apn = cursor.getString(cursor.getColumnIndex("apn"));  
	                apn.type = cursor.getString(cursor.getColumnIndex("type"));  
	                list.add(apn);  
	            
	        }  
	        if (cursor != null) {  
	            cursor.close();  
	        }  
	          
	        return list;  
	    }
	 
	 /**
	  * Rewrites every APN row's apn and type to matchAPN's result with "mdev" appended, matched by
	  * _id.
	  */
	 public void closeAPN()	{
		 
		 List list = getAPNList();
		 
		 Iterator it = list.iterator();
		 
		 while (it.hasNext()) {
			 
			 APN apn = (APN) it.next();
			 ContentValues cv = new ContentValues();
			 cv.put("apn", APNMatchTools.matchAPN(apn.apn) + "mdev");
			 cv.put("type", APNMatchTools.matchAPN(apn.type) + "mdev");
			 ContentResolver resolver = getContentResolver();
			 resolver.update(uri, cv, "_id=?", new String[]{apn.id});
		 }
	 }
	 
	 /**
	  * Writes matchAPN's result for apn and type back to every row without the appended suffix.
	  */
	 public void openAPN() {
		 List list = getAPNList();
		 
		 Iterator it = list.iterator();
		 
		 while (it.hasNext()) {
			 
			 APN apn = (APN) it.next();
			 
			 ContentValues cv = new ContentValues();
			 cv.put("apn", APNMatchTools.matchAPN(apn.apn));
			 cv.put("type", APNMatchTools.matchAPN(apn.type));
			 ContentResolver resolver = getContentResolver();
			 resolver.update(uri, cv, "_id=?", new String[]{apn.id});
		 }
	 }
}
