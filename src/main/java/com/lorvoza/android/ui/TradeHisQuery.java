/*
 * Queries trade history between start and end dates taken from the "s" and "e" intent extras, 15
 * rows per request.
 */
package com.lorvoza.android.ui;

import android.content.Intent;
import android.os.Bundle;

import com.lorvoza.android.system.SystemHUB;

public class TradeHisQuery extends CommonTradeQuery
{
	public int m_nRequestNum;
	public Intent intent;

	public Object buildRequestData() {
		Bundle bundle = intent.getExtras();
    	String strdate = bundle.getString("s");
    	String enddate = bundle.getString("e");	
    	
		String strPosition = "";
		
		// When a position field name is set, the last position is sent to continue the query, or
		// the literal NULL when there is none yet.
		if (m_strPostionName != null && !"".equals(m_strPostionName)) {
			if (m_strPostionLast == null)
				strPosition = "&" + m_strPostionName + "=NULL";
			else
				strPosition = "&" + m_strPostionName + "=" + m_strPostionLast;
		}
		
		return m_strReqUrl + "&" + SystemHUB.m_tradeInfo +
		                     "&strdate=" + strdate +
		                     "&enddate=" + enddate +
		                     "&count=" + m_nRequestNum +strPosition;
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		intent = getIntent();
		m_nRequestNum = 15;
	}

}
