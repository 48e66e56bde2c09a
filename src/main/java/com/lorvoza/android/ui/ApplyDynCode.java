/*
 * Applies for a phone dynamic token in two phases selected by m_nStatus. At status 0, makeRequest
 * registers this activity with the shared comm service, and buildRequestData supplies the
 * sales-center query. parseResponse then fills selectedCtrList and posts FILL_CONTENT, and
 * fillContent loads the spinner and sets status 2. At a later status, btn0OnClick sends the
 * application built from the form through super.makeRequest. parseResponse then stores each
 * returned seed encrypted and shows a success or error alert. onStart shows a warning dialog whose
 * accept button leads to an instructions dialog.
 */
package com.lorvoza.android.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.talvirex.utils.TCRS;
import com.lorvoza.android.R;
import com.lorvoza.android.param.DialogParam;
import com.lorvoza.android.system.SystemHUB;
import com.lorvoza.android.utils.Constants;
import com.lorvoza.android.utils.Utils;

import ixretix.com.eno.kjava.net.ENOCommServ;
import ixretix.com.lorvoza.android.system.SysParameter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 功能描述: 手机令牌
 * 
 */
public class ApplyDynCode extends BasicActivity {

	/**
	 * Instructions dialog built in onCreateDialog; its button listeners dismiss this field, so it
	 * must be assigned before they run.
	 */
	public Dialog dialog;
	/** 营业部 */
	public Spinner salesCtr;
	/** 营业部账号 */
	public EditText account;
	/** 账号类型 */
	public Spinner accountType;
	/** 账号类型 */
	public String[] accountTypes = { "Z", "0", "1", "2", "3" };
	/** 交易密码 */
	public EditText pwd;
	public String pageParam;
	/** 用户营业部ID */
	public String userSalesCtr;
	/** 用户营业部名称 */
	public String userSalesCtrName;
	/** 用户账号 */
	public String userAccount;
	/** 用户账号类型 */
	public String userAccountType;
	/** 业务状态，大于1时保存动态令牌 */
	public int m_nStatus;
	/** 营业部列表 */
	public List selectedCtrList = new ArrayList();
	/** 营业部列表请求 */
	public String salesCtrReq;

	public String tradeType;

	@Override
	public void onCreate(Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState, R.layout.apply_dyncode);
		m_isEncryptData = true;	
		pageParam = this.getIntent().getExtras().getString("p");
		tradeType = this.getIntent().getExtras().getString("t");
		m_nStatus = 0;
		// salesCtrReq asks for the sales-center list; m_strReqUrl is the base query for the token
		// application, which buildRequestData extends.
		salesCtrReq = "tc_mfuncno=501&tc_sfuncno=17";
		m_strReqUrl = "tc_mfuncno=500&tc_sfuncno=69";
		// Stored default account number, account type and sales center are read from the system
		// parameters to prefill the form.
		userAccount = SysParameter.getRecord(SystemHUB.getParameter(), com.lorvoza.android.system.SysParameter.DEFAULT_ZJZH);
		userAccountType = SysParameter.getRecord(SystemHUB.getParameter(), com.lorvoza.android.system.SysParameter.DEFAULT_ZHLX);
		userSalesCtr = SysParameter.getRecord(SystemHUB.getParameter(), com.lorvoza.android.system.SysParameter.DEFAULT_YYB);
		userSalesCtrName = SysParameter.getRecord(SystemHUB.getParameter(), com.lorvoza.android.system.SysParameter.DEFAULT_YYBNAME);
		salesCtr = (Spinner) findViewById(R.id.applydyncode_spinner_salesctr);
		accountType = (Spinner) findViewById(R.id.applydyncode_spinner_accounttype);
		account = (EditText) findViewById(R.id.applydyncode_edittext_account);
		pwd = (EditText) findViewById(R.id.applydyncode_edittext_pwd);
		// 设置资金账号类型
		ArrayAdapter adapter1 = ArrayAdapter.createFromResource(this,
				R.array.applydyncode_accounttype,
				android.R.layout.simple_spinner_item);
		adapter1
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		accountType.setAdapter(adapter1);
		// Selects the spinner entry whose code in accountTypes matches the stored type; if none
		// matches, the spinner keeps its initial position.
		for (int i = 0; i < accountTypes.length; i++) {
			if (accountTypes[i].equals(userAccountType)) {
				accountType.setSelection(i);
				break;
			}
		}
		account.setText(userAccount);
		m_isFirstShow = false;
		// With a prefilled account, focus goes straight to the password field.
		if (userAccount != null && userAccount.length() > 0)
			pwd.requestFocus();
	}

	@Override
	public Dialog onCreateDialog(int id) {
		switch (id) {
		// Accepting the warning opens the instructions dialog; rejecting it ends the activity.
		case SHOW_DYNCOD_WARN:
			return new AlertDialog.Builder(this)
					.setTitle("手机令牌说明")
					.setMessage(Constants.STR1)
					.setPositiveButton(R.string.accp,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									/* User clicked OK */
									dialog.dismiss();
									showDialog(SHOW_DYNCOD_INSTR);
								}
							})
					.setNegativeButton(R.string.rejr,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									/* User clicked Cancel */
									dialog.dismiss();
									finish();
								}
							}).create();
		case SHOW_DYNCOD_APP_SUCCESS:
			return new AlertDialog.Builder(this)
					.setTitle("完成")
					.setMessage("手机动态令牌申请成功！")
					.setPositiveButton(R.string.accp,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									/* User clicked OK */
									ApplyDynCode.this.finish();
								}
							})
					.create();
		case SHOW_DYNCOD_INSTR:

			/* inflate the layout */
			LayoutInflater inflater = LayoutInflater.from(this);

			View layoutView = inflater.inflate(R.layout.dlg_desc, null);




			TextView textView = (TextView) layoutView
					.findViewById(R.id.empty);
			final CheckBox checkBox = (CheckBox) layoutView
					.findViewById(R.id.chkBox);

			
			final Button posBtn = (Button) layoutView.findViewById(R.id.posBtn);
			Button negBtn = (Button) layoutView.findViewById(R.id.negBtn);

			textView.setText(Constants.STR0);

			// 事件监听
			checkBox
					.setOnCheckedChangeListener(new OnCheckedChangeListener() {
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							// posBtn is enabled or disabled to match the checkbox on every change,
							// so confirming requires ticking it first.
							posBtn.setEnabled(isChecked);
						}
					});
			posBtn.setOnClickListener(new OnClickListener() {
				public void onClick(View arg0) {
					dialog.dismiss();
				}
			});
			negBtn.setOnClickListener(new OnClickListener() {
				public void onClick(View arg0) {
					dialog.dismiss(); 
					finish();
				}
			});

			dialog = new Dialog(this);
			dialog.setCancelable(true);
			dialog.setTitle("手机令牌使用说明");
			dialog.setContentView(layoutView);
			return dialog;
		}
		return super.onCreateDialog(id);
	}

	@Override
	public void onStart() {
		// The warning is shown on every start; after super.onStart, a status still at 0 moves to
		// 1.
		showDialog(SHOW_DYNCOD_WARN);
		super.onStart();
		if (m_nStatus == 0)
			m_nStatus = 1;
	}

	@Override
	public void makeRequest() {
		if (m_nStatus == 0) {
			// In the list phase the request text comes from buildRequestData, which returns
			// salesCtrReq while the status is 0.
			if (salesCtrReq != null && !salesCtrReq.equals("")) {
				ENOCommServ.setCommand(SystemHUB.getCommServ(), this, this,
						this);

				SystemHUB.RequestState = 1;
			}
		} else {
			// In the application phase both account and password must be non-empty; otherwise
			// tip12 is shown and nothing is sent.
			if (account.getText().length() == 0 || pwd.getText().length() == 0) {
				showMessage(R.string.tip12);
			} else {
				super.makeRequest();
			}
		}
	}

	@Override
	public void btn0OnClick() {
		makeRequest();
	}

	@Override
	public Object buildRequestData() {
		if (m_nStatus == 0) {
			return salesCtrReq;
		}

		// The selected spinner item id indexes selectedCtrList, whose "c" entry holds the org_code
		// from the sales-center reply.
		String salesCtrNo = (String) ((Map) selectedCtrList.get((int) salesCtr
				.getSelectedItemId())).get("c");
		// The spinner position indexes accountTypes, so that array's order must match
		// R.array.applydyncode_accounttype.
		String account_type = accountTypes[(int) accountType
				.getSelectedItemId()];
		String account_num = account.getText().toString();
		// Example for type Z: the account 12345 becomes the last 8 characters of "0000000012345",
		// which is "00012345". That is still under 12 characters, so the sales-center code is
		// prefixed, giving "010100012345" for the code "0101".
		if (account_type.equals("Z")) {// 账号补足8位，不足12位时加营业部代码前缀
			String tmpAcc = "00000000" + account_num;
			if (account_num.length() < 8)
				account_num = tmpAcc.substring(tmpAcc.length() - 8);
			if (account_num.length() < 12) {
				account_num = salesCtrNo + account_num;
			}
		}
		// The query adds inputtype, inputid, trdpwd and mobileno to the base application request.
		return m_strReqUrl + "&inputtype=" + account_type
				+ "&inputid=" + account_num + "&trdpwd=" + pwd.getText()
				+ "&mobileno="
				+ SysParameter.getRecord(SystemHUB.getParameter(), com.lorvoza.android.system.SysParameter.PHONENUM);
	}

	@Override
	public void parseRequestData(byte[] data, boolean isError) {
		super.parseRequestData(data, isError);
		// On a transport error the comm service's error message is shown, and parseResponse is
		// skipped.
		if (isError) {
			DialogParam param = new DialogParam();
			param.clear();
			param.setActivity(0);
			param.setReqCode(0);
			param.setTitleId(R.string.error);
			param.setMsg(SystemHUB.getCommServ().getErrorMessage());
			param.setMainThread(false);
			showAlert(param);
		} else
			parseResponse(data);
	}

	@Override
	public void fillContent() {
		// Runs once: setting status 2 after filling the spinner also switches parseResponse to the
		// token branch.
		if (m_nStatus > 1)
			return;
		salesCtr.setAdapter(SalesCenterSetting.getAdapter(selectedCtrList, this));
		m_nStatus = 2;
	}

	public void parseResponse(byte[] data) {
		// Token reply: each row carries a customer id, fund and securities id lists, and a seed to
		// store.
		if (m_nStatus > 1) {
			TCRS tcrs = new TCRS(data);
			if (!tcrs.IsError()) {
				tcrs.moveFirst();
				boolean saved = true;
				while (!ixretix.com.eno.utils.TCRS.IsEof(tcrs)) {
					String custID = tcrs.getString("custid");
					String fundsecu = tcrs.getString("fundidlist") + ","
							+ tcrs.getString("secuidlist");
					String seed = tcrs.getString("seed");
					// saved stays true only if every row's seed is stored, and also when there are
					// no rows; a single failure turns the alert into a database error.
					saved &= saveDynCode(custID, fundsecu, seed);
					ixretix.com.eno.utils.TCRS.moveNext(tcrs);
				}
				DialogParam param = new DialogParam();
				param.clear();
				param.setActivity(saved ? -1 : 0);
				param.setReqCode(0);
				param.setTitleId(saved ? R.string.success : R.string.error);
				param.setMsgId(saved ? R.string.applydyncodesuccess : R.string.dbOperError);
				param.setMainThread(false);
				showAlert(param);
			} else {
				DialogParam param = new DialogParam();
				param.clear();
				param.setActivity(0);
				param.setReqCode(0);
				param.setTitleId(R.string.error);
				param.setMsg(tcrs.getErrMsg());
				param.setMainThread(false);
				showAlert(param);
			}
		} else {
			// List reply: each row becomes a map with n = org_name and c = org_code. FILL_CONTENT
			// is posted even when the reply is an error, so fillContent still runs with whatever
			// list exists.
			TCRS tcrs = new TCRS(data);
			if (!tcrs.IsError()) {
				tcrs.moveFirst();
				while (!ixretix.com.eno.utils.TCRS.IsEof(tcrs)) {
					Map map = new HashMap();
					map.put("n", ixretix.com.eno.utils.TCRS.toString(tcrs, "org_name"));
					map.put("c", ixretix.com.eno.utils.TCRS.toString(tcrs, "org_code"));
					selectedCtrList.add(map);
					ixretix.com.eno.utils.TCRS.moveNext(tcrs);
				}
			}
			basicHandler.sendEmptyMessage(FILL_CONTENT);
		}
	}

	/**
	 * 保存动态令牌
	 */
	public boolean saveDynCode(String accountNo, String fundIds, String dynCode) {
		// The seed is encrypted with Utils.encryptMode under Constants.keyBytes and stored by
		// saveAccountSeed against the customer id and the comma-joined id lists. The store's
		// success flag is returned.
		boolean suc = SystemHUB.getParameter().saveAccountSeed(accountNo,
				fundIds, Utils.encryptMode(Constants.keyBytes, dynCode.getBytes()));
		if (suc) {
			SystemHUB.println("saved");
		}
		return suc;
	}
}
