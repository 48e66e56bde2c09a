/*
 * Lists query records and, on tap, opens a repayment window for the tapped record's stock code,
 * the window chosen by the "tradetype" extra read in onCreate.
 */
package com.lorvoza.android.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.lorvoza.android.system.SystemHUB;

import java.util.Map;

public class MarginOutstandingQuery extends CommonTradeQuery {
	public String tradeType;
	public String stkCode;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		tradeType=getIntent().getStringExtra("tradetype");
	}
	
	/**
	 * Takes the "value" of the field keyed by fieldids[6]; null when the record or that field is
	 * missing.
	 */
	public String getSelectedStkCode(int position) {
		Map record = (Map)recList.get(position);
		if (record!=null) {
			Map field = (Map)record.get(fieldids[6]);
			if (field!=null) {
				return (String)field.get("value");
			}
		}
		return null;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The row id, cast to int, indexes recList.
		stkCode = getSelectedStkCode((int)id);
		Bundle bundle = new Bundle();
		bundle.putString("stkcode", stkCode);
		// The two windows differ only in name, title and creditflag (2 versus 4); any other trade
		// type does nothing.
		if("buytorepay".equals(tradeType))
			SystemHUB.switchToWnd("buytorepay", -1, "买券还券", 
					"tc_mfuncno=500&tc_sfuncno=4&creditid=0&creditflag=2", this,bundle);
		else if("stocktorepay".equals(tradeType))
			SystemHUB.switchToWnd("stocktorepay", -1, "现券还券", 
					"tc_mfuncno=500&tc_sfuncno=4&creditid=0&creditflag=4", this,bundle);
		else
			return;
	}
}
