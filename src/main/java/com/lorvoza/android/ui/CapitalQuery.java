/*
 * Shows the capital query records loaded by the CommonTradeQuery base. A row tap opens an
 * operations menu only when the request URL's sign parameter is "income". onItemClick copies the
 * tapped row's first and second column values into stkCode and stkName, then shows the
 * CHOICE_MY_STOCK dialog. The dialog's clicks go to onMenuItemClick, which reads those two fields,
 * so a tap must come before any menu choice.
 */
package com.lorvoza.android.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.talvirex.utils.ENOUtils;
import com.lorvoza.android.R;
import com.lorvoza.android.system.SystemHUB;

import java.util.Map;

public class CapitalQuery extends CommonTradeQuery
{
	public String stkCode;
	public Object stkName;
	public boolean hasMenu = false;
	
	/**
	 * Reads the record at selection, then its cell keyed by fieldids[0], then that cell's "value".
	 * Returns null if the record or the cell is missing.
	 */
	public String getSelectedStkCode(int selection)
	{
		Map stkCodeRec = null;
		Map stkCodeMap = null;
		String stkCode = null;
		stkCodeRec = (Map)recList.get(selection);
		if (stkCodeRec != null)
		{
			stkCodeMap = (Map)stkCodeRec.get(fieldids[0]);
			if (stkCodeMap != null)
				stkCode = (String)stkCodeMap.get("value");
		}
		return stkCode;
	}
	
	/**
	 * Same lookup as getSelectedStkCode, but on fieldids[1], the second displayed column.
	 */
	public Object getSelectedStkName(int selection)
	{
		Map stkNameRec = null;
		Map stkNameMap = null;
		String stkName = null;
		stkNameRec = (Map)recList.get(selection);
		if (stkNameRec != null)
		{
			stkNameMap = (Map)stkNameRec.get(fieldids[1]);
			if (stkNameMap != null)
				stkName = (String)stkNameMap.get("value");
		}
		return stkName;
	}
	
	public void onCreate(Bundle icicle) 
	{
		super.onCreate(icicle);
		
		m_strSignField = ENOUtils.getURLParam(m_strReqUrl, "sign");
		if (m_strSignField != null && m_strSignField.equals("income"))
			hasMenu = true;
	}
	
	public Dialog onCreateDialog(int id)
	{
		switch (id)
		{
			case CHOICE_MY_STOCK:
				return new AlertDialog.Builder(this).setTitle(R.string.choose_oper).
						setItems(R.array.my_stock_oper,
						new DialogInterface.OnClickListener()
				        {
				            public void onClick(DialogInterface dialog, int which)
				            {
				            	onMenuItemClick(dialog, which);				            		
				            }
				        }).create();
			default:
				return super.onCreateDialog(id);
		}
	}
	public void onItemClick(AdapterView parent, View v, int position, long id)
	{
		// The row id, not the position, is used as the index into recList.
		stkCode = getSelectedStkCode((int)id);
		stkName = getSelectedStkName((int)id);
		if (hasMenu)
			showDialog(CHOICE_MY_STOCK);
	}
	public void onMenuItemClick(DialogInterface dialog, int which)
	{
		String title;
		String param;
		switch (which)
		{
			// Index 0 opens the chart window titled name(code) plus a fixed suffix; for example,
			// code 600000 sends tc_mfuncno=31000&tc_sfuncno=1&code=600000.
			case 0:
				title = stkName + "(" + stkCode + ")" + "分时走势";
				param = "tc_mfuncno=31000&tc_sfuncno=1&code=" + stkCode;
				SystemHUB.switchToWnd("fschart", -1, title, param, this);
				break;
			case 1:
				param = "isform=1&stockcode=" + stkCode + "&stockname=" + stkName + "&market=1&type=1&tc_mfuncno=504&tc_sfuncno=11";
				SystemHUB.switchToWnd("ggzx", ListMenu.getColIDByAlias("个股资讯"), "个股资讯(" + stkName + ")", param, this);
				break;
			// Indexes 2 and 3 both call goToBuySale with the code and differ only in the first
			// argument.
			case 2:
				this.goToBuySale(0, stkCode, null);
				break;
			case 3:
				this.goToBuySale(1, stkCode, null);
				break;
			case 4:
				SelectedStock.addStockCode(stkCode, this);
				break;
			default:
				break;
		}
	}
}
