/*
 * Loads the account's linked banks and gathers one transfer between bank and securities account,
 * then hands it to TransactionConfirm. onCreate reads the direction from the TYPE extra.
 * makeRequest then either sends the bank query through ENOCommServ or reuses the reply cached in
 * SystemHUB.YH_data. parseRequestData checks a raw reply, caches it and passes it to
 * parseResponse, which keeps the rows for the current direction in bankList and posts FILL_CONTENT
 * so fillContent fills the spinners. reqStatus orders these steps: 0 before the request, 1 while
 * parsing, 2 once banks are read, 5 when the reply has no rows.
 */
package com.lorvoza.android.ui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.talvirex.utils.TCRS;
import com.lorvoza.android.R;
import com.lorvoza.android.param.DialogParam;
import com.lorvoza.android.system.SystemHUB;

import ixretix.com.eno.kjava.net.ENOCommServ;

import java.util.ArrayList;
import java.util.List;

public class BankTransfer extends BasicActivity {
	// type： 1-银证转账  2-证银转账
	public static final String TYPE = "t";
	public static final int FUNC_BANK_TO_STOCK = 1;
	public static final int FUNC_STOCK_TO_BANK = 2;

	public EditText password;
	public EditText amount;
	public Spinner bank;
	public Spinner currency;
	public TextView pwdTitle;
	public String[] currencyCodes;
	public String[] currencyNames;
	/**
	 * Taken from the selected bank's row in fillContent; 1 switches the password title to
	 * R.string.stock_pwd and makes a password mandatory for FUNC_STOCK_TO_BANK.
	 */
	public int stockAccountFlg;
	/**
	 * Same source; 1 switches the title to R.string.bank_pwd and makes a password mandatory for
	 * FUNC_BANK_TO_STOCK.
	 */
	public int bankAccountFlg;
	public int tranType;
	public String currencyCode;
	public List bankList = new ArrayList();
	public int type = FUNC_BANK_TO_STOCK;
	/**
	 * btn0OnClick acts only when this is above 1, so nothing is submitted before the bank reply
	 * has been handled.
	 */
	public int reqStatus;
	/**
	 * Holds the code of the last row parseResponse accepted; fillContent selects the matching
	 * bankList entry by default.
	 */
	public String bankCode;
	public String bankName;
	/**
	 * bankNames and bankCodes are parallel lists indexed by bank spinner position; btn0OnClick
	 * reads both at the selected position.
	 */
	public List bankNames = new ArrayList();
	public List bankCodes = new ArrayList();

	/**
	 * The currency spinner shows currencyNames and the code at the same index is sent, so choosing
	 * the second entry sends "1".
	 */
	public BankTransfer() {
		currencyNames = new String[] { "人民币", "港币", "美元" };
		currencyCodes = new String[] { "0", "1", "2" };
	}

	public void onCreate(Bundle bundle) {
		// The starting intent must carry extras; Bundle.getInt yields 0 when TYPE is missing.
		type = getIntent().getExtras().getInt(TYPE);
		m_isFirstShow = false;
		m_strReqUrl = "tc_mfuncno=500";
		m_isEncryptData = true;
		reqStatus = 0;
		tranType = type;
		stockAccountFlg = 0;
		bankAccountFlg = 0;
		super.onCreate(bundle, R.layout.bank_transfer);
		bank = (Spinner) findViewById(R.id.yh);
		pwdTitle = (TextView) findViewById(R.id.title_pwd);
		password = (EditText) findViewById(R.id.pwd);
		currency = (Spinner) findViewById(R.id.bz);
		amount = (EditText) findViewById(R.id.jg);
	}

	public Object buildRequestData() {
		String str = "";
		// Only the first stage builds a request body; in any other state an empty string is
		// returned.
		if (reqStatus == 0)
			str = SystemHUB.getTradeReq(20);
		return str;
	}

	public void fillContent() {
		int flag = 0;
		int j;
		// flag marks the first fill: names and codes are appended only while the bank spinner is
		// still empty, so a later refill does not add them twice.
		if (bank.getCount() < 1)
			flag = 1;
		j = 0;
		for (int i = 0; i < bankList.size(); i++) {
			userBankInfo userBankInfo = (userBankInfo) bankList.get(i);
			if (userBankInfo.bankcode.equals(bankCode)) {
				// Negative flags from the row count as 0.
				stockAccountFlg = userBankInfo.funkFlag > -1 ? userBankInfo.funkFlag : 0;
				bankAccountFlg = userBankInfo.bankFlag > -1 ? userBankInfo.bankFlag : 0;
				currencyCode = "0";
				j = i;
			}
			if (flag != 0) {
				bankNames.add(userBankInfo.bankname);
				bankCodes.add(userBankInfo.bankcode);
			}
		}

		ArrayAdapter arrayAdapter = new ArrayAdapter(this,
				android.R.layout.simple_spinner_item, bankNames);
		arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		bank.setAdapter(arrayAdapter);
		// j is the index of the last bankList entry whose code equals bankCode, or 0 if none
		// matches.
		bank.setSelection(j);
		// When both flags are 1 the bank password title wins because it is set second.
		if (stockAccountFlg == 1)
			pwdTitle.setText(R.string.stock_pwd);
		if (bankAccountFlg == 1)
			pwdTitle.setText(R.string.bank_pwd);
		arrayAdapter = new ArrayAdapter(this,
				android.R.layout.simple_spinner_item, currencyNames);
		arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		currency.setAdapter(arrayAdapter);
	}

	public void makeRequest() {
		// Calls after the first do nothing once reqStatus has left 0.
		if (reqStatus == 0) {
			int code = 0;
			if (m_isEncryptData)
				code = 36;
			// While SystemHUB.YH_data is null the bank query is sent and this screen handles the
			// reply; otherwise the cached reply is parsed at once with no network round trip.
			if (SystemHUB.YH_data == null) {
				showMessage("正在请求银行信息...");
				ENOCommServ.setCommand(SystemHUB.getCommServ(), this, this, this, (byte) code,
						true);
				reqStatus = 1;
			} else {
				reqStatus = 1;
				parseResponse(SystemHUB.YH_data);
			}
		}
	}

	public void parseRequestData(byte data[], boolean isError) {
		// Both failure branches show an alert and leave reqStatus at 1, so the submit button stays
		// inactive.
		SystemHUB.RequestState = 2;
		if (isError) {
			DialogParam dialogParam = new DialogParam();
			dialogParam.clear();
			dialogParam.setActivity(0);
			dialogParam.setReqCode(0);
			dialogParam.setTitleId(R.string.err_title);
			dialogParam.setMsg(SystemHUB.getCommServ().getErrorMessage());
			dialogParam.setMainThread(false);
			showAlert(dialogParam);
		} else {
			TCRS tcrs = new TCRS(data);
			if (tcrs.IsError()) {
				DialogParam dialogParam = new DialogParam();
				dialogParam.clear();
				dialogParam.setActivity(0);
				dialogParam.setReqCode(0);
				dialogParam.setTitleId(R.string.err_title);
				dialogParam.setMsg(tcrs.getErrMsg());
				dialogParam.setMainThread(false);
				showAlert(dialogParam);
				return;
			}
			
			// Only replies that pass the TCRS error check are cached, so a failed reply is fetched
			// again on the next visit.
			SystemHUB.YH_data = data;
			parseResponse(data);
		}
	}

	public void parseResponse(byte data[]) {
		// The parse runs only in state 1; in other states only FILL_CONTENT is posted.
		if (reqStatus == 1) {
			TCRS tcrs = new TCRS(data);
			if (tcrs.getRecords() < 1) {
				reqStatus = 5;
				DialogParam dialogParam = new DialogParam();
				dialogParam.clear();
				dialogParam.setActivity(0);
				dialogParam.setReqCode(0);
				dialogParam.setTitleId(R.string.err_title);
				dialogParam.setMsg("该账户未开通转账银行，不能转账");
				dialogParam.setMainThread(false);
				showAlert(dialogParam);
				return;
			}
			// bankCode tracks the last accepted code, so consecutive rows for this direction with
			// the same code add one entry: codes A, A, B give two entries.
			bankCode = null;
			do {
				if (ixretix.com.eno.utils.TCRS.IsEof(tcrs))
					break;
				int yhFlg = Integer.parseInt(ixretix.com.eno.utils.TCRS.toString(tcrs, 3));
				String yhDm = ixretix.com.eno.utils.TCRS.toString(tcrs, 0);
				// Column 3 holds the direction and must parse as an integer; rows for the other
				// direction are skipped.
				if (yhFlg == tranType && !yhDm.equals(bankCode)) {
					bankCode = yhDm;
					bankName = ixretix.com.eno.utils.TCRS.toString(tcrs, 1);
					// Column mapping: 0 code, 1 name, 5 bankFlag, 4 funkFlag, 2 moneyType.
					userBankInfo ubi = new userBankInfo(ixretix.com.eno.utils.TCRS.toString(
							tcrs, 0), ixretix.com.eno.utils.TCRS.toString(tcrs, 1),
							Integer.parseInt(ixretix.com.eno.utils.TCRS.toString(tcrs, 5)), Integer
									.parseInt(ixretix.com.eno.utils.TCRS.toString(tcrs, 4)),
							ixretix.com.eno.utils.TCRS.toString(tcrs, 2));
					bankList.add(ubi);
				}
				ixretix.com.eno.utils.TCRS.moveNext(tcrs);
			} while (true);
			reqStatus = 2;
		}
		// Reached in every case except a zero-row reply, which returns earlier.
		basicHandler.sendEmptyMessage(FILL_CONTENT);
	}

	public void btn0OnClick() {
		// State 5 also passes here; with no adapter set, the spinner reports no selection and the
		// check below stops the transfer.
		if (reqStatus > 1) {
			String bankPwd = "";
			String fundPwd = "";
			if (bankAccountFlg == 1 && tranType == FUNC_BANK_TO_STOCK)
				bankPwd = password.getText().toString();
			if (stockAccountFlg == 1 && tranType == FUNC_STOCK_TO_BANK)
				fundPwd = password.getText().toString();
			// The amount must be non-empty and accepted by SystemHUB.CheckPrice.
			if (amount.getText().length() == 0
					|| !SystemHUB.CheckPrice(amount.getText().toString())) {
				showMessage(R.string.err_inputjin_e);
				return;
			}
			// A password is required only when the flag for the current direction is 1; both
			// checks show R.string.err_inputjin_e.
			if (password.getText().length() == 0
					&& (bankAccountFlg == 1 && tranType == FUNC_BANK_TO_STOCK || stockAccountFlg == 1 && tranType == FUNC_STOCK_TO_BANK)) {
				showMessage(R.string.err_inputjin_e);
				return;
			}
			
			int selPos = bank.getSelectedItemPosition();
			// No bank row for this direction leaves the spinner empty.
			if (selPos < 0) {
				showMessage("该账户未开通转账银行，不能转账");
				return;
			}
    		
			Intent i = new Intent();
			// Extras: t direction, bn and bc bank name and code, p password, a amount, c currency
			// code; the password is passed even when not required.
			i.putExtra("t", tranType);
		    i.putExtra("bn", (String) bankNames.get(selPos));
		    i.putExtra("bc", (String) bankCodes.get(selPos));
		    i.putExtra("p",  password.getText().toString());
		    i.putExtra("a",   amount.getText().toString());
		    i.putExtra("c", currencyCodes[currency.getSelectedItemPosition()]);
		    i.setClass(this, TransactionConfirm.class);
		    startActivityForResult(i, REDIRECT);
		}
	}

	public void accView(int i) {
	}

	/**
	 * 用户账号银行信息
	 */
	public class userBankInfo {
	    public String  bankcode;    //银行代码
	    public String  bankname;    //银行名称
	    public int     bankFlag;    //银行账号转账标记
	    public int     funkFlag;    //资金账号转账标记
	    public String  moneyType;   //币种类型

	    public userBankInfo(String bankcode, String bankname, int bankFlag,
						int funkFlag, String moneyType) {
			this.bankcode = bankcode;
			this.bankname = bankname;
			this.bankFlag = bankFlag;
			this.funkFlag = funkFlag;
			this.moneyType = moneyType;
		}
	}
}
