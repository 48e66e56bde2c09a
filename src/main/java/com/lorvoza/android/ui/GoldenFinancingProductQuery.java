/*
 * Lists financing products from a trade query and, when a row is tapped, keeps its code in
 * fundCode and opens a three-item action menu. Each choice opens a redemption, subscription or
 * purchase window and passes that code as ofcode.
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

/** Query of financing products with redemption, subscription and purchase actions. */
public class GoldenFinancingProductQuery extends CommonTradeQuery {
	public String fundCode;							// code of the selected fund
	
	@Override
	public void onItemClick(AdapterView l, View v, int position, long id) {
		// Stored before the dialog is shown because the menu handler reads it when an item is
		// tapped.
		fundCode = getSelectedRowCode((int)id);
		super.showDialog(10);
	}
	
	@Override
	public Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		DialogInterface.OnClickListener callback;
		switch(id) {
		case 10:
			callback = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					onSelectedItemMenuItemClick(dialog, which);
				}
			};
			// Android reuses this dialog for later showDialog(10) calls; this still acts on the
			// latest row because the handler reads fundCode only at click time.
			AlertDialog.Builder b = new AlertDialog.Builder(this).setTitle(R.string.caozuo);
			dialog = b.setItems(R.array.fund3_menu, callback).create();
			return dialog;
		}
		return super.onCreateDialog(id);
	}
	
	/**
	 * which indexes fund3_menu; any index other than 0, 1 or 2 does nothing.
	 */
	public void onSelectedItemMenuItemClick(DialogInterface dialog, int which) {
		switch(which) {
		case 0:										// fund redemption
			SystemHUB.switchToWnd("of_jjsh", -1, "\u57fa\u91d1\u8d4e\u56de", "tc_mfuncno=500&tc_sfuncno=36&ofcode=" + fundCode, this);
			break;
		case 1:										// fund subscription
			SystemHUB.switchToWnd("jlcrg", -1, "\u57fa\u91d1\u8ba4\u8d2d", "tc_mfuncno=500&tc_sfuncno=34&ofcode=" + fundCode, this);
			break;
		case 2:										// fund purchase
			SystemHUB.switchToWnd("jlcsg", -1, "\u57fa\u91d1\u7533\u8d2d", "tc_mfuncno=500&tc_sfuncno=35&ofcode=" + fundCode, this);
			break;
		}
	}
	
	@SuppressWarnings("unchecked")
	public String getSelectedRowCode(int position) {
		// The code sits in column fieldids[2] here; null is returned when the record or its field
		// map is missing.
		Map<String, Object> rec = (Map<String, Object>)recList.get(position);
		if (rec != null) {
			Map<String, Object> fv = (Map<String, Object>)rec.get(fieldids[2]);
			if (fv != null) {
				return (String)fv.get("value");
			}
		}
		
		return null;
	}
}
