/*
 * Confirms a transfer between a bank and a fund account. onCreate reads the transfer type, bank,
 * amount, currency and password from the intent extras and shows them. The confirm button sends
 * one request built by buildRequestData. btn0OnClick sets m_fReturn before calling makeRequest,
 * which does nothing unless that flag is set; nothing clears the flag afterwards, so each screen
 * sends the request at most once. parseRequestData handles the reply: it shows a communication
 * error, the server's error text, or a success or data-error message, and records the outcome in
 * m_status.
 */
package com.lorvoza.android.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.talvirex.utils.TCRS;
import com.lorvoza.android.R;
import com.lorvoza.android.param.DialogParam;
import com.lorvoza.android.system.SystemHUB;

import ixretix.com.eno.kjava.net.ENOCommServ;

public class TransactionConfirm extends BasicActivity {
	/**
	 * 交易类型
	 */
	public static final String TYPE = "t";
	/**
	 * 银行代码
	 */
	public static final String BNKCOD = "bc";
	/**
	 * 银行名称
	 */
	public static final String BNKNAM = "bn";
	/**
	 * 银行密码
	 */
	public static final String PWD = "p";
	/**
	 * 金额
	 */
	public static final String AMT = "a";
	/**
	 * 货币类型
	 */
	public static final String CURY = "c";

	public boolean m_fReturn;
	/**
	 * 成功标志
	 */
	public int m_status = 0;

	/**
	 * 1 means bank to fund account and 2 means fund account to bank. Any other value builds an
	 * empty request and sets no bank title.
	 */
	public int m_nType;
	/**
	 * 银行code
	 */
	public String m_strbankcode;
	/**
	 * 银行名称
	 */
	public String m_strbanckname;
	/**
	 * 金额
	 */
	public String m_strmoney;
	/**
	 * 货币类型
	 */
	public String m_strmoneytype;
	/**
	 * 密码
	 */
	public String m_strpwd;

	/**
	 * 标题
	 */
	public TextView bankTitle;
	/**
	 * 银行
	 */
	public TextView bank;
	/**
	 * 金额
	 */
	public TextView amount;
	/**
	 * 货币类型
	 */
	public TextView currency;
	
	@Override
	public void btn0OnClick() {
		if (!m_fReturn) {
			m_fReturn = true;

			makeRequest();
		}
	}

	@Override
	public Object buildRequestData() {
		String data = "";
		if (m_nType == 1 || m_nType == 2) {
			data = SystemHUB.getTradeReq(21) + "&moneytype=" + m_strmoneytype;
			// Type 1 sends the password as bankpwd and type 2 sends it as fundpwd. A null or empty
			// password drops that parameter, so type 1 with no password sends only moneytype,
			// bankcode, banktrantype=1 and tranamt.
			if (m_nType == 1) {
				if (m_strpwd != null && !m_strpwd.equals("")) {
					data += "&bankcode=" + m_strbankcode + "&bankpwd="
							+ m_strpwd + "&banktrantype=1&tranamt="
							+ m_strmoney;
				} else {
					data += "&bankcode=" + m_strbankcode
							+ "&banktrantype=1&tranamt=" + m_strmoney;
				}
			} else if (m_nType == 2) {
				if (m_strpwd != null && !m_strpwd.equals("")) {
					data += "&fundpwd=" + m_strpwd + "&bankcode="
							+ m_strbankcode + "&banktrantype=2&tranamt="
							+ m_strmoney;
				} else {
					data += "&bankcode=" + m_strbankcode
							+ "&banktrantype=2&tranamt=" + m_strmoney;
				}
			}
		}
		return data;
	}

	public void makeRequest() {
		if (!m_fReturn)
			return;

		// RequestState goes to 1 here and to 2 when parseRequestData receives any reply.
		SystemHUB.RequestState = 1;
		// The mode byte is 36 when m_isEncryptData is set, as onCreate always does, and 0
		// otherwise.
		ENOCommServ.setCommand(SystemHUB.getCommServ(), this, this,
				this,
				(byte) (m_isEncryptData ? 36 : 0),
				false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		Bundle bundle = this.getIntent().getExtras();
		m_isEncryptData = true;
		m_fReturn = false;
		m_nType = bundle.getInt(TYPE);
		m_strbankcode = bundle.getString(BNKCOD);
		m_strbanckname = bundle.getString(BNKNAM);
		m_strpwd = bundle.getString(PWD);
		m_strmoney = bundle.getString(AMT);
		m_strmoneytype = bundle.getString(CURY);

		super.onCreate(savedInstanceState, R.layout.transconfirm);
		bankTitle = (TextView) findViewById(R.id.bankti);
		bank = (TextView) findViewById(R.id.bank);
		amount = (TextView) findViewById(R.id.amount);
		currency = (TextView) findViewById(R.id.currency);
		String[] moneytype = { "人民币", "港币", "美元" };
		if (m_nType == 1) {
			bankTitle.setText("银行转资金帐号：");
			bank.setText("转出银行-" + m_strbanckname);
		}
		if (m_nType == 2) {
			bankTitle.setText("资金帐号转银行：");
			bank.setText("转入银行-" + m_strbanckname);
		}
		amount.setText(m_strmoney);
		// The currency extra must be "0", "1" or "2" and picks one of the three labels, so "2"
		// shows the third; any other text throws.
		currency.setText(moneytype[Integer.parseInt(m_strmoneytype)]);

		m_strReqUrl = "tc_mfuncno=500";

	}

	@Override
	public void parseRequestData(byte[] data, boolean err) {
		SystemHUB.RequestState = 2;
		if (err) {
			DialogParam param = new DialogParam();
			param.clear();
			param.setActivity(0);
			param.setReqCode(0);
			param.setTitleId(R.string.hint);
			param.setMsg(SystemHUB.getCommServ().getErrorMessage());
			param.setMainThread(false);
			showAlert(param);
			m_fReturn = true;
		} else {
			// Types other than 1 and 2 skip parsing and fall through to the data-error message.
			int nRetMsgId = R.string.net_data_error;
			if (m_nType == 1 || m_nType == 2) {
				TCRS rs = new TCRS(data);
				if (rs.IsError()) {
					DialogParam param = new DialogParam();
					param.clear();
					param.setActivity(0);
					param.setReqCode(0);
					param.setTitleId(R.string.hint);
					param.setMsg(rs.getErrMsg());
					param.setMainThread(false);
					showAlert(param);
					// Returning here skips the closing message, so m_status stays 1.
					m_status = 1;
					return;
				} 
				// A reply without an error counts as success only when this IsEof check is true;
				// otherwise the data-error message is shown.
				if (!ixretix.com.eno.utils.TCRS.IsEof(rs)) {
					nRetMsgId = R.string.net_data_error;
				} else {
					nRetMsgId = R.string.transaction_success;
				}
			}
			DialogParam param = new DialogParam();
			param.clear();
			param.setActivity(0);
			param.setReqCode(0);
			param.setTitleId(R.string.hint);
			param.setMsgId(nRetMsgId);
			param.setMainThread(false);
			showMessage(param);
			m_status = 2;
		}
	}

}//end of class
