/*
 * Reuses the MarginTrading form for returning stock: it hides the method and price rows and
 * relabels quantity and maximum. When the launching bundle carries a non-empty stkcode, it
 * requests that stock at once. fillContent shows only the name and the maximum quantity.
 */
package com.lorvoza.android.ui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.lorvoza.android.utils.Constants;

/**
 * Class StockToRepay
 * 
 * Desc: The activity transact return stock.
 * 
 */
public class StockToRepay extends MarginTrading {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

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
	public void fillContent() {
		stockNameTxt.setText(strName);
		maxTxt.setText(strNum);
	}

	@Override
	public void setView() {
		quatityTitle.setText("还券数量：");
		maxTitle.setText("最大可还：");
		methodsLine.setVisibility(LinearLayout.GONE);
		priceLine.setVisibility(LinearLayout.GONE);
	}

}
