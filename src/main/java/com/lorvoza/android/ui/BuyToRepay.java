/*
 * Margin-trading screen for buying securities to repay a loan of shares. setView relabels the
 * quantity and maximum fields. fillContent shows price, name and maximum, and offers order types
 * that suit the stock's market. If the starting intent carries a stock code, onCreate enters it
 * and calls makeRequest at once.
 */
package com.lorvoza.android.ui;

import android.os.Bundle;
import android.widget.ArrayAdapter;

import com.lorvoza.android.R;
import com.lorvoza.android.utils.Constants;

/**
 * 买券还券
 */
public class BuyToRepay extends MarginTrading{

	@Override
	public void setView() {
		quatityTitle.setText("委托数量：");
		maxTitle.setText("最大可买：");
	}
	
	public void fillContent() {
		
		priceTxt.setText(strPrice);
		stockNameTxt.setText(strName);
		maxTxt.setText(strNum);
		// Market codes "0"/"2" and "1"/"3" each get their own order-type list, and any other code
		// gets the default one; quoteMethodVal holds each entry's value at the same index.
		if ("0".equals(strMarket)
				|| "2".equals(strMarket)) {
			adapter = ArrayAdapter.createFromResource(this,
					R.array.quote_methods_sz01, android.R.layout.simple_spinner_item);
			quoteMethodVal = getResources().getStringArray(R.array.quote_methods_val_sz01);
		} else if ("1".equals(strMarket)
				|| "3".equals(strMarket)) {
			adapter = ArrayAdapter.createFromResource(this,
					R.array.quote_methods_shb04, android.R.layout.simple_spinner_item);
			quoteMethodVal = getResources().getStringArray(R.array.quote_methods_val_shb04);
		} else {
			adapter = ArrayAdapter.createFromResource(this,
					R.array.quote_methods, android.R.layout.simple_spinner_item);
			quoteMethodVal = getResources().getStringArray(R.array.quote_methods_val);
		}
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		quoteMethods.setAdapter(adapter);
		setFocus();
	}
	
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		Bundle bundle1 = getIntent().getBundleExtra(Constants.EXTRAS);
		String s = bundle1.getString("stkcode");
		// A null or empty code leaves the form blank and sends nothing.
		if (!(s == null || s.length() <= 0)) {

			stockCodeTxt.setText(s);
			makeRequest();
		}
	}
	
}
