/*
 * Collects a repayment amount and passes it to MarginTradeConfirm for confirmation.
 * parseRequestData reads the amount owed ("repay") and the amount that may be repaid ("mayrepay")
 * from the reply and posts FILL_CONTENT. fillContent, run through basicHandler, shows both amounts
 * and focuses the payment field. btn0OnClick then gives the confirm screen a separate trade URL.
 * buildTradeReqURL builds it from the login fundid, the moneytype and creditid of the incoming
 * URL, and the typed payment.
 */
package com.lorvoza.android.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.talvirex.utils.ENOUtils;
import com.talvirex.utils.TCRS;
import com.lorvoza.android.R;
import com.lorvoza.android.param.DialogParam;
import com.lorvoza.android.system.SystemHUB;

public class CashToRepay extends BasicActivity
{
	public EditText currencyTxt,balanceTxt,debitTxt,paymentTxt;
	public String balance,debitAmount;
	
	public void btn0OnClick()
	{
		Intent intent = new Intent();
        intent.putExtra("requrl", buildTradeReqURL());
        intent.putExtra("operate", titleText.getText().toString());
        intent.putExtra("currency", currencyTxt.getText().toString());
        intent.putExtra("payment", paymentTxt.getText().toString());
        
		intent.setClass(CashToRepay.this, MarginTradeConfirm.class);
		startActivity(intent);
	}
	
	public String buildRequestData()
	{	
		TCRS tcrsData = SystemHUB.getTradeLoginRes();
	
		// The login result is shared through SystemHUB, so its cursor may already be past the last
		// record; rewinding lets fundid be read.
		if (ixretix.com.eno.utils.TCRS.IsEof(tcrsData))
			tcrsData.moveFirst();
		
		String fundid = ixretix.com.eno.utils.TCRS.toString(tcrsData, "fundid");
		
		return m_strReqUrl + "&" + SystemHUB.m_tradeInfo + "&fundid=" + fundid;
	}
	
	public String buildTradeReqURL()
	{
		TCRS tcrsData = SystemHUB.getTradeLoginRes();
	
		if (ixretix.com.eno.utils.TCRS.IsEof(tcrsData))
			tcrsData.moveFirst();
		
		String fundid = ixretix.com.eno.utils.TCRS.toString(tcrsData, "fundid");
		
		String requrl = "tc_mfuncno=500&tc_sfuncno=75&fundid=";
		String moneytype = ENOUtils.getURLParam(m_strReqUrl, "moneytype");
		String creditid = ENOUtils.getURLParam(m_strReqUrl, "creditid");
		
		// Example: fundid 1001, moneytype 0, creditid 7 and payment 250 give
		// tc_mfuncno=500&tc_sfuncno=75&fundid=1001&moneytype=0&creditid=7&payoffasset=250.
		requrl += fundid + "&moneytype=" + moneytype + "&creditid=" + creditid;
		requrl += "&payoffasset=" + paymentTxt.getText().toString();
		
		return requrl;
	}
	
	public void fillContent()
	{
		balanceTxt.setText(balance);
		debitTxt.setText(debitAmount);
		paymentTxt.requestFocus();
	}
	
	public void onCreate(Bundle icicle) 
	{	
		// Set before the base onCreate so the flag is already in place while that call runs.
		m_isEncryptData = true;
		
		super.onCreate(icicle, R.layout.cashtorepay);
		
		currencyTxt = (EditText)findViewById(R.id.trade_Currency);
		balanceTxt = (EditText)findViewById(R.id.trade_Balance);
		debitTxt = (EditText)findViewById(R.id.trade_Debit);
		paymentTxt = (EditText)findViewById(R.id.trade_Payment);

		Button btn = (Button)findViewById(R.id.trade_AutoPayDebit);
		btn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// Fills the payment field with the full debit amount shown.
				paymentTxt.setText(debitTxt.getText());
			}
		});
	}

	public void parseRequestData(byte[] btDataArray, boolean fIsError) 
	{
		super.parseRequestData(btDataArray, fIsError);
		
		// A transport failure and a server-reported error both end in an alert, without filling
		// the fields.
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
		
		// With no record, debitAmount and balance keep their earlier values (null at first), and
		// fillContent still runs.
		if (!ixretix.com.eno.utils.TCRS.IsEof(tcrsData))
		{
			debitAmount = ixretix.com.eno.utils.TCRS.toString(tcrsData, "repay");
			balance = ixretix.com.eno.utils.TCRS.toString(tcrsData, "mayrepay");
		}
		basicHandler.sendEmptyMessage(FILL_CONTENT);
	}
}
