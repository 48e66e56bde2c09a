/*
 * Binds quote list rows: a plain cell is left to SimpleAdapter's own binding, while a map cell
 * supplies its text and either a fixed colour or a reference value to colour against.
 */
package com.lorvoza.android.utils;

import android.content.Context;
import android.view.View;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import com.talvirex.quote.ENOFloat;
import com.lorvoza.android.ui.ChartView;

/**
 * 行情列表适配器。单元格为字符串，或{value, color}，或{value, fiducial}：后者与参考值比较着色。
 */
public class QuoteAdapter extends SimpleAdapter {

	public QuoteAdapter(Context context, List data, int resource, String[] from, int[] to) {
		super(context, data, resource, from, to);
		setViewBinder(new ViewBinder() {
			public boolean setViewValue(View view, Object data, String text) {
				// Returning false hands non-map cells back to SimpleAdapter's default binding.
				if (!(data instanceof Map))
					return false;
				Map cell = (Map) data;
				Object value = cell.get(Constants.VALUE);
				Object fiducial = cell.get(Constants.FIDUCIAL);
				TextView tv = (TextView) view;
				// A missing value shows as empty text instead of "null".
				tv.setText(value == null ? "" : value.toString());
				// An explicit colour wins over the reference comparison, which runs only when both
				// entries are ENOFloat; otherwise the colour stays unchanged.
				if (cell.get(Constants.COLOR) != null)
					tv.setTextColor((Integer) cell.get(Constants.COLOR));
				else if (value instanceof ENOFloat && fiducial instanceof ENOFloat)
					tv.setTextColor(ChartView.getTextColor(((ENOFloat) value).getMoneyValue(),
							((ENOFloat) fiducial).getMoneyValue()));
				return true;
			}
		});
	}
}
