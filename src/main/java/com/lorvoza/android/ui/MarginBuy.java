/*
 * Fills the form's price, name and maximum from fields set elsewhere, then picks the quotation
 * method labels and their value array by market code: "0" or "2" use the stock_sh resources, "1"
 * or "3" the stock_sz ones, anything else the generic sh ones. It then selects the shareholder
 * account matching that market and sets focus.
 */
package com.lorvoza.android.ui;

import android.widget.ArrayAdapter;

import com.lorvoza.android.R;

public class MarginBuy extends MarginTrading{
	
	@Override
	public void fillContent(){
		priceTxt.setText(strPrice);
		stockNameTxt.setText(strName);
		maxTxt.setText(strNum);
		if("0".equals(strMarket) || "2".equals(strMarket)){
			adapter = ArrayAdapter.createFromResource(this, R.array.stock_sh_quotation_methods, android.R.layout.simple_spinner_item);
			quoteMethodVal = getResources().getStringArray(R.array.stock_sh_quotation_methodvals);
		}
		else if("1".equals(strMarket) || "3".equals(strMarket)){
			adapter = ArrayAdapter.createFromResource(this, R.array.stock_sz_quotation_methods, android.R.layout.simple_spinner_item);
			quoteMethodVal = getResources().getStringArray(R.array.stock_sz_quotation_methodvals);
		}
		else{
			adapter = ArrayAdapter.createFromResource(this, R.array.sh_quotation_methods, android.R.layout.simple_spinner_item);
			quoteMethodVal = getResources().getStringArray(R.array.sh_quotation_methodvals);
		}
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		quoteMethods.setAdapter(adapter);
		//设置股东帐号字段的值
		stockHolder.setSelection(getGddmIndex(strMarket));
		
		setFocus();
	}
	
}
