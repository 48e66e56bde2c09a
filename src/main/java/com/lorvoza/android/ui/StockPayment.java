/*
 * Runs a stock payment form on top of MarginTrading as a sequence of two requests driven by state.
 * The first request, from super.buildRequestData, looks up the stock; parseRequestData stores its
 * name, quantity, price and market and moves to state 1. fillContent in state 1 fills the form,
 * chooses the order-method arrays by market, and sends the second request, which buildRequestData
 * turns into a repay query for the login's fundid. That reply moves to state 2, and fillContent
 * shows the repay amount and moves to state 3.
 */
package com.lorvoza.android.ui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;

import ixretix.com.eno.utils.TCRS;
import com.lorvoza.android.R;
import com.lorvoza.android.param.DialogParam;
import com.lorvoza.android.system.SystemHUB;
import com.lorvoza.android.utils.Constants;

/**
 * Class StockPayment
 * 
 * Desc: The activity transact stock payment.
 * 
 */
public class StockPayment extends MarginTrading {
	public String debitAmount;
	public EditText debitTxt;
	/**
	 * 0: stock query pending, 1: stock shown and repay query sent, 2: repay received, 3: repay
	 * shown. Any state other than 0 builds the repay query.
	 */
	public int state = 0;

	/**
	 * The first request queries the stock; later ones query the repay amount
	 * of the trade account.
	 * */
	@Override
	public Object buildRequestData() {
		if (state == 0)
			return super.buildRequestData();
		else {
			// If the trade login record's cursor is at EOF, it is rewound so that fundid can be
			// read.
			com.talvirex.utils.TCRS tRes = SystemHUB.getTradeLoginRes();
			if (TCRS.IsEof(tRes))
				tRes.moveFirst();
			return "tc_mfuncno=500&tc_sfuncno=75&creditid=0&moneytype="
					+ "0&" + SystemHUB.m_tradeInfo + "&fundid=" + TCRS.toString(tRes, "fundid");
		}
	}

	@Override
	public void fillContent() {
		if (state == 1) {
			priceTxt.setText(strPrice);
			stockNameTxt.setText(strName);
			maxTxt.setText(strNum);
			// Markets "0"/"2", "1"/"3" and all others each get a display array and a matching
			// value array, chosen together so spinner positions line up with quoteMethodVal.
			if ("0".equals(strMarket) || "2".equals(strMarket)) {
				adapter = ArrayAdapter.createFromResource(
						StockPayment.this, R.array.selldeal_entrust_exec,
						android.R.layout.simple_spinner_item);
				quoteMethodVal = getResources().getStringArray(
						R.array.selldeal_entrust_exec_val);
			} else if ("1".equals(strMarket) || "3".equals(strMarket)) {
				adapter = ArrayAdapter.createFromResource(
						StockPayment.this, R.array.selldeal_entrust_ab,
						android.R.layout.simple_spinner_item);
				quoteMethodVal = getResources().getStringArray(
						R.array.selldeal_entrust_ab_val);
			} else {
				adapter = ArrayAdapter.createFromResource(
						StockPayment.this, R.array.selldeal_entrust_ex,
						android.R.layout.simple_spinner_item);
				quoteMethodVal = getResources().getStringArray(
						R.array.selldeal_entrust_ex_val);
			}
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			quoteMethods.setAdapter(adapter);
			
			// Spins until the comm service stops working, so the repay query is only sent once the
			// current exchange has ended.
			while (SystemHUB.getCommServ().getIsWorking()) {
			};
			
			makeRequest();
		} else if (state == 2) {
			debitTxt.setText(debitAmount);
			state = 3;
		}
		setFocus();
	}

	@Override
	public void parseRequestData(byte[] data, boolean isError) {
		super.parseRequestData(data, isError);
		if (isError) {
			DialogParam param = new DialogParam();
			param.clear();
			param.setActivity(0);
			param.setReqCode(0);
			param.setTitleId(R.string.msg_caption);
			param.setMsg(SystemHUB.getCommServ().getErrorMessage());
			param.setMainThread(false);

			showAlert(param);
			return;
		}
		com.talvirex.utils.TCRS t = new com.talvirex.utils.TCRS(data);
		if (t.IsError()) {
			DialogParam param = new DialogParam();
			param.clear();
			param.setActivity(0);
			param.setReqCode(0);
			param.setTitleId(R.string.msg_caption);
			param.setMsg(t.getErrMsg());
			param.setMainThread(false);

			showAlert(param);
			return;
		}
		// An empty reply shows a message and leaves state unchanged; FILL_CONTENT is still posted,
		// and in state 0 fillContent then only resets focus.
		if (!TCRS.IsEof(t)) {
			if (state == 0) {
				strName = TCRS.toString(t, "stkname");
				strNum = TCRS.toString(t, "num");
				strPrice = TCRS.toString(t, "price");
				strMarket = TCRS.toString(t, "market");
				state = 1;
			} else {
				debitAmount = TCRS.toString(t, "repay");
				state = 2;
			}
		} else {
			DialogParam param = new DialogParam();
			param.clear();
			param.setActivity(0);
			param.setReqCode(0);
			param.setTitleId(R.string.msg_caption);
			param.setMsg("无此股票数据");
			param.setMainThread(false);

			showMessage(param);
		}

		basicHandler.sendEmptyMessage(FILL_CONTENT);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Shows the serialBox row. A non-empty "stkcode" in the launching bundle starts the state
		// 0 request at once.
		super.onCreate(savedInstanceState);

		((LinearLayout) findViewById(R.id.serialBox))
				.setVisibility(LinearLayout.VISIBLE);
		debitTxt = (EditText) findViewById(R.id.debitTxt);

		Intent intent = getIntent();
		Bundle bundle = intent.getBundleExtra(Constants.EXTRAS);
		String code = bundle.getString("stkcode");
		if (code != null && code.length() > 0) {
			stockCodeTxt.setText(code);
			makeRequest();
		}

		setFocus();
	}

	@Override
	public void setView() {
		// Sets fixed label texts for the price, quantity and maximum rows.
		priceTitle.setText("卖出价格：");
		quatityTitle.setText("卖出数量：");
		maxTitle.setText("最大可卖：");
	}

}
