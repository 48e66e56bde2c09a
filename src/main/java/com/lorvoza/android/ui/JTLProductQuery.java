/*
 * Lists products and opens a two-item menu, from the button or a row tap, to buy the chosen
 * product or open the early-termination list. Tapping or selecting a row stores that row's code,
 * which is then sent to the buy window.
 */
package com.lorvoza.android.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;

import com.lorvoza.android.R;
import com.lorvoza.android.system.SystemHUB;

import java.util.Map;

public class JTLProductQuery extends CommonTradeQuery  {
	

	public String code;
	
	/**
	 * Returns the display value of the row's second field (fieldids[1]), stored under "value" in
	 * that field's map. Returns null when the row or field map is absent.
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
		// Opens the same menu as a row tap; any code already stored from an earlier row is reused.
		showDialog(JTL_OPER);
	}

	
	@Override
	public Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
			case JTL_OPER:
				dialog = new AlertDialog.Builder(this).setTitle(R.string.select)
						.setItems(R.array.JTL_SELECT_MENU_ITEMS,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										onMenuItemClick(dialog, which);
									}
								}).create();
				break;
			default:
				dialog = super.onCreateDialog(id);
		}
		return dialog;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The adapter id is used as the index into recList.
		code = getSelectedRowCode((int)id);
		showDialog(JTL_OPER);
		
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		code = getSelectedRowCode((int)id);
	}
	
	public void onMenuItemClick(DialogInterface dialog, int which) {
		switch(which)
		{
		case 0:
			// If no row was clicked or selected, the buy screen falls back to the first row's
			// code, or to none when the list is empty.
			if (code == null || "".equals(code)) {
				code = recList.isEmpty() ? "" : getSelectedRowCode(0);
			}
			// Menu item 0 opens the buy window with the current code as its "code" parameter.
			SystemHUB.switchToWnd("jtlmr", -1, "买入", 
					"code="+code, this);
			break;
		case 1:
			// Menu item 1 opens the termination list with its own function numbers and no row
			// data.
			SystemHUB.switchToWnd("jtlzz", -1, "提前终止", 
					"tc_mfuncno=500&tc_sfuncno=57&unlist=|market|matchcode|", this);
			break;
		}
		
	}

	@Override
	public void setBtnsText()
	{
		super.setBtnsText() ;
		btn0.setText(R.string.btn_choice) ;		
	}


}
