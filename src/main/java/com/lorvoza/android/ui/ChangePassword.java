/*
 * Changes a password through a trade request whose function number comes from the URL's
 * tc_sfuncno, defaulting to 12. btn0OnClick validates the three fields, copies them into password
 * and newPassword, and issues the request. buildRequestData then appends oldpwd and newpwd to
 * SystemHUB.getTradeReq(m_nFunID). On success, parseRequestData sets m_fReturn, reports success
 * and updates the shared SystemHUB trade state.
 */
package com.lorvoza.android.ui;

import android.os.Bundle;
import android.widget.EditText;

import com.talvirex.utils.ENOUtils;
import com.talvirex.utils.TCRS;
import com.lorvoza.android.R;
import com.lorvoza.android.param.DialogParam;
import com.lorvoza.android.system.SystemHUB;

import ixretix.com.eno.kjava.net.ENOCommServ;

public class ChangePassword extends BasicActivity
{
	public EditText pwd;
	public EditText newPwd;
	public EditText confirmNewPwd;
	public String password;
	public String newPassword;
	public String confirmNewPassword;
	
	public boolean m_fReturn;
	public String m_strName;
	public int m_nFunID;
	
	public void btn0OnClick()
	{
		// Once a change has succeeded, m_fReturn makes any further press do nothing.
		if(m_fReturn)
			return;
		
		password = pwd.getText().toString();
		newPassword = newPwd.getText().toString();
		confirmNewPassword = confirmNewPwd.getText().toString();
		String strInfo = null;
		// The checks run in order and only the first failure is shown; the confirmation must match
		// the new password exactly.
		if(password.length() == 0)
			strInfo = "请输入原密码！";
		else if(newPassword.length() == 0)
			strInfo = "请输入新密码！";
		else if(!newPassword.equals(confirmNewPassword))
			strInfo = "确认密码与新密码不符！";
		if(strInfo != null)
		{
			showMessage(strInfo);
			return;
		}

		SystemHUB.RequestState = 1;
		ENOCommServ.setCommand(SystemHUB.getCommServ(), this, this, this, (byte) 36, true);
		basicHandler.sendEmptyMessage(SHOW_PROGRESS);
	}
	
	public Object buildRequestData()
	{
		String strURL = SystemHUB.getTradeReq(m_nFunID);
		strURL += "&oldpwd=" + password;
		strURL += "&newpwd=" + newPassword;
		return strURL;
	}
	
	public void initVar()
	{
		needRefreshOnStartFlg = false;
		m_isEncryptData = true;
		
		m_fReturn = false;
		m_strName = "";
		m_nWndID = nUID;
		// m_strName prefixes the success message; the "" set above is replaced by whatever
		// getURLParam returns, and parseRequestData guards against null.
		m_strName = ENOUtils.getURLParam(m_strReqUrl, "name");
		m_nFunID = ENOUtils.getURLParam(m_strReqUrl, "tc_sfuncno", 12);
	}
	
	public void onCreate(Bundle icicle) 
	{
		super.onCreate(icicle, R.layout.changepwd);
		pwd = (EditText)findViewById(R.id.trade_Pwd);
		newPwd = (EditText)findViewById(R.id.trade_NewPwd);
		confirmNewPwd = (EditText)findViewById(R.id.trade_ConfirmNewPwd);
		// initVar runs after the base onCreate, so the flags it sets are assigned only then.
		initVar();
	}

	public void parseRequestData(byte[] btDataArray, boolean fIsError) 
	{
		super.parseRequestData(btDataArray, fIsError);
		
		// Errors leave m_fReturn false, so the user can submit again.
		if(fIsError) 
		{
			DialogParam dp = new DialogParam();
			dp.clear();
			dp.setActivity(0);
			dp.setReqCode(0);
			dp.setTitleId(R.string.error);
			dp.setMsg(SystemHUB.getCommServ().getErrorMessage());
			dp.setMainThread(false);
			showAlert(dp);
			return;
		}
		
		TCRS tcrsData = new TCRS(btDataArray);

		if (tcrsData.IsError())
		{
			DialogParam dp = new DialogParam();
			dp.clear();
			dp.setActivity(0);
			dp.setReqCode(0);
			dp.setTitleId(R.string.error);
			dp.setMsg(tcrsData.getErrMsg());
			dp.setMainThread(false);
			showAlert(dp);
			return;
		}
		
		// Moves to the first record so that authid is read from it.
		tcrsData.moveTo(0);
		m_fReturn = true;

		DialogParam dp = new DialogParam();
		dp.clear();
		dp.setActivity(0);
		dp.setReqCode(0);
		dp.setTitleId(R.string.server_feedback);
		dp.setMsg(((m_strName == null) ? "" : m_strName) + "修改成功!");
		dp.setMainThread(false);
		showAlert(dp);
		// Later trade requests built from m_tradeInfo carry the returned authid, and m_yjmm tracks
		// the new trade password (function 12); a fund-password change leaves it.
		SystemHUB.m_tradeInfo = ENOUtils.replaceParam(SystemHUB.m_tradeInfo,"authid",tcrsData.getString("authid"));
		if(m_nFunID == 12)
			SystemHUB.m_yjmm = newPassword; // 记录新密码

		return;
	}
}
