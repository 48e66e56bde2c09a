/*
 * Lists fund orders through the inherited query screen. Tapping a row opens a confirmation screen
 * carrying a cancel request for that order, and this screen closes when the confirmation returns
 * RESULT_FIRST_USER.
 */
package com.lorvoza.android.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.lorvoza.android.system.SystemHUB;

import ixretix.com.eno.utils.TCRS;

/**
 * 基金撤单查询
 *
 */
public class FundCancel extends FundCommonQuery {

	public FundCancel(){
		
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if( m_rs == null ) return;

		m_rs.moveTo((int)id);
		if( TCRS.IsEof(m_rs))
			return;
		
		// Appends the record's ofcode, ofname and sno to trade request 37; the confirmation screen
		// receives it with act set to CD.
		String content = SystemHUB.getTradeReq(37) + "&ofcode=" + m_rs.getString("ofcode") + "&fundname=" + m_rs.getUniString("ofname") + "&sno=" + m_rs.getString("sno");
		Intent intent = SystemHUB.genIntent("fundconfirm", -1, "交易确认", content, this );
		intent.putExtra("act", FundOperationConfirm.CD);
		startActivityForResult(intent, REDIRECT);
	}

	@Override
	public void redirect(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_FIRST_USER) {
			this.finish();
		}
	}	
}
