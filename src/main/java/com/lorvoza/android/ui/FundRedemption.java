/*
 * Drives a fund redemption form through a small state machine kept in m_nState. onCreate sets the
 * first state; makeRequest moves a request state to its "sent" state; buildRequestData picks the
 * request text by that state; parseRequestData stores the reply and posts FILL_CONTENT, which runs
 * fillContent. After the fund list arrives, a second, batch request for fund quotes is started
 * from fillContent only when no quote record set is cached in SystemHUB. The fund list and the
 * quote record set are both held in SystemHUB, and the cursor of each is moved by several methods
 * here.
 */
package com.lorvoza.android.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import ixretix.com.eno.utils.TCRS;
import com.lorvoza.android.R;
import com.lorvoza.android.param.DialogParam;
import com.lorvoza.android.system.SystemHUB;

import java.util.ArrayList;
import java.util.List;

/**
 * 基金赎回
 */
public class FundRedemption extends BasicActivity {
	/** 初次请求基金列表 */
	public static final int	fundReq				= 0;
	/** 基金列表请求已发送 */
	public static final int	fundReqSend			= 1;
	/** 基金列表请求返回 */
	public static final int	fundReqOk			= 2;
	/** 请求基金行情 */
	public static final int	fundHqReq			= 4;
	/** 基金行情请求已发送 */
	public static final int	fundHqReqSend		= 5;

	public Spinner			fundNameSpinner;		// 基金名称列表
	public EditText			fundCodeText;
	public EditText			fundStateText;		// 基金状态
	public EditText			netValueText;		// 单位净值
	public EditText			redemptionText;		// 赎回
	public EditText			avialableShareText;
	public Spinner			methodSpinner;		// 赎回方式
	public List<String>		fundNames			= new ArrayList<String>();
	/**
	 * Filled in step with fundNames, one entry per fund record, or a single empty code beside the
	 * placeholder name when the list is empty.
	 */
	public List				fundCodes			= new ArrayList();
	/**
	 * Holds one of the request constants above, or error after a failed reply.
	 */
	public int				m_nState;
	public int				method;
	/**
	 * Quote record set searched by getNetValue; null until taken from SystemHUB or returned by the
	 * quote request.
	 */
	public com.talvirex.utils.TCRS				m_tFundHq			= null;
	public String			fundCode;
	public String			netValue;
	public String			fundState;
	public String			fundName;
	public String			avialableShare;		// 可用份额
	public final static int	maxTypeReq			= 3;
	public final static int	error				= -1;

	/**
	 * Indexed by the position of methodSpinner: position 0 ("取消") sends "0" and position 1 ("顺延")
	 * sends "1".
	 */
	public final String[]	methodCodes			= { "0", "1" };

	public void btn0OnClick() {
		// Both the fund code and the quantity are required before confirming, and a fund of the list
		// (none when the list did not arrive).
		if ("".equals(fundCodeText.getText().toString()) || "".equals(redemptionText.getText().toString())
				|| fundNameSpinner.getSelectedItemPosition() < 0) {
			showMessage("请正确填写信息！");
			return;
		}
		// tacode is sent empty; the fund name is taken from fundNames at the selected position, so
		// fundNames must be in the same order as the spinner's items.
		Intent intent = SystemHUB.genIntent("fundconfirm", -1, "交易确认", SystemHUB.getTradeReq(36) + "&ofcode="
				+ fundCodeText.getText() + "&tacode=" + "&orderqty=" + redemptionText.getText() + "&redeemtype="
				+ methodCodes[methodSpinner.getSelectedItemPosition()] + "&fundname="
				+ fundNames.get(fundNameSpinner.getSelectedItemPosition()), this);
		intent.putExtra("act", FundOperationConfirm.SH);
		// The result of the confirm screen comes back through redirect.
		startActivityForResult(intent, REDIRECT);
	}

	public void btn1OnClick() {
	}

	@Override
	public Object buildRequestData() {

		// Only the two "sent" states build a request; any other state yields null.
		if (m_nState == fundReqSend) {
			return SystemHUB.getTradeReq(41);
		} else if (m_nState == fundHqReqSend) {
			// 批量查询基金净值
			StringBuilder	strFundList	= new StringBuilder();
			com.talvirex.utils.TCRS					tmpFund		= SystemHUB.getFundList();
			tmpFund.moveFirst();
			while (!TCRS.IsEof(tmpFund)) {
				// Puts a comma before every code after the first, so the list reads like "A,B,C".
				if (strFundList.length() > 1)
					strFundList.append(",");
				strFundList.append(TCRS.toString(tmpFund, "ofcode"));
				TCRS.moveNext(tmpFund);
			}
			// Rewinds the shared list so later readers start at its first record; count is the
			// total number of records, not the number appended.
			tmpFund.moveFirst();
			return "tc_mfuncno=504&tc_sfuncno=24&count=" + tmpFund.getRecords() + "&ofcode=" + strFundList.toString();
		}
		return null;
	}

	@Override
	public void fillContent() {
		// In fundHqReq, fillContent does not fill the form but starts the quote request; its reply
		// posts FILL_CONTENT again and then takes the else branch.
		if (m_nState == fundHqReq) {
			makeRequest();
		} else {
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
					fundNames);

			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

			fundNameSpinner.setAdapter(adapter);

			// Fills the fields for the first fund, whose code parseRequestData took from record 0.
			getNetValue(fundCode);
			netValueText.setText(netValue);
			fundStateText.setText(fundState);
			avialableShareText.setText(avialableShare);

			redemptionText.requestFocus();
		}

	}

	public void getNetValue(String ofCode) {
		// 获得基金净值
		if (ofCode == null || "".equals(ofCode) || m_tFundHq == null) {
			return;
		}
		// m_tFundHq is shared through SystemHUB, so the cursor is rewound before and after the
		// scan. A code not found leaves netValue and fundState empty.
		netValue = fundState = "";
		m_tFundHq.moveFirst();
		while (!TCRS.IsEof(m_tFundHq)) {
			if (ofCode.equals(TCRS.toString(m_tFundHq, "TradingCode"))) {
				netValue = TCRS.toString(m_tFundHq, "UnitNetValue");
				fundState = TCRS.toString(m_tFundHq, "FundStatus");
				break;
			}
			TCRS.moveNext(m_tFundHq);
		}
		m_tFundHq.moveFirst();
	}

	@Override
	public void makeRequest() {
		// Only fundReq and fundHqReq change state; in any other state the base request is still
		// sent with the state unchanged.
		if (m_nState == fundReq) {
			m_nState = fundReqSend;
			// Only the fund list request sets the encrypt flag.
			m_isEncryptData = true;
		} else if (m_nState == fundHqReq) { // 第一次请求成功时，对应基金的行情尚未请求
			m_nState = fundHqReqSend;
		}
		super.makeRequest();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.fund_redemption);

		/** 基金名称列表 */
		fundNameSpinner = (Spinner) findViewById(R.id.fundview);
		fundNameSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView parent, View v, int position, long id) {
				onFundItemClick((int) id);
			}

			public void onNothingSelected(AdapterView parent) {
			}
		});
		/** 基金代码 */
		fundCodeText = (EditText) findViewById(R.id.fundcode);
		/** 基金状态 */
		fundStateText = (EditText) findViewById(R.id.fundstate);
		/** 单位净值 */
		netValueText = (EditText) findViewById(R.id.netvalue);
		/** 赎回 */
		redemptionText = (EditText) findViewById(R.id.redemption);
		/** 可用份额 */
		avialableShareText = (EditText) findViewById(R.id.shareview);
		/** 赎回方式 */
		methodSpinner = (Spinner) findViewById(R.id.methodview);

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, new String[] {
				"取消", "顺延" });
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		methodSpinner.setAdapter(adapter);

		m_nState = fundReq;

		/** 获取基金净值 */
		m_tFundHq = SystemHUB.getFundHQ();

		// Clears the list from any earlier screen; parseRequestData stores the new one.
		SystemHUB.setFundList(null);

	}

	public void onFundItemClick(int position) {

		com.talvirex.utils.TCRS tmpFund = SystemHUB.getFundList();
		// On an empty list the fields keep their values, so fundCodeText stays empty and
		// btn0OnClick refuses to confirm.
		if (tmpFund.getRecords() < 1)
			return;
		// id is the spinner item id; for an ArrayAdapter it equals the position, which matches the
		// record index because fundNames was filled in record order.
		tmpFund.moveTo(position);

		fundCodeText.setText(TCRS.toString(tmpFund, "ofcode"));
		getNetValue(TCRS.toString(tmpFund, "ofcode"));
		netValueText.setText(netValue);
		fundStateText.setText(fundState);
		// The available share comes from the fund list record, not from the quote record set.
		avialableShareText.setText(TCRS.toString(tmpFund, "ofavl"));

		redemptionText.requestFocus();

	}

	public void parseRequestData(byte[] returnData, boolean isERROR) {

		super.parseRequestData(returnData, isERROR);
		// A transport failure and a server error inside the reply are handled alike: an alert,
		// state error, and no FILL_CONTENT.
		if (isERROR) {
			DialogParam dp = new DialogParam();
			dp.clear();
			dp.setActivity(0);
			dp.setReqCode(0);
			dp.setTitleId(R.string.error_dialog_title);
			dp.setMsg(SystemHUB.getCommServ().getErrorMessage());
			dp.setMainThread(false);
			showAlert(dp);
			m_nState = error;
			return;
		}
		com.talvirex.utils.TCRS responseData = new com.talvirex.utils.TCRS(returnData);
		if (responseData.IsError()) {
			DialogParam dp = new DialogParam();
			dp.clear();
			dp.setActivity(0);
			dp.setReqCode(0);
			dp.setTitleId(R.string.error_dialog_title);
			dp.setMsg(responseData.getErrMsg());
			dp.setMainThread(false);
			showAlert(dp);
			m_nState = error;
			return;
		}
		if (m_nState == fundReqSend) { // 返回基金列表
			SystemHUB.setFundList(responseData);
			if (responseData.getRecords() > 0) {

				// Reads from the cursor's current record to the end, then moveTo(0) puts the
				// cursor back on the first fund for the fields below.
				while (!TCRS.IsEof(responseData)) {
					fundNames.add(TCRS.toString(responseData, "ofname"));
					fundCodes.add(TCRS.toString(responseData, "ofcode"));
					TCRS.moveNext(responseData);
				}
				responseData.moveTo(0);
				fundCode = TCRS.toString(responseData, "ofcode");
				avialableShare = TCRS.toString(responseData, "ofavl");
				getNetValue(fundCode);
			} else {
				fundNames.add("没有相关基金");
				fundCodes.add("");
			}
			m_nState = fundReqOk;

			// Example: three funds and no cached quotes give fundHqReq, so fillContent sends the
			// quote request; with cached quotes the state stays fundReqOk and the form is filled
			// at once.
			if (SystemHUB.getFundList().getRecords() > 0 && m_tFundHq == null) { // 请求基金行情
				m_nState = fundHqReq; // 需在fillContent中获取第一个基金的行情，启动相应的请求。
			}

		}
		else if (m_nState == this.fundHqReqSend) {
			// The reply replaces any earlier quote set and is cached in SystemHUB for later
			// screens.
			m_tFundHq = responseData;

			SystemHUB.setFundHQ(m_tFundHq);

			// Recomputes the first fund's net value and state now that quotes exist.
			getNetValue(fundCode);
		}
		basicHandler.sendEmptyMessage(FILL_CONTENT);
	}

	public void redirect(int requestCode, int resultCode, Intent data) {
		// RESULT_FIRST_USER from the confirm screen closes this screen as well; any other result
		// keeps it open.
		if (resultCode == RESULT_FIRST_USER) {
			finish();
		}
	}
}
