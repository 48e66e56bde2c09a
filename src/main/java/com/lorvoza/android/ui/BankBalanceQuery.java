/*
 * Queries a bank balance in two round trips driven by m_State. makeRequest first loads the
 * account's bank list, either from the SystemHUB.YH_data cache or from the server. parseResponse
 * keeps the qualifying rows as userBankInfo entries and moves the state to rtnBankInfo.
 * fillContent fills the bank and currency spinners, and picking a bank shows the password row when
 * that bank needs one. btn0OnClick then sends the balance request, whose reply is shown as a
 * notice before the state becomes back.
 */
package com.lorvoza.android.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.talvirex.utils.TCRS;
import com.lorvoza.android.R;
import com.lorvoza.android.param.DialogParam;
import com.lorvoza.android.system.SystemHUB;

import java.util.ArrayList;
import java.util.List;

public class BankBalanceQuery extends BasicActivity
	implements AdapterView.OnItemSelectedListener
{
	/**
	 * One bank row from the bank-info reply. A bankFlag of 1 means the bank needs a password.
	 */
	public class userBankInfo
	{

		public String bankCode;
		public String bankname;
		public int bankFlag;
		public int funkFlag;
		public String moneyType;
		public final BankBalanceQuery owner;

		public userBankInfo(BankBalanceQuery _b, String bankCode, String bankname,
				int bankFlag, int funkFlag, String moneyType)
		{
			super();
			owner = _b;
			this.bankCode = bankCode;
			this.bankname = bankname;
			this.bankFlag = bankFlag;
			this.funkFlag = funkFlag;
			this.moneyType = moneyType;
		}
	}

	public LinearLayout pwdLine;
	public Spinner bank;
	public Spinner currency;
	public EditText m_txtPWD;
	public List m_bankVector;
	public List bankNames;
	public List bankCodes;
	/**
	 * Request stage: init, then reqBankInfo, rtnBankInfo once the banks are loaded, reqBalance
	 * after submit, and back when finished or failed.
	 */
	public int m_State;
	public String m_stryhmc;
	public String m_stryhdm;
	/**
	 * 1 when the selected bank needs a password, otherwise 0.
	 */
	public int m_yhmmFlag;
	public static final int init = 0;
	public static final int reqBankInfo = 1;
	public static final int rtnBankInfo = 2;
	public static final int reqBalance = 3;
	public static final int PLOT = 4;
	public static final int back = -1;
	public String currencyNames[];
	public String currencyCodes[];

	public BankBalanceQuery()
	{
		bankNames = new ArrayList();
		bankCodes = new ArrayList();
		// Display names parallel to currencyCodes; the currency spinner's position indexes both
		// arrays.
		currencyNames = (new String[] { "\u4EBA\u6C11\u5E01", "\u6E2F\u5E01",
				"\u7F8E\u5143" });
		currencyCodes = (new String[] { "0", "1", "2" });
	}

	public void btn0OnClick()
	{
		// Ignored until the bank list has loaded. The password is required only when the selected
		// bank's flag is 1.
		if (m_State != rtnBankInfo)
			return;
		if (m_yhmmFlag == 1 && m_txtPWD.getText().length() == 0)
		{
			showMessage("\u8BF7\u8F93\u5165\u5BC6\u7801\uFF01");
			return;
		} else
		{
			makeRequest();
			return;
		}
	}

	public Object buildRequestData()
	{
		String data = "";
		if (m_State == reqBankInfo)
			data = SystemHUB.getTradeReq(20);
		else if (m_State == reqBalance)
		{
			// An ArrayAdapter uses the position as the item id, so the second currency gives
			// moneytype=1 and the first bank gives bankCodes.get(0). fundpwd is always empty, and
			// bankpwd carries the typed text only when m_yhmmFlag is 1.
			data = SystemHUB.getTradeReq(67) + "&moneytype="
					+ currencyCodes[(int) currency.getSelectedItemId()] + "&fundpwd=" + "&bankcode="
					+ bankCodes.get((int) bank.getSelectedItemId())
					+ "&bankpwd=";
			if (m_yhmmFlag == 1)
				data = data + m_txtPWD.getText();
		}
		return data;
	}

	public void fillContent()
	{
		// bankNames and bankCodes are filled in m_bankVector order, so spinner position i refers
		// to m_bankVector entry i.
		for (int i = 0; i < m_bankVector.size(); i++)
		{
			userBankInfo ubi = (userBankInfo) m_bankVector.get(i);
			bankNames.add(ubi.bankname);
			bankCodes.add(ubi.bankCode);
		}

		ArrayAdapter spinner_ad = new ArrayAdapter(this,
				android.R.layout.simple_spinner_item, bankNames);
		spinner_ad
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		bank.setAdapter(spinner_ad);

		ArrayAdapter currency_adapter = new ArrayAdapter(this,
				android.R.layout.simple_spinner_item, currencyNames);
		currency_adapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		currency.setAdapter(currency_adapter);

	}

	public void makeRequest()
	{
		byte cmdno = 0;
		// From init, the state becomes reqBankInfo before either branch runs, because
		// parseRequestData and parseResponse handle bank data only in that state.
		if (m_State == init)
		{
			// cmdno is 36 when m_isEncryptData is set, which onCreate does; otherwise it stays 0.
			if (m_isEncryptData)
				cmdno = 36;
			// A bank list cached from an earlier reply is parsed directly, without a network
			// request.
			if (SystemHUB.YH_data != null)
			{
				m_State = reqBankInfo;
				parseResponse(SystemHUB.YH_data);
				return;
			} else
			{
				m_State = reqBankInfo;
				showMessage("\u6B63\u5728\u8BF7\u6C42\u94F6\u884C\u4FE1\u606F...");
				SystemHUB.getCommServ().setCommand(this, this, this, cmdno,
						true);
				return;
			}
		}
		// The call from btn0OnClick moves the state to reqBalance first, so buildRequestData,
		// which branches on m_State, now yields the balance request.
		if (m_State == rtnBankInfo)
		{
			m_State = reqBalance;
			super.makeRequest();
		}
	}

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState,R.layout.bankbalancequery);
		m_isFirstShow = false;
		m_strReqUrl = "tc_mfuncno=500";
		m_isEncryptData = true;
		m_State = init;
		m_yhmmFlag = 0;
		m_bankVector = new ArrayList();
		bank = (Spinner)findViewById(R.id.BB_Bank);
		currency = (Spinner)findViewById(R.id.BB_Currency);
		m_txtPWD = (EditText)findViewById(R.id.BB_PWD);
		pwdLine = (LinearLayout)findViewById(R.id.PWDLine);
		// Hidden until a bank that needs a password is selected.
		pwdLine.setVisibility(View.GONE);
		bank.setOnItemSelectedListener(this);
	}

	public void onItemSelected(AdapterView parent, View view, int position,
			long id)
	{
		// Uses the row id as an index into m_bankVector, which works because the adapter's ids are
		// positions in the same order. A negative bankFlag counts as 0.
		userBankInfo ubi = (userBankInfo) m_bankVector.get((int) id);
		int flag = 0;
		if (ubi.bankFlag > -1)
			flag = ubi.bankFlag;
		m_yhmmFlag = flag;
		if (m_yhmmFlag == 1)
			pwdLine.setVisibility(View.VISIBLE);
		else
			pwdLine.setVisibility(View.GONE);

	}

	public void onNothingSelected(AdapterView parent)
	{
	}

	public void parseRequestData(byte data[], boolean isError)
	{
		super.parseRequestData(data, isError);
		if (isError)
		{
			DialogParam dialogParam = new DialogParam();
			dialogParam.clear();
			dialogParam.setActivity(-1);
			dialogParam.setReqCode(0);
			dialogParam.setTitleId(R.string.btn_error);
			dialogParam
					.setMsg(SystemHUB.getCommServ().getErrorMessage());
			dialogParam.setMainThread(false);
			showAlert(dialogParam);
			return;
		}
		// A server-side error ends the flow with state back, while the transport error above
		// leaves m_State unchanged.
		TCRS res = new TCRS(data);
		if (res.IsError())
		{
			DialogParam dialogParam = new DialogParam();
			dialogParam.clear();
			dialogParam.setActivity(-1);
			dialogParam.setReqCode(0);
			dialogParam.setTitleId(R.string.btn_error);
			dialogParam.setMsg(res.getErrMsg());
			dialogParam.setMainThread(false);
			showAlert(dialogParam);
			m_State = back;
			return;
		}
		// Bank-info replies are cached in SystemHUB.YH_data for later use and then parsed.
		if (m_State == reqBankInfo)
		{
			SystemHUB.YH_data = data;
			parseResponse(data);
		}
		// These are separate ifs, but parseResponse has already moved the state to rtnBankInfo or
		// back, so a bank-info reply never reaches this branch.
		if (m_State == reqBalance)
		{
			// When the reply has a row, its column 0 value is placed in the notice; an empty reply
			// gets the other notice.
			if (!res.IsEof())
			{
				DialogParam dialogParam = new DialogParam();
				dialogParam.clear();
				dialogParam.setActivity(-1);
				dialogParam.setReqCode(0);
				dialogParam.setTitleId(R.string.btn_purenotice);
				dialogParam.setMsg("\u6D41\u6C34\u53F7\u4E3A" + res.getString(0)
						+ " \u8BF7\u5230\u8F6C\u5E10\u67E5\u8BE2\u529F\u80FD\u67E5\u8BE2");
				dialogParam.setMainThread(false);
				showAlert(dialogParam);
			} else
			{
				DialogParam dialogParam = new DialogParam();
				dialogParam.clear();
				dialogParam.setActivity(-1);
				dialogParam.setReqCode(0);
				dialogParam.setTitleId(R.string.btn_purenotice);
				dialogParam.setMsg("\u5DF2\u63D0\u4EA4,\u8BF7\u5230\u8F6C\u5E10\u67E5\u8BE2\u529F\u80FD\u67E5\u8BE2");
				dialogParam.setMainThread(false);
				showAlert(dialogParam);
			}
			m_State = back;
		}
	}

	public void parseResponse(byte data[])
	{
		if (m_State == reqBankInfo)
		{
			TCRS res = new TCRS(data);
			// m_stryhdm holds the last kept code. A row is kept only when column 3 parses to 4 and
			// its code differs from the last kept one, so codes A, A, B give two entries while A,
			// B, A give three. Columns 3, 4 and 5 must be integers, or parseInt throws.
			for (m_stryhdm = null; !res.IsEof(); res.moveNext())
			{
				int FunctionFlag = Integer.parseInt(res.toString(3));
				String bankCode = res.toString(0);
				if (FunctionFlag != 4 || bankCode.equals(m_stryhdm))
					continue;
				m_stryhdm = bankCode;
				m_stryhmc = res.toString(1);
				// Columns map as 0 to code, 1 to name, 5 to bankFlag, 4 to funkFlag and 2 to
				// moneyType.
				userBankInfo ubi = new userBankInfo(this,
						res.toString(0), res.toString(1),
						Integer.parseInt(res.toString(5)),
						Integer.parseInt(res.toString(4)),
						res.toString(2));
				m_bankVector.add(ubi);
			}

			// With no qualifying rows, the flow stops with an error notice and state back.
			if (m_bankVector.size() < 1)
			{
				m_State = back;
				DialogParam dialogParam = new DialogParam();
				dialogParam.clear();
				dialogParam.setActivity(0);
				dialogParam.setReqCode(0);
				dialogParam.setTitleId(R.string.btn_error);
				dialogParam
						.setMsg("\u8BE5\u8D26\u6237\u4E0D\u652F\u6301\u94F6\u884C\u4F59\u989D\u67E5\u8BE2");
				dialogParam.setMainThread(false);
				showAlert(dialogParam);
			} else
			{
				m_State = rtnBankInfo;
			}
		}
		// FILL_CONTENT is posted in every case, even when no bank qualified.
		basicHandler.sendEmptyMessage(FILL_CONTENT);
	}
}
