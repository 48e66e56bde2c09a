/*
 * Drives the trade login screen. It fills the sales-center and account-type spinners from saved
 * settings and builds a login request string whose authentication part depends on whether a local
 * token seed exists for the account. On success it saves the entered defaults, records the account
 * and finishes. m_nStatus picks the path: at 0 or 1, responses are read as a list of sales
 * centers, and fillContent then moves it to 2; above 1, responses are read as login results. A
 * separate flag, isLoadDynCodeInstr, diverts one request and response cycle to fetch the token
 * instructions text shown in a dialog.
 */
package com.lorvoza.android.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.talvirex.utils.TCRS;
import com.lorvoza.android.R;
import com.lorvoza.android.param.DialogParam;
import com.lorvoza.android.system.AccountManager;
import com.lorvoza.android.system.SystemHUB;
import com.lorvoza.android.utils.Constants;

import ixretix.com.eno.kjava.net.ENOCommServ;
import ixretix.com.lorvoza.android.system.SysParameter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TradeLogin extends BasicActivity {
	public Spinner salesCtr;
	/**
	 * Codes sent as inputtype. The account-type spinner's selected item id is used directly as an
	 * index into this array, so the order must match R.array.account_type.
	 */
	public String[] accountTypes = {"Z","0","1","2","3"};
	public Spinner accountType;
	public EditText account;
	public EditText pwd;
	public EditText key;
	public ImageView cellView;
	public TextView infoText;
	public TextView dynCodeTitle,dynCodeTxt;
	public String userAccount;
	public String userAccountType;
	public String userSalesCtr;
	public String userSalesCtrName;
	public String pageParam;
	public String salesCtrReq;
	/**
	 * isDynCodeReady records whether a local token seed exists for the current account.
	 * isDynCodeClear tells fillContent to refresh the token display after the local record was
	 * deleted.
	 */
	public boolean isDynCodeReady,isDynCodeClear=false;
	public String isStoreAccount;
	public CheckBox saveAccount;
	public LinearLayout linearLayout;
	/**
	 * Maps with key "c" for the center code and "n" for its name. It is indexed by the
	 * sales-center spinner's selected item id, so it must stay in step with the adapter built from
	 * it.
	 */
	public List selectedCtrList;
	public String tradeType;
	/**
	 * Account number as sent in the last login request. parseResponse uses it to delete the local
	 * token record, and fillContent uses it to refresh the token display.
	 */
	public String fullAccount;
	/**
	 * 0 right after creation, raised to 1 in onStart, and 2 once a saved or fetched sales center
	 * is in place. Values above 1 make parseResponse and fillContent handle a login.
	 */
	public int m_nStatus;
	
	public boolean isLoadDynCodeInstr=false;//是否为请求手机令牌说明
	public  View view = null; //请求手机令牌说明的View
	public  TextView textView; //请求手机令牌说明信息的TextView
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState,R.layout.trade_login);
		btn1.setText("账号列表");
		m_isEncryptData = true;
		pageParam = this.getIntent().getExtras().getString("p");
		tradeType = this.getIntent().getExtras().getString("t");
		m_nStatus = 0;
		// Request for the sales-center list; makeRequest refuses to send while this is null or
		// empty.
		salesCtrReq = "tc_mfuncno=501&tc_sfuncno=17";
		m_strReqUrl = "tc_mfuncno=500&tc_sfuncno=1";
		
		userAccount = SysParameter.getRecord(SystemHUB.getParameter(), com.lorvoza.android.system.SysParameter.DEFAULT_ZJZH);
		userAccountType = SysParameter.getRecord(SystemHUB.getParameter(), com.lorvoza.android.system.SysParameter.DEFAULT_ZHLX);
		userSalesCtr = SysParameter.getRecord(SystemHUB.getParameter(), com.lorvoza.android.system.SysParameter.DEFAULT_YYB);
		userSalesCtrName = SysParameter.getRecord(SystemHUB.getParameter(), com.lorvoza.android.system.SysParameter.DEFAULT_YYBNAME);
		salesCtr = (Spinner)findViewById(R.id.spinner1);
		accountType = (Spinner)findViewById(R.id.spinner2);
		account = (EditText)findViewById(R.id.edittext1);
		pwd = (EditText)findViewById(R.id.edittext2);//交易密码
		key = (EditText)findViewById(R.id.edittext3);//认证口令
		saveAccount = (CheckBox)findViewById(R.id.checkBox);
		cellView = (ImageView)findViewById(R.id.imageView1);
		infoText = (TextView)findViewById(R.id.textView2);
		linearLayout = (LinearLayout)findViewById(R.id.linearLayout2);
		dynCodeTitle = (TextView)findViewById(R.id.textView5);
		dynCodeTxt  = (TextView)findViewById(R.id.textView4);
		LinearLayout layout = (LinearLayout)findViewById(R.id.LinearLayout5);
		view=LayoutInflater.from(this).inflate(R.layout.account_trade_setting_tips, null);
		textView=(TextView)view.findViewById(R.id.TextView01);
		// Tapping the token icon opens the instructions dialog, and leaving the account field
		// rechecks for a local token seed.
		cellView.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				TradeLogin.this.showDialog(SHOW_DYNCOD_INSTR);
			} 
		});
		account.setOnFocusChangeListener(new OnFocusChangeListener(){
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					String tmp = ((EditText)v).getText().toString();
					setCellView(tmp);
				}
			}  
		});
		selectedCtrList = SalesCenterSetting.getSelectedCtr();
		salesCtr.setAdapter(SalesCenterSetting.getAdapter(selectedCtrList,this));
		
		// A saved default center skips the center-list phase by setting the status to 2 before
		// onStart runs.
		if (userSalesCtr != null && !userSalesCtr.equals("") 
			&& userSalesCtrName != null && !userSalesCtrName.equals(""))
		{
			SalesCenterSetting.setSelectedCtr(userSalesCtr, userSalesCtrName, selectedCtrList, salesCtr);
			m_nStatus = 2;
		}
		
		ArrayAdapter adapter =  ArrayAdapter.createFromResource( 
				this, R.array.account_type, android.R.layout.simple_spinner_item);  
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);  
		accountType.setAdapter(adapter);    
		// Selects the saved account type; with no match the spinner keeps its first entry.
		for (int i=0; i<accountTypes.length; i++) {
			if (accountTypes[i].equals(userAccountType)) {
				accountType.setSelection(i);
				break;
			}
		}
        
		account.setText(userAccount);  
		isStoreAccount = SysParameter.getRecord(SystemHUB.getParameter(), com.lorvoza.android.system.SysParameter.SAVEACCOUNT);
		if(isStoreAccount.equals("1")){
			saveAccount.setChecked(true);
		}
		m_isFirstShow = false;
		// With a remembered account, the token state is shown at once and focus moves to the
		// password field.
		if (userAccount != null && userAccount.length()>0) {
			setCellView(userAccount);
			pwd.requestFocus();
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data == null)
			return;
		
		switch (requestCode) {
			// Result from the account list. The picked account's center is appended to the saved
			// centers if no equal map (same code and name) is there yet, then selected along with
			// the account's number and type.
			case MULTIACC:
				String accontNum = data.getStringExtra("accnum");
				String accontType = data.getStringExtra("acctype");
				String orgId = data.getStringExtra("ctrcode");
				String orgNm = data.getStringExtra("ctrname");
				List selectedCtr = SalesCenterSetting.getSelectedCtr();
				Map map = new HashMap();
				map.put("c", orgId);
				map.put("n", orgNm);
				if (!selectedCtr.contains(map)) {
					selectedCtr.add(map);
					selectedCtrList = selectedCtr;
					SalesCenterSetting.saveSelectedCtr(selectedCtr);
					salesCtr.setAdapter(SalesCenterSetting.getAdapter(selectedCtrList, this));
				}
				
				SalesCenterSetting.setSelectedCtr(orgId, orgNm, selectedCtrList, salesCtr);
				account.setText(accontNum);
				for (int i=0; i<accountTypes.length; i++) {
					if (accountTypes[i].equals(accontType)) {
						accountType.setSelection(i);
						break;
					}
				}
				break;
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Lifts the initial status from 0 to 1; a status already set to 2 in onCreate is kept.
		if (m_nStatus == 0)
			m_nStatus = 1;
	}

	@Override
	public Dialog onCreateDialog(int id) {
		switch (id) {
			case SHOW_ENTER_DYNCOD_WARN:
				return new AlertDialog.Builder(TradeLogin.this)
					.setTitle(R.string.notice)
					.setMessage("确认进入手机令牌操作界面？")
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							SystemHUB.switchToWnd("dyncode", 0, "手机令牌", "", TradeLogin.this);
						}
					})
					.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int which){
							dialog.dismiss();
						}
					})
					.create();
			// Android normally builds a dialog for a given id once and reuses it, so the text is
			// set here on first show. When the instructions are not cached yet, a request is sent
			// and fillContent fills textView when it returns.
			case SHOW_DYNCOD_INSTR://请求手机令牌
				if (Constants.STR0.length() < 1) {
					isLoadDynCodeInstr = true;
					makeRequest();
				}else {
					textView.setText(Constants.STR0);
				}
				return new AlertDialog.Builder(TradeLogin.this)
					.setTitle("手机令牌使用说明")
					.setView(view)
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).create();
		} 
		return super.onCreateDialog(id);
	}
	
	@Override
	public Object buildRequestData() {
		// Instruction loading takes precedence over both status phases.
		if (isLoadDynCodeInstr)
			return "tc_mfuncno=100&tc_sfuncno=5";
		else if (m_nStatus == 0)
			return salesCtrReq;
		else {
			String authType = "";
			String accountStr = "";
			String dynCode = "";
			if (key.getText() != null)
				dynCode = key.getText().toString();
			String ctr = (String)((Map)selectedCtrList.get((int)salesCtr.getSelectedItemId())).get("c");
			String accTypeName = accountTypes[(int)accountType.getSelectedItemId()];
			fullAccount = account.getText().toString();
			// Account type Z is normalized. Shorter than 8 characters, it is left-padded with
			// zeros to 8; then anything shorter than 12 gets the center code in front. For
			// example, "1234" with center "0101" becomes "00001234", then "010100001234".
			// getFullAccount applies the same rule.
			if (accTypeName.equals("Z")) {
				if (fullAccount.length() < 8) {
					accountStr = "00000000"+fullAccount;
					fullAccount = accountStr.substring(accountStr.length()-8);
				}
				if (fullAccount.length() < 12) {
					fullAccount = ctr + fullAccount;
				}
			}
			
			/**
			 * 手机令牌登录方式
			 */
			if (checkDynCode(fullAccount))
			{
				// A local seed exists for this account, so the first row's three columns feed
				// genDynCode. The generated code is sent as authtype 5, replacing whatever was
				// typed in the key field.
				Cursor bCursor = SystemHUB.getParameter().getAccSeedFactor(fullAccount);
				bCursor.moveToFirst();
				String code = SystemHUB.genDynCode(bCursor.getString(0), bCursor.getBlob(1), 
												   bCursor.getInt(2), true);
				bCursor.close();
				authType = "&authtype=5";
				dynCode = code;
				dynCode ="&operway=i"+authType+"&authdata="+dynCode;
			}
			/**
			 * 认证口令登录方式
			 */
			else if (dynCode.length() > 0) 
			{
				// No local seed but a key was typed, so it is sent as authtype 2; an empty key
				// falls through to authtype 0 with empty authdata.
				authType = "&authtype=2";
				dynCode ="&operway=i"+authType+"&authdata="+dynCode;
			}
			/**
			 * 无认证口令登录
			 */
			else
			{
				authType = "&authtype=0";
				dynCode ="&operway=i"+authType+"&authdata=";
			}
			// Final string, e.g. m_strReqUrl +
			// "&inputtype=Z&custorgid=0101&inputid=010100001234&trdpwd=...", followed by the
			// operway, authtype and authdata part built above.
			return m_strReqUrl+"&inputtype="+accTypeName+"&custorgid="+ctr+"&inputid="+fullAccount
					+"&trdpwd="+pwd.getText()+dynCode;
		}
	}
	
	@Override
	public void parseRequestData(byte[] data, boolean error) {
		super.parseRequestData(data, error);
		// On error, the message from the shared comm service is shown and neither parser runs, so
		// the flags and status stay as they were.
		if (error) {
			DialogParam param = new DialogParam();
			param.clear();
			param.setActivity(0);
			param.setReqCode(0);
			param.setTitleId(R.string.error);
			param.setMsg(SystemHUB.getCommServ().getErrorMessage());
			param.setMainThread(false);
			showAlert(param);
			return ;
		}
		if (isLoadDynCodeInstr) {
			parseInstrRespone(data);
		}else 
			parseResponse(data);
		
	}
	
	@Override
	public void makeRequest() {
		if (isLoadDynCodeInstr) {
			super.makeRequest();
		}
		else if (m_nStatus == 0) {
			// The sales-center request goes straight to the comm service instead of through
			// super.makeRequest, and RequestState is set to 1.
			if (salesCtrReq == null || salesCtrReq.equals(""))
				return;
			
			ENOCommServ.setCommand(SystemHUB.getCommServ(), this, this, this);
			SystemHUB.RequestState = 1;

		} else {
			// Login needs both account and password; otherwise tip38 is shown and nothing is sent.
			if (account.getText().length() == 0 || pwd.getText().length() == 0) {
				showMessage(R.string.tip38);
				return;
			}
			super.makeRequest();
		}
	}
	/**
	 * 解析手机请求手机令牌说明信息
	 * @param data  服务器响应的字节数组
	 */
	public void parseInstrRespone(byte[] data) {
		TCRS tcrs = new TCRS(data);
		if (!tcrs.IsError())
		{
			tcrs.moveFirst();
			// Each row overwrites STR0 and STR1, so the last row wins. FILL_CONTENT is posted even
			// when the response is an error, which still clears the loading flag in fillContent.
			while ( ! ixretix.com.eno.utils.TCRS.IsEof(tcrs)) {
				Constants.STR0 = ixretix.com.eno.utils.TCRS.toString(tcrs, "direction");
				Constants.STR1 = ixretix.com.eno.utils.TCRS.toString(tcrs, "riskinfo");
				ixretix.com.eno.utils.TCRS.moveNext(tcrs);
			}
		}
		basicHandler.sendEmptyMessage(FILL_CONTENT);
	}
	
	public void parseResponse(byte[] data){
		
		if (m_nStatus > 1) {
			// A login reply is a multi-record set: record 0 carries the trade info string and
			// record 1 the login result. Fewer than two records means failure, and the last record
			// holds the message.
			TCRS[] mrs = TCRS.buildMRS(data, 0);
			if (mrs.length < 2) {
				//登录失败
				DialogParam param = new DialogParam();
				param.clear();
				param.setActivity(0);
				param.setReqCode(0);
				param.setTitleId(R.string.error);
				param.setMsg(mrs[mrs.length-1].getErrMsg());
				param.setMainThread(false);
				showAlert(param);
				String msg = mrs[mrs.length-1].getErrMsg();
				//清除本地令牌记录
				if(msg.contains("找不到令牌") || msg.contains("失败") || msg.contains("此认证方式没有申请"))
				{
					// These failure messages lead to deleting the local seed for the account.
					// fillContent then refreshes the icon instead of finishing the login.
					SystemHUB.getParameter().delDynCodRecordByFieldId(fullAccount);
					isDynCodeClear = true;
					basicHandler.sendEmptyMessage(FILL_CONTENT);
				}
				return;
			}
			// The stored trade info gets the same operway suffix as the login request.
			SystemHUB.setTradeLoginRes(mrs[1]);
			SystemHUB.m_tradeInfo = (mrs[0].getStrRes()+"&operway=i");
		} else {
			TCRS tcrs = new TCRS(data);
			if (!tcrs.IsError())
			{
				tcrs.moveFirst();
				// Center rows are appended to the existing list rather than replacing it;
				// fillContent then rebinds the spinner.
				while ( ! ixretix.com.eno.utils.TCRS.IsEof(tcrs)) {
					Map map = new HashMap();
					map.put("n", ixretix.com.eno.utils.TCRS.toString(tcrs, "org_name"));
					map.put("c", ixretix.com.eno.utils.TCRS.toString(tcrs, "org_code"));
					selectedCtrList.add(map);
					ixretix.com.eno.utils.TCRS.moveNext(tcrs);
				}
			}
		}
		basicHandler.sendEmptyMessage(FILL_CONTENT);	
	}
	
	@Override
	public void btn0OnClick() {
		makeRequest();
	}

	/** The saved accounts (AccountList); the one picked comes back as request 6. */
	@Override
	public void btn1OnClick() {
		startActivityForResult(new Intent(this, AccountList.class), MULTIACC);
	}
	
	@Override
	public void fillContent() {
		// Three cases are served in this order: instruction text, token refresh after a deleted
		// record, then the status-based login or center-list outcome.
		if (isLoadDynCodeInstr) {
			textView.setText(Constants.STR0);
			isLoadDynCodeInstr = false;
			return;
		}
		
		else if(isDynCodeClear){
			setCellView(fullAccount);
			isDynCodeClear = false;
			return;
		}
			
		if (m_nStatus > 1) {
			if (isStoreAccount == null || isStoreAccount.equals(""))
				isStoreAccount = "0";
			
			// The checkbox decides whether the account number is remembered; when it is unchecked,
			// an empty default is saved.
			if(saveAccount.isChecked()){
				isStoreAccount = "1";
			}else{
				isStoreAccount = "0";
			}
			try {
				SystemHUB.getParameter().saveRecord(com.lorvoza.android.system.SysParameter.SAVEACCOUNT, isStoreAccount);
				if(saveAccount.isChecked()){
					SystemHUB.getParameter().saveRecord(com.lorvoza.android.system.SysParameter.DEFAULT_ZJZH, account.getText().toString());
				}else{
					SystemHUB.getParameter().saveRecord(com.lorvoza.android.system.SysParameter.DEFAULT_ZJZH, "");
				}
				// Type, default center and, when none are saved yet, a one-element center list are
				// stored. Any exception during saving is ignored, so the login still completes.
				SystemHUB.getParameter().saveRecord(com.lorvoza.android.system.SysParameter.DEFAULT_ZHLX, accountTypes[(int)accountType.getSelectedItemId()]);
				Map map = (Map)selectedCtrList.get((int)salesCtr.getSelectedItemId());
				SalesCenterSetting.saveDefaultCtr(map);
				List selectedCtrs = SalesCenterSetting.getSelectedCtr();
				if (selectedCtrs.size() < 1) {
					selectedCtrs = new ArrayList();
					selectedCtrs.add(map);
					SalesCenterSetting.saveSelectedCtr(selectedCtrs);
				}
			}catch (Exception e) { } 
			SystemHUB.m_yjmm = pwd.getText().toString();
			showMessage(R.string.loginok);
			AccountManager aMgr = new AccountManager(this);
			TCRS tcrs = SystemHUB.getTradeLoginRes();
			// The login result may already have been read to its end, so it is rewound before
			// fields are read.
			if (ixretix.com.eno.utils.TCRS.IsEof(tcrs))
				tcrs.moveFirst();
			
			// The account number and type are read back from the parameters just saved. With the
			// checkbox off, the recorded account number is therefore the empty string.
			aMgr.addAccount(tcrs.getString("custname"),
		    		SysParameter.getRecord(SystemHUB.getParameter(), com.lorvoza.android.system.SysParameter.DEFAULT_ZJZH),
		    		(String)salesCtr.getSelectedItem(),
		    		tcrs.getString("orgid"),
		    		SysParameter.getRecord(SystemHUB.getParameter(), com.lorvoza.android.system.SysParameter.DEFAULT_ZHLX),
		    		tcrs.getString("fundid")
		    				);
			
			finish();	
		} else {
			// Center-list phase: rebinds the spinner to the extended list and moves to status 2.
			salesCtr.setAdapter(SalesCenterSetting.getAdapter(selectedCtrList,this));
			m_nStatus = 2;
		}
		
	}
	
	/**
	 * 设置手机令牌标示
	 */
	public void setCellView(String acc) {
		// With a seed, the key field is disabled and the current code is shown, generated with the
		// last argument false, unlike the true used when logging in.
		isDynCodeReady = checkDynCode(acc);
		if (isDynCodeReady) {
			cellView.setImageResource(R.drawable.icon_key);
			infoText.setText("您已开通手机令牌模式，无需认证口令");
			dynCodeTitle.setVisibility(View.VISIBLE);
			dynCodeTxt.setVisibility(View.VISIBLE);
			key.setEnabled(false);
			
			Cursor bCursor = SystemHUB.getParameter().getAccSeedFactor(getFullAccount(acc));
			bCursor.moveToFirst();
			String code = SystemHUB.genDynCode(bCursor.getString(0),
					  bCursor.getBlob(1), bCursor.getInt(2), 
					  false);
			bCursor.close();
			dynCodeTxt.setText(code);
		} else {
			cellView.setImageResource(R.drawable.icon_no_key);
			infoText.setText(R.string.tip37);
			dynCodeTitle.setVisibility(View.GONE);
			dynCodeTxt.setVisibility(View.GONE);
			key.setEnabled(true);
		}
	}
	
	public boolean checkDynCode(String acc) {
		// True only when a cursor with at least one row exists for the normalized account.
		Cursor bCursor = SystemHUB.getParameter().getAccSeedFactor(getFullAccount(acc));
		if (bCursor == null || bCursor.getCount() <= 0)
			return false;
		bCursor.close();
		return true;
	}
	
	public String getFullAccount(String acc) {
		// Uses the currently selected center and type, so the result changes when either spinner
		// changes.
		String ctr = (String)((Map)selectedCtrList.get((int)salesCtr.getSelectedItemId())).get("c");
		String account = acc;
		String accTypeName = accountTypes[(int)accountType.getSelectedItemId()];
		if (accTypeName.equals("Z")) {
			if (account.length() < 8) {
				account = "00000000"+account;
				account = account.substring(account.length()-8);
			}
			if (account.length() < 12) {
				account = ctr+account;
			}
		}
		return account;
	}
}
