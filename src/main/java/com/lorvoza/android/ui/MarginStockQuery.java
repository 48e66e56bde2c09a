/*
 * Sends the query with the login's fundid added and, on tap, opens the "stockpayment" window with
 * creditflag 7 for the tapped record's stock code.
 */
package com.lorvoza.android.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.talvirex.utils.TCRS;
import com.lorvoza.android.system.SystemHUB;

import java.util.Map;

public class MarginStockQuery extends CommonTradeQuery {
	public String stkCode;

	@Override
	public Object buildRequestData() {
		TCRS lres = SystemHUB.getTradeLoginRes();
		// Rewinds an exhausted login result so toString reads a record's fundid.
		if(lres.IsEof()) lres.moveFirst();
		// A request URL "q?a=1" becomes "q?a=1&", then m_tradeInfo, then "&fundid=" and the fund
		// id.
		StringBuilder sb = new StringBuilder()
			.append(m_strReqUrl)
			.append("&")
			.append(SystemHUB.m_tradeInfo)
			.append("&fundid=")
			.append(lres.toString("fundid"));
		return sb.toString();
	} 
	
		
	public String getSelectedStkCode(int position) {
		Map record = (Map)recList.get(position);
		if (record!=null) {
			// Here the stock code is the field keyed by fieldids[0]; null when record or field is
			// missing.
			Map field = (Map)record.get(fieldids[0]);
			if (field!=null) {
				return (String)field.get("value");
			}
		}
		return null;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		stkCode = getSelectedStkCode((int)id);
		Bundle bundle = new Bundle();
		bundle.putString("stkcode", stkCode);
		SystemHUB.switchToWnd("stockpayment", -1, "卖券还款", "tc_mfuncno=500&tc_sfuncno=4&creditid=0&creditflag=7", this,bundle);
	}
}
