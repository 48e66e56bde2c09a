/*
 * Fills the form's price, name and maximum, then picks quotation labels and values by market code:
 * "0" or "2" use stock_sh labels with the methodvals2 values, "1" or "3" the stock_sz ones, and
 * any other market sh labels with sh_quotation_methodvals3. setView retitles the price, quantity
 * and maximum fields and hides the quotation method line.
 */
package com.lorvoza.android.ui;

import android.view.View;
import android.widget.ArrayAdapter;

import com.lorvoza.android.R;

public class MarginSell extends MarginTrading {

	@Override
	public void fillContent(){
		priceTxt.setText(strPrice);
		stockNameTxt.setText(strName);
		maxTxt.setText(strNum);
		if("0".equals(strMarket) || "2".equals(strMarket)){
			adapter = ArrayAdapter.createFromResource(this, R.array.stock_sh_quotation_methods, android.R.layout.simple_spinner_item);
			quoteMethodVal = getResources().getStringArray(R.array.stock_sh_quotation_methodvals2);
		}
		else if("1".equals(strMarket) || "3".equals(strMarket)){
			adapter = ArrayAdapter.createFromResource(this, R.array.stock_sz_quotation_methods, android.R.layout.simple_spinner_item);
			quoteMethodVal = getResources().getStringArray(R.array.stock_sz_quotation_methodvals2);
		}
		else{
			adapter = ArrayAdapter.createFromResource(this, R.array.sh_quotation_methods, android.R.layout.simple_spinner_item);
			quoteMethodVal = getResources().getStringArray(R.array.sh_quotation_methodvals3);
		}
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		quoteMethods.setAdapter(adapter);
		//设置股东帐号字段的值
		stockHolder.setSelection(getGddmIndex(strMarket));
		
		setFocus();
	}
	
	@Override
	public void setView() {
		priceTitle.setText("卖出价格：");
		quatityTitle.setText("卖出数量：");
		maxTitle.setText("最大可卖：");
		// fillContent still fills the method spinner even though this line is hidden.
		methodsLine.setVisibility(View.GONE);
	}
	
}
