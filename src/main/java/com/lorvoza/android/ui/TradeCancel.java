/*
 * Turns a tapped row of the order query into a cancel confirmation: the order's fields are copied
 * into intent extras with type 3, and TradeConfirm is started for a result.
 */
package com.lorvoza.android.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import ixretix.com.eno.utils.TCRS;

public class TradeCancel extends CommonTradeQuery{
	public void onItemClick(AdapterView parent, View view, int pos, long id) {
		
		if(m_rs==null)
			return;
		// The row id is used as the record index, and a tap past the last record does nothing.
		m_rs.moveTo((int)id);
		if (TCRS.IsEof(m_rs))
			return;
		
		Intent intent = new Intent();
		intent.putExtra(TradeConfirm.CODE, m_rs.getString("stkcode"));
		intent.putExtra(TradeConfirm.TYPE, 3);
		intent.putExtra(TradeConfirm.PRICE, m_rs.getString("orderprice"));
		intent.putExtra(TradeConfirm.NUM, m_rs.getString("orderqty") + "");
		intent.putExtra(TradeConfirm.SERIALNUM, m_rs.getString("ordersno") + "");
        //保存GDDM, 撤单时会用到
        intent.putExtra(TradeConfirm.HOLDER, "market=" + m_rs.getString("market") + "&secuid=" + m_rs.getString("secuid"));
		intent.setClass(this, TradeConfirm.class);
		startActivityForResult(intent, REDIRECT);
	}
}
