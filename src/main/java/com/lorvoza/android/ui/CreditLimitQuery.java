/*
 * CommonTradeQuery screen whose request adds the shared trade info and the login result's fundid
 * to the stored URL, rewinding that result if needed.
 */
package com.lorvoza.android.ui;

import com.talvirex.utils.TCRS;
import com.lorvoza.android.system.SystemHUB;

public class CreditLimitQuery extends CommonTradeQuery {

	@Override
	public Object buildRequestData(){
		TCRS tcrs=SystemHUB.getTradeLoginRes();
		if(ixretix.com.eno.utils.TCRS.IsEof(tcrs)){
			tcrs.moveFirst();
		}
		return m_strReqUrl+"&"+SystemHUB.m_tradeInfo+"&fundid="+ixretix.com.eno.utils.TCRS.toString(tcrs, "fundid");
	}
	

}
