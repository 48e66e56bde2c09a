/*
 * Lists holdings that can be terminated early. Tapping a row builds a request from that row and
 * hands it to JTLConfirm. m_rs is moved to the tapped row, and its fields, plus the account id for
 * the row's market from getGddm, are appended to trade request 58. When the confirm screen returns
 * RESULT_FIRST_USER, this screen closes.
 */
package com.lorvoza.android.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.talvirex.utils.TCRS;
import com.lorvoza.android.system.SystemHUB;

import java.util.Map;

public class JTLTerminate extends CommonTradeQuery {
	public String code;
	
	/**
	 * Reads the display value of fieldids[1] from the row map, or returns null when the row or
	 * field is missing.
	 */
	public String getSelectedRowCode(int selectedRow) {
		Map rec = (Map) recList.get(selectedRow);
		if (rec != null) {
			Map value = (Map) rec.get(fieldids[1]);
			if (value != null) {
				return (String)value.get("value");
			}
		}
		return null;
	}

	@Override
	public void btn0OnClick(){	
		
	}
	

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		code = getSelectedRowCode((int)id);
		String strReqUrl = "";
		// Nothing happens when there is no result set, or when the tapped position lies past its
		// last row.
		if(null!=m_rs){
			m_rs.moveTo((int) id);
			if(!ixretix.com.eno.utils.TCRS.IsEof(m_rs)){
				String gddm = getGddm(m_rs.getString("market"));
				String tmp = SystemHUB.getTradeReq(58);
				// The stock name is read with getUniString, while the other fields use getString.
				tmp += "&stkcode="+m_rs.getString("stkcode")+
				"&stkname="+m_rs.getUniString("stkname")+
				"&market="+m_rs.getString("market")+
						"&secuid="+gddm+
				"&orderqty="+m_rs.getString("matchqty")+
						"&matchdate="+m_rs.getString("matchdate")+
								"&matchcode="+m_rs.getString("matchcode");
				strReqUrl=tmp;
				Intent it = new Intent();
				it.putExtra("r", strReqUrl);
				it.putExtra("w", "交易确定");
				// JTLConfirm reads "t" to choose the early-termination wording and result message.
				it.putExtra("t", JTLConfirm.CD);
				it.setClass(this, JTLConfirm.class);
				startActivityForResult(it, REDIRECT);
			}
		}

	}


	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		code = getSelectedRowCode((int)id);
	}
	
	/**
	 * Scans the trade-login result set for the first row whose market equals the one given, and
	 * returns its secuid. Returns "" when none matches.
	 */
	public String getGddm(String market)
	{
		String gddm="";
		TCRS rs = SystemHUB.getTradeLoginRes();
		while(!ixretix.com.eno.utils.TCRS.IsEof(rs))
		{
			String mk = ixretix.com.eno.utils.TCRS.toString(rs, "market");
			if(mk.equals(market)){
				gddm = ixretix.com.eno.utils.TCRS.toString(rs, "secuid");
				break;
			}
			ixretix.com.eno.utils.TCRS.moveNext(rs);
		}
		// Rewinds the shared login result set so later readers start from its first row.
		rs.moveFirst();
		return gddm;		
	}
	
	@Override
	public void redirect(int requestCode, int resultCode, Intent data) {
		// Other results, including a cancelled confirm, leave this list open.
		if(resultCode == RESULT_FIRST_USER){
			finish();
		}
	}
}
